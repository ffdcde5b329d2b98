/*
 * Fetches a live quote for one stock code within an account log, copies the reply's "info" object
 * into a PriceBean and hands it to the listener. The buy flag given to the constructor is never
 * sent to the server; it is only stored in the bean through setIn. setParams sends the token, log
 * id and code, then the signature built from those same values.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.PriceBean;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @description 获取股票实时数据
 */
public class GetStockTask extends BaseTask {
    String mCode;
    String log_id;
    /**
     * Only marks the resulting bean; it plays no part in the request or the signature.
     */
    boolean mIsBuy;

    public GetStockTask(String log_id, String code, boolean isBuy, Listener l) {
        mListener = l;
        mCode = code;
        this.log_id = log_id;
        mIsBuy = isBuy;
    }

    @Override
    void setParams(AjaxParams param) {
        param.put("auth_token", MyApp.auth_token);
        param.put("log_id", log_id);
        param.put("stock_code", mCode);
        param.put("api_sig", getMd5());
    }

    /**
     * Pairs follow ascending key order after the constant prefix: auth_token, log_id, method,
     * stock_code, each with the value setParams sends.
     */
    String getMd5() {
        return MD5("YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "log_id" + log_id + "method" + getMethod() + "stock_code" + mCode);
    }

    @Override
    String getMethod() {
        return "jin.accounts.getStock";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
        // getJSONObject and getString throw when a key is absent, so one missing field ends
        // doSuccess before the listener is called; getString also turns numbers into their text
        // form, so every price except close stays a string.
        JSONObject json = result.getJSONObject("info");
        PriceBean bean = new PriceBean();
        bean.setIn(mIsBuy);
        // close is the only value read as a number; a non-numeric value throws here.
        double close = json.getDouble("close");
        String name = json.getString("name");
        String current = json.getString("current");
        String hight = json.getString("high");
        String low = json.getString("low");

        //买的五个
        String buy1 = json.getString("buy1");
        String buy2 = json.getString("buy2");
        String buy3 = json.getString("buy3");
        String buy4 = json.getString("buy4");
        String buy5 = json.getString("buy5");

        //卖的五个
        String sell1 = json.getString("sell1");
        String sell2 = json.getString("sell2");
        String sell3 = json.getString("sell3");
        String sell4 = json.getString("sell4");
        String sell5 = json.getString("sell5");

        //买的数量
        String volumnBuy1 = json.getString("volumn_buy1");
        String volumnBuy2 = json.getString("volumn_buy2");
        String volumnBuy3 = json.getString("volumn_buy3");
        String volumnBuy4 = json.getString("volumn_buy4");
        String volumnBuy5 = json.getString("volumn_buy5");

        //卖的数量
        String volumnSell1 = json.getString("volumn_sell1");
        String volumnSell2 = json.getString("volumn_sell2");
        String volumnSell3 = json.getString("volumn_sell3");
        String volumnSell4 = json.getString("volumn_sell4");
        String volumnSell5 = json.getString("volumn_sell5");

        bean.setClose(close);// 昨日收盘
        bean.setName(name);// 股票名
        bean.setCurrent(current);// 当前价格
        bean.setHight(hight);// 最高价格
        bean.setLow(low);// 最低价格

        // The five levels are copied in matching order, so index n of the buy prices pairs with
        // index n of the buy volumes, and likewise for sells.
        bean.setBuy1(buy1);// 买的 1-5
        bean.setBuy2(buy2);
        bean.setBuy3(buy3);
        bean.setBuy4(buy4);
        bean.setBuy5(buy5);

        bean.setVolumnBuy1(volumnBuy1);// 买的数量 1-5
        bean.setVolumnBuy2(volumnBuy2);
        bean.setVolumnBuy3(volumnBuy3);
        bean.setVolumnBuy4(volumnBuy4);
        bean.setVolumnBuy5(volumnBuy5);

        bean.setSell1(sell1);// 卖的 1-5
        bean.setSell2(sell2);
        bean.setSell3(sell3);
        bean.setSell4(sell4);
        bean.setSell5(sell5);

        bean.setVolumnSell1(volumnSell1);// 卖的数量 1-5
        bean.setVolumnSell2(volumnSell2);
        bean.setVolumnSell3(volumnSell3);
        bean.setVolumnSell4(volumnSell4);
        bean.setVolumnSell5(volumnSell5);

        // On this path every field of the bean has been filled, because any missing key threw
        // earlier.
        if (mListener != null)
            mListener.doSuccess(bean);
    }

    @Override
    void doFailure(Throwable t, String strMsg) {
        if (mListener != null)
            mListener.doFail(strMsg);
    }

    @Override
    void updateUI(long count, long current) {

    }

    @Override
    void doCancel() {

    }
}
