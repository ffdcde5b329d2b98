/*
 * Shows one account log record received as the "bean" extra, which AccountLogsActivity puts when a
 * row is tapped. The record's amounts arrive as strings and are parsed to derive the profit, the
 * profit rate and the settled total. Every value is formatted through DataFormat.format, and the
 * large profit text is coloured by its sign.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountLogBean;
import com.weldera.jincaopan.utils.DataFormat;

public class AccountLogsDetailActivity extends BaseActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_logs_detail);
        TextView title = (TextView)findViewById(R.id.tv_second_title);
        title.setText("实盘记录");
        findViewById(R.id.iv_second_right).setVisibility(View.GONE);
        findViewById(R.id.iv_second_return).setOnClickListener(this);
        
        Intent intent = getIntent();
        // If the extra is missing, the labels keep their layout text and only the title and back
        // button are set.
        AccountLogBean bean = (AccountLogBean)intent.getSerializableExtra("bean");
        if (bean != null)
        {
            TextView tvId = (TextView)findViewById(R.id.tv_account_detail_id);
            TextView tvInit = (TextView)findViewById(R.id.tv_account_detail_init);
            TextView tvExMargin = (TextView)findViewById(R.id.tv_account_detail_exta);
            TextView tvTime = (TextView)findViewById(R.id.tv_account_detail_time);
            TextView tvTotal = (TextView)findViewById(R.id.tv_account_detail_total);
            TextView tvYK = (TextView)findViewById(R.id.tv_account_detail_yk);
            TextView tvYKrate = (TextView)findViewById(R.id.tv_account_detail_yk_rate);
            TextView tvBackMargin = (TextView)findViewById(R.id.tv_account_detail_back_margin);
            TextView tvCount = (TextView)findViewById(R.id.tv_account_detail_count);
            
            // The asset font is loaded on each create and applied, in bold, only to the large
            // profit figure.
            Typeface typeFace = Typeface.createFromAsset(getAssets(),
                    "fonts/ARCHITEN.TTF");
            
            tvCount.setTypeface(typeFace, Typeface.BOLD);
            
            // Double.parseDouble throws on null or non-numeric text, which would end onCreate with
            // an exception.
            double dInit = Double.parseDouble(bean.getInitMoney());
            double dUnfrozen = Double.parseDouble(bean.getUnfrozenMoney());
            double dExtra = Double.parseDouble(bean.getExtraMoney());
            // Profit is unfrozen minus initial minus extra: with initial 10000, extra 1000 and
            // unfrozen 12000, the profit is 1000.
            double count = dUnfrozen - dInit - dExtra;
            // The rate is taken over initial plus extra, so the example gives 1000 / 11000 * 100,
            // about 9.09. A zero base yields Infinity, or NaN when the profit is also 0.
            double rate = (count / (dInit + dExtra)) * 100;
            // The settled total shown is the unfrozen amount as is.
            double total = dUnfrozen;
            tvId.setText("实盘单编号：" + bean.getId());
            tvInit.setText("初始金额："
                    + DataFormat.format(bean.getInitMoney()));
            tvExMargin.setText("补充保证金："
                    + DataFormat.format(bean.getExtraMoney()));
            tvTime.setText("操作期限："
                    + bean.getCreateDate() + " 至 " + bean.getCloseDate());
            tvTotal
                    .setText("结算总资产："
                            + DataFormat.format(total));
            tvYK.setText("盈亏额："
                    + DataFormat.format(count));
            tvYKrate
                    .setText("盈亏比："
                            + DataFormat.format(rate)
                            + "%");
            tvBackMargin.setText("结算返还保证金："
                    + DataFormat.format(bean.getBackMargin()));
            tvCount
                    .setText(DataFormat.format(count));
            
            // Red marks a gain, green a loss and black zero, so the example's 1000 shows red.
            if (count > 0)
            {
                tvCount.setTextColor(getResources().getColor(R.color.red));
            } else if (count < 0)
            {
                tvCount.setTextColor(getResources().getColor(R.color.green));
            } else {
                tvCount.setTextColor(getResources().getColor(R.color.black));

            }
        }
    }
    @Override
    void click(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_second_return:
                finish();
                break;
                
                
            default:
                break;
        }   
    }
    
    @Override
    protected void onResume()
    {
        StatService.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        StatService.onPause(this);
        super.onPause();
    }
}
