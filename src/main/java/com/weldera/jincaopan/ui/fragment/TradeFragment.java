/*
 * Drives a two-tab stock order screen, where a buy panel and a sell panel share one quote area.
 * Whichever panel is visible decides which side quote results, price taps, refresh and the submit
 * button act on. Typing a six-character code starts a GetStockTask quote request; on the sell side
 * it also starts a StocksTask holdings lookup. setPrice fills the limit prices and the five buy
 * and five sell levels, and keeps the PriceBean for market orders. Another screen can hand over a
 * code through the static mTempCode and isTempBuy, which onResume consumes once. Submitting
 * validates input, confirms in a dialog, posts a BuyTask or SellTask, then reloads the account
 * through AccountTask.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.PriceBean;
import com.weldera.jincaopan.bean.StockBean;
import com.weldera.jincaopan.net.AccountTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.BuyTask;
import com.weldera.jincaopan.net.GetStockTask;
import com.weldera.jincaopan.net.SellTask;
import com.weldera.jincaopan.net.StocksTask;
import com.weldera.jincaopan.stroe.StockDB;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.ui.adapter.AutoStockAdapter;
import com.weldera.jincaopan.ui.view.BaseDialog;
import com.weldera.jincaopan.utils.DataFormat;
import com.weldera.jincaopan.utils.Debug;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The views registered with setOnClickListener(this) in onCreateView are exactly the ids handled
 * in click.
 */
public class TradeFragment extends BaseFragment {
	/**
	 * 供查询界面临时给交易界面传递参数
	 */
	public static String mTempCode = null;
	/**
	 * 供查询界面临时给交易界面传递,true为买,false为卖
	 */
	public static boolean isTempBuy = true;
	
	/**
	 * Only one of these is visible at a time; isShowIn reads layoutIn's visibility to decide
	 * whether an action applies to the buy or the sell side.
	 */
	private View layoutIn;
	private View layoutOut;
	
	/**
	 * Tab headers: tapping one calls setIn or setOut, and the selected tab gets a white background
	 * while the other gets main_bg.
	 */
	private LinearLayout llIn;
	private LinearLayout llOut;
	
	/**
	 * Underline markers toggled by setIn and setOut: viewLine2 shows for the buy tab and viewLine1
	 * for the sell tab.
	 */
	private View viewLine1;
	private View viewLine2;
	
	
	/**
	 * Tapping one copies the share count shown in mTvGuIn or mTvGuOut into the amount field, even
	 * when that count is empty.
	 */
	private TextView mTvAllIn;
	private TextView mTvAllOut;
	
	private TextView tvTrade;
	
	/**
	 * On the buy side mTvUseIn shows unfrozen money and mTvGuIn the largest multiple of 100 shares
	 * it can buy. On the sell side the matching views show the held amount and the sellable amount
	 * from StocksTask.
	 */
	private TextView mTvUseIn;
	private TextView mTvUseOut;
	private TextView mTvTypeIn;
	private TextView mTvTypeOut;
	private TextView mTvGuIn;
	private TextView mTvGuOut;
	
	
	/**
	 * In market mode the price fields are disabled, so taps on quote labels and the add and reduce
	 * buttons leave them alone.
	 */
	private EditText mETPriceIN;
	private EditText mETPriceOut;
	private EditText mETAmountIn;
	private EditText mETAmountOut;
	
	private TextView mTvGetPriceNameIn;
	private TextView mTvGetPriceNameOut;
	/**
	 * Upper and lower limit labels plus the five buy and five sell price levels; clearnPrice and
	 * setPrice set their text formats, which the click listeners rely on.
	 */
	private TextView mTvGetPriceHight;
	private TextView mTvGetPriceLow;
	private TextView mTvGetPriceBuy1;
	private TextView mTvGetPriceBuy2;
	private TextView mTvGetPriceBuy3;
	private TextView mTvGetPriceBuy4;
	private TextView mTvGetPriceBuy5;
	private TextView mTvGetPriceSell1;
	private TextView mTvGetPriceSell2;
	private TextView mTvGetPriceSell3;
	private TextView mTvGetPriceSell4;
	private TextView mTvGetPriceSell5;
	/**
	 * Volume for each level, shown as text from the quote or "--" after clearnPrice.
	 */
	private TextView mTvGetVolumnBuy1;
	private TextView mTvGetVolumnBuy2;
	private TextView mTvGetVolumnBuy3;
	private TextView mTvGetVolumnBuy4;
	private TextView mTvGetVolumnBuy5;
	private TextView mTvGetVolumnSell1;
	private TextView mTvGetVolumnSell2;
	private TextView mTvGetVolumnSell3;
	private TextView mTvGetVolumnSell4;
	private TextView mTvGetVolumnSell5;
	
	/**
	 * 1是市价,0是限价
	 */
	private int intTypeIn = 0;
	/**
	 * 1是市价,0是限价
	 */
	private int intTypeOut = 0;

	/**
	 * Code entry fields with suggestions from StockDB; their text watchers drive the quote and
	 * holdings lookups.
	 */
	private AutoCompleteTextView mETCodeIn;
	private AutoCompleteTextView mETCodeOut;


	/**
	 * mRefresh and mProgress swap visibility, so the progress view shows only while a quote
	 * request is in flight.
	 */
	private View mRefresh;
	private View mProgress;

	/**
	 * Latest quote request, kept so a newer request or clearnPrice can cancel it.
	 */
	private GetStockTask mGetStockTask;

	/**
	 * Latest sell-side holdings lookup, cancelled whenever the sell code changes.
	 */
	private StocksTask mStocksTask;

	/**
	 * 用来查询市价时使用
	 */
	private PriceBean mPriceBean;

	/**
	 * Cancelled and cleared whenever a code changes length away from six, the panel switches or
	 * the fragment is destroyed.
	 */
	private TimerTask timerTask;

	private Timer timer = new Timer();

	/**
	 * Host activity, cast in onCreateView; its mAccount, Flag and CombineId feed the title, the
	 * balance shown and every request.
	 */
	MySPActivity activity;
	
	/**
	 * Indexed by intTypeIn and intTypeOut, so index 0 holds the limit name and index 1 the market
	 * name, matching the field comments above.
	 */
	private String[] typeNameIn = {"限价买入", "市价买入"};
	private String[] typeNameOut = {"限价卖出", "市价卖出"};
	

	/**
	 * Drops any pending handoff code so it is not applied to a later view; a handoff lasts only
	 * until the next onResume or view teardown.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTempCode = null;
	}
	/**
	 * Consumes the handoff once: isTempBuy picks the buy or sell panel, setIn or setOut fills the
	 * code and fetches a quote, and mTempCode is reset so a later resume does not repeat it.
	 */
	@Override
	public void onResume() {
		// The StatService page session opened here is closed by the matching call in onPause.
		StatService.onResume(this);
		super.onResume();
		if(mTempCode!=null){
			if(isTempBuy){
				setIn(mTempCode);
			}else{
				setOut(mTempCode);
			}
			mETCodeIn.setTextColor(activity.getResources().getColor(R.color.black));
			mETCodeOut.setTextColor(activity.getResources().getColor(R.color.black));
			mTempCode = null;
		}
	}
	/**
	 * Builds the view once and keeps it in mLayout. Later calls detach the same view from its old
	 * parent and return it, so field lookups and listener setup run only on first creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MySPActivity) getActivity();
        // A View can have only one parent, so the cached layout must be removed before the new
        // container attaches it again.
        if(mLayout != null){
            ((ViewGroup)mLayout.getParent()).removeView(mLayout);
        }else{
            mLayout = inflater.inflate(R.layout.sp_trade_layout, container, false);
            TextView title = ((TextView) mLayout.findViewById(R.id.tv_second_title));
            // Flag selects one of the two title variants, and CombineId is appended as the account
            // number.
            if(activity.Flag.equals("t1")){
            	title.setText("T+1实盘(编号："+activity.CombineId+")");
            } else {
            	title.setText("T+9实盘(编号："+activity.CombineId+")");
            }
            View left = mLayout.findViewById(R.id.iv_second_return);
            left.setOnClickListener(this);

            tvTrade = ((TextView) mLayout.findViewById(R.id.tv_sp_trade));
            llIn = ((LinearLayout) mLayout.findViewById(R.id.ll_trade_in));
            llOut = ((LinearLayout) mLayout.findViewById(R.id.ll_trade_out));
            layoutIn = mLayout.findViewById(R.id.layout_trade_in);
            layoutOut = mLayout.findViewById(R.id.layout_trade_out);
            
            viewLine1 = mLayout.findViewById(R.id.view_trade1);
            viewLine2 = mLayout.findViewById(R.id.view_trade2);
            
            mLayout.findViewById(R.id.iv_trade_trans_left_in).setOnClickListener(this);
            mLayout.findViewById(R.id.iv_trade_trans_right_in).setOnClickListener(this);
            
            mLayout.findViewById(R.id.iv_trade_trans_left_out).setOnClickListener(this);
            mLayout.findViewById(R.id.iv_trade_trans_right_out).setOnClickListener(this);
            

            mLayout.findViewById(R.id.iv_trade_reduce_in).setOnClickListener(this);
            mLayout.findViewById(R.id.iv_trade_add_in).setOnClickListener(this);
            mLayout.findViewById(R.id.iv_trade_reduce_out).setOnClickListener(this);
            mLayout.findViewById(R.id.iv_trade_add_out).setOnClickListener(this);

            mRefresh = mLayout.findViewById(R.id.iv_second_right);
            mProgress = mLayout.findViewById(R.id.mp_second_right);
            mRefresh.setVisibility(View.VISIBLE);
            mRefresh.setOnClickListener(this);
            mETCodeIn = ((AutoCompleteTextView) mLayout.findViewById(R.id.et_trade_code_in));
            mETCodeOut = ((AutoCompleteTextView) mLayout.findViewById(R.id.et_trade_code_out));
            mETPriceIN = ((EditText) mLayout.findViewById(R.id.et_trade_code_price_in));
            mETPriceOut = ((EditText) mLayout.findViewById(R.id.et_trade_code_price_out));
            mETAmountIn = ((EditText) mLayout.findViewById(R.id.et_trade_amount_in));
            mETAmountOut = ((EditText) mLayout.findViewById(R.id.et_trade_amount_out));

            mTvGuIn = ((TextView) mLayout.findViewById(R.id.et_trade_gu_in));
            mTvGuOut = ((TextView) mLayout.findViewById(R.id.et_trade_gu_out));


            mTvAllIn = ((TextView) mLayout.findViewById(R.id.tv_trade_all_in));
            mTvAllOut = ((TextView) mLayout.findViewById(R.id.tv_trade_all_out));


            mTvUseIn = ((TextView) mLayout.findViewById(R.id.tv_trade_company_use_money_in));
            mTvUseOut = ((TextView) mLayout.findViewById(R.id.tv_trade_company_use_money_out));
            mTvTypeIn = ((TextView) mLayout.findViewById(R.id.tv_trade_type_in));
            mTvTypeOut = ((TextView) mLayout.findViewById(R.id.tv_trade_type_out));

            mTvGetPriceNameIn = ((TextView)mLayout.findViewById(R.id.tv_trade_company_name_in));
            mTvGetPriceNameOut = ((TextView)mLayout.findViewById(R.id.tv_trade_company_name_out));
            mTvGetPriceHight = ((TextView)mLayout.findViewById(R.id.tv_getprice_hight));
            mTvGetPriceLow = ((TextView)mLayout.findViewById(R.id.tv_getprice_low));
            mTvGetPriceBuy1 = ((TextView)mLayout.findViewById(R.id.tv_getprice_buy1));
            mTvGetPriceBuy2 = ((TextView)mLayout.findViewById(R.id.tv_getprice_buy2));
            mTvGetPriceBuy3 = ((TextView)mLayout.findViewById(R.id.tv_getprice_buy3));
            mTvGetPriceBuy4 = ((TextView)mLayout.findViewById(R.id.tv_getprice_buy4));
            mTvGetPriceBuy5 = ((TextView)mLayout.findViewById(R.id.tv_getprice_buy5));
            mTvGetPriceSell1 = ((TextView)mLayout.findViewById(R.id.tv_getprice_sell1));
            mTvGetPriceSell2 = ((TextView)mLayout.findViewById(R.id.tv_getprice_sell2));
            mTvGetPriceSell3 = ((TextView)mLayout.findViewById(R.id.tv_getprice_sell3));
            mTvGetPriceSell4 = ((TextView)mLayout.findViewById(R.id.tv_getprice_sell4));
            mTvGetPriceSell5 = ((TextView)mLayout.findViewById(R.id.tv_getprice_sell5));

            mTvGetVolumnBuy1 = ((TextView)mLayout.findViewById(R.id.tv_volumn_buy1));
            mTvGetVolumnBuy2 = ((TextView)mLayout.findViewById(R.id.tv_volumn_buy2));
            mTvGetVolumnBuy3 = ((TextView)mLayout.findViewById(R.id.tv_volumn_buy3));
            mTvGetVolumnBuy4 = ((TextView)mLayout.findViewById(R.id.tv_volumn_buy4));
            mTvGetVolumnBuy5 = ((TextView)mLayout.findViewById(R.id.tv_volumn_buy5));
            mTvGetVolumnSell1 = ((TextView)mLayout.findViewById(R.id.tv_volumn_sell1));
            mTvGetVolumnSell2 = ((TextView)mLayout.findViewById(R.id.tv_volumn_sell2));
            mTvGetVolumnSell3 = ((TextView)mLayout.findViewById(R.id.tv_volumn_sell3));
            mTvGetVolumnSell4 = ((TextView)mLayout.findViewById(R.id.tv_volumn_sell4));
            mTvGetVolumnSell5 = ((TextView)mLayout.findViewById(R.id.tv_volumn_sell5));
            
            
            // Starts the buy side with the current unfrozen balance; the buy price watcher and
            // freshAccount rewrite it later.
            mTvUseIn.setText(DataFormat.format(activity.mAccount.getUnfrozenMoney()));
            
            // For the upper and lower limit labels, whose text is a leading space plus a price, so
            // " 11.00" becomes "11.00" once spaces are removed. The placeholder "--" is only two
            // characters, so it fails the length check and nothing is copied. The value goes to
            // the visible panel's price field only while that field is enabled.
            View.OnClickListener click3Listener = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				TextView tv = (TextView) v;
    				String data = tv.getText().toString().replace(" ", "");
    				if(data.length()>3){
    					data = data.substring(0,data.length());
    					if(isShowIn()){
    						if(mETPriceIN.isEnabled()){
    							mETPriceIN.setText(data);
    						}
    					}else{
    						if(mETPriceOut.isEnabled()){
    							mETPriceOut.setText(data);
    						}
    					}
    				}
    			}
    		};
            // For the five buy and five sell price labels. Their text is a two-character level
            // name followed by the price, e.g. "买一 12.34" becomes "12.34" once the first two
            // characters are dropped. The placeholder "买一  --" gives "--".
            // A placeholder is not copied.
            View.OnClickListener click2Listener = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				TextView tv = (TextView) v;
    				String data = tv.getText().toString().replace(" ", "");
    				if(data.length()>2 && !data.endsWith("--")){
    					data = data.substring(2,data.length());
    					if(isShowIn()){
    						if(mETPriceIN.isEnabled()){
    							mETPriceIN.setText(data);
    						}
    					}else{
    						if(mETPriceOut.isEnabled()){
    							mETPriceOut.setText(data);
    						}
    					}
    				}
    			}
    		};
            mTvGetPriceHight.setOnClickListener(click3Listener);
            mTvGetPriceLow.setOnClickListener(click3Listener);
            mTvGetPriceBuy1.setOnClickListener(click2Listener);
            mTvGetPriceBuy2.setOnClickListener(click2Listener);
            mTvGetPriceBuy3.setOnClickListener(click2Listener);
            mTvGetPriceBuy4.setOnClickListener(click2Listener);
            mTvGetPriceBuy5.setOnClickListener(click2Listener);
            mTvGetPriceSell1.setOnClickListener(click2Listener);
            mTvGetPriceSell2.setOnClickListener(click2Listener);
            mTvGetPriceSell3.setOnClickListener(click2Listener);
            mTvGetPriceSell4.setOnClickListener(click2Listener);
            mTvGetPriceSell5.setOnClickListener(click2Listener);
            
            // These ids are handled in click, like the arrow and step buttons registered above.
            tvTrade.setOnClickListener(this);
            mTvGuIn.setOnClickListener(this);
            mTvGuOut.setOnClickListener(this);
            llIn.setOnClickListener(this);
            llOut.setOnClickListener(this);
            mTvAllIn.setOnClickListener(this);
            mTvAllOut.setOnClickListener(this);

            // Focusing a code field empties it and resets its colour to black. The text watcher
            // then sees a short code, cancels lookups and clears the quote panel, so a full code
            // must be typed again.
            mETCodeIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					mETCodeIn.setTextColor(activity.getResources().getColor(R.color.black));
					if(hasFocus){
						mETCodeIn.setText("");
					}
				}
			});
            mETCodeOut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					mETCodeOut.setTextColor(activity.getResources().getColor(R.color.black));
					if(hasFocus){
						mETCodeOut.setText("");
					}
				}
			});

            // Keeps at most two decimals in the sell price: "12.345" splits into "12" and "345",
            // one extra digit is cut, giving "12.34". setText re-enters this watcher, which then
            // finds two decimals and stops; the cursor moves to the end. Text starting with a dot
            // is left alone, and "12." splits into one part, so it is kept.
            mETPriceOut.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.toString().contains(".")) {  
						if(!s.toString().startsWith(".")){
							String[] split = s.toString().split("\\.");
							Debug.d("split.length ="+split.length);
							Debug.d("split[0] ="+split[0]);
							
							if(split.length>1){
								Debug.d("split[1].length() ="+split[1].length());
								if(split[1].length()>2){
									String string = s.subSequence(0, s.length()- (split[1].length()- 2)).toString();
									mETPriceOut.setText(string);
									mETPriceOut.setSelection(string.length());
								}
							}
						}
	                }  
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
            // Besides the same two-decimal trim, recomputes the buyable share count each time the
            // buy price text changes.
            mETPriceIN.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try{
						if(s.length()>0){
							float price;
							// In market mode the field holds non-numeric text, so the upper limit
							// label from setPrice stands in as the price; Float.parseFloat accepts
							// its leading space.
							if(intTypeIn == 1){
								price = Float.parseFloat(mTvGetPriceHight.getText().toString());
							}else{
								price = Float.parseFloat(mETPriceIN.getText().toString());
							}
							Debug.d("price = "+price);
							if(price!=0){
								double total = activity.mAccount.getUnfrozenMoney();
								// Rounds down to a multiple of 100: a balance of 10000 at price
								// 12.34 gives 810, minus the remainder 10, so 800. A count of 100
								// or less shows 0.
								int gu = (int) (total / price);
								if(gu>100){
									int remain = gu%100 ;
									gu = gu - remain;
								}else{
									gu = 0;
								}
								mTvUseIn.setText(DataFormat.format(activity.mAccount.getUnfrozenMoney()));
								mTvGuIn.setText(gu + "");
							}
						}else{
							mTvGuIn.setText("");
						}
					}catch(Exception e){
						mTvGuIn.setText("");
					}
					// Same two-decimal trim as the sell field; the nested setText runs the share
					// calculation again with the trimmed price.
					if (s.toString().contains(".")) {  
						if(!s.toString().startsWith(".")){
							String[] split = s.toString().split("\\.");
							Debug.d("split.length ="+split.length);
							Debug.d("split[0] ="+split[0]);
							
							if(split.length>1){
								Debug.d("split[1].length() ="+split[1].length());
								if(split[1].length()>2){
									String string = s.subSequence(0, s.length()- (split[1].length()- 2)).toString();
									mETPriceIN.setText(string);
									mETPriceIN.setSelection(string.length());
								}
							}
						}
	                }  
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
            // On leaving the buy price field, only shows a toast when the text is not a number;
            // the text itself is kept.
            mETPriceIN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						if(mETPriceIN.getText().length()!=0){
							try{
								Float.parseFloat(mETPriceIN.getText().toString());
							}catch(Exception e){
								Toast.makeText(activity, "价格错误", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
            // Codes are six characters. From two characters on, the suggestion list is rebuilt
            // from StockDB; at six a quote is requested and focus moves to the price. Any other
            // length cancels the timer task and resets the quote panel, which also cancels a
            // pending quote request.
            mETCodeIn.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length()>=2 && s.length()<=6){
						mETCodeIn.setAdapter(new AutoStockAdapter(activity, StockDB.cursorStock(s.toString())));
					}
					if(s.length() == 6){
						loopGetPrice(true);
						mETPriceIN.requestFocus();
					}else{
						if(timerTask!=null){
							timerTask.cancel();
							timerTask = null;
						}
						clearnPrice();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
            // Same flow as the buy code watcher, plus a holdings lookup for a six-character code
            // that shows how many shares are held and sellable.
            mETCodeOut.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length()>=2 && s.length()<=6){
						mETCodeOut.setAdapter(new AutoStockAdapter(activity, StockDB.cursorStock(s.toString())));
					}
					if(s.length() == 6){
						mTvGuOut.setText("");
						mTvUseOut.setText("");
						loopGetPrice(false);
						// Cancels an earlier holdings lookup so only the latest code's answer
						// fills the views.
						if(mStocksTask!=null){
							mStocksTask.setCancel(true);
						}
						mStocksTask = new StocksTask(activity.mAccount.getLog_id(), 1, new BaseTask.Listener() {
							
							@Override
							public void doSuccess(Object obj) {
								// Scans the returned holdings for the typed code; if none matches,
								// both views stay empty from the reset above.
								ArrayList<StockBean> mList = (ArrayList<StockBean>)obj;
								for(StockBean st :mList){
									if(s.toString().equals(st.getCode())){
										mTvUseOut.setText(st.getCurrentAmount());
										mTvGuOut.setText(st.getEnableAmount());
										break;
									}
								}
							}
							
							@Override
							public void doFail(Object obj) {
							}
						});
						mStocksTask.get();
						mETPriceOut.requestFocus();
					}else{
						mTvGuOut.setText("");
						mTvUseOut.setText("");
						if(mStocksTask!=null){
							mStocksTask.setCancel(true);
						}
						if(timerTask!=null){
							timerTask.cancel();
							timerTask = null;
						}
						clearnPrice();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
        }

        return mLayout;
	}

	/**
	 * Resets the quote panel to placeholders and drops mPriceBean, which sends market-order
	 * toggles back to an empty price. The label formats here must match what the click listeners
	 * strip.
	 * A quote request still pending is cancelled, so its late answer does not refill the panel.
	 */
	protected void clearnPrice() {
		if(mGetStockTask!=null){
			mGetStockTask.setCancel(true);
		}
		mRefresh.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mTvGetPriceNameIn.setVisibility(View.GONE);
		mTvGetPriceNameOut.setVisibility(View.GONE);
		mPriceBean = null;
		mTvGetPriceNameIn.setText("");
		mTvGetPriceNameOut.setText("");
		
		mTvGetPriceHight.setText("--");
		mTvGetPriceLow.setText("--");
		mTvGetPriceBuy1.setText("买一  --");
		mTvGetPriceBuy2.setText("买二  --");
		mTvGetPriceBuy3.setText("买三  --");
		mTvGetPriceBuy4.setText("买四  --");
		mTvGetPriceBuy5.setText("买五  --");
		mTvGetPriceSell1.setText("卖一  --");
		mTvGetPriceSell2.setText("卖二  --");
		mTvGetPriceSell3.setText("卖三  --");
		mTvGetPriceSell4.setText("卖四  --");
		mTvGetPriceSell5.setText("卖五  --");

		mTvGetVolumnBuy1.setText("--");
		mTvGetVolumnBuy2.setText("--");
		mTvGetVolumnBuy3.setText("--");
		mTvGetVolumnBuy4.setText("--");
		mTvGetVolumnBuy5.setText("--");
		mTvGetVolumnSell1.setText("--");
		mTvGetVolumnSell2.setText("--");
		mTvGetVolumnSell3.setText("--");
		mTvGetVolumnSell4.setText("--");
		mTvGetVolumnSell5.setText("--");
	}

	/**
	 * Reads the code from the requested side's field and starts one quote request through
	 * startGetPrice.
	 */
	void loopGetPrice(final boolean isBuy){
		if(isBuy){
			startGetPrice(mETCodeIn.getText().toString(), isBuy);
		}else{
			startGetPrice(mETCodeOut.getText().toString(), isBuy);
		}
	}
	/**
	 * Shows the progress view, cancels any earlier quote request and sends a new one. On success
	 * setPrice fills the panel; on failure clearnPrice resets it. Either way the refresh button
	 * returns.
	 */
	protected void startGetPrice(final String code,boolean isBuy){
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		if(mGetStockTask!=null){
			mGetStockTask.setCancel(true);
		}
		mGetStockTask = new GetStockTask(activity.mAccount.getLog_id(), code,isBuy, new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				PriceBean stockData = (PriceBean) obj;
				setPrice(stockData);
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}

			@Override
			public void doFail(Object obj) {
				clearnPrice();
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		});
		mGetStockTask.get();
	}

	/**
	 * Fills the visible panel's price field with the market word in market mode or the current
	 * price otherwise, and stores the bean for market toggles and order submission. It then
	 * renders the limit labels and the five levels per side, each coloured against getClose by
	 * setColor.
	 */
	protected void setPrice(PriceBean price) {
		mTvGetPriceNameIn.setVisibility(View.VISIBLE);
		mTvGetPriceNameOut.setVisibility(View.VISIBLE);
		if(isShowIn()){
			if(intTypeIn == 1){
				mETPriceIN.setText("市价");
			}else{
				mETPriceIN.setText(price.getCurrent());
			}
		}else{
			if(intTypeOut == 1){
				mETPriceOut.setText("市价");
			}else{
				mETPriceOut.setText(price.getCurrent());
			}
		}
		mPriceBean = price;
		double close = price.getClose();
		mTvGetPriceNameIn.setText(price.getName());
		mTvGetPriceNameOut.setText(price.getName());
		Double hight = Double.parseDouble(price.getHight());
		Double low = Double.parseDouble(price.getLow());
		// Limits are derived from getClose: a close of 10.00 gives 11.00 for the upper label and
		// 9.00 for the lower.
		Double maxPrice = close * 1.1d;
		Double minPrice = close * 0.9d;
		// The leading space and the level-name prefixes written here are what click3Listener and
		// click2Listener strip back out.
		setColor(mTvGetPriceHight, close, " "+DataFormat.format(maxPrice), DataFormat.format(maxPrice));
		setColor(mTvGetPriceLow, close, " "+DataFormat.format(minPrice), DataFormat.format(minPrice));
		setColor(mTvGetPriceBuy1, close, "买一 "+DataFormat.format(price.getBuy1()), price.getBuy1());
		setColor(mTvGetPriceBuy2, close, "买二 "+DataFormat.format(price.getBuy2()), price.getBuy2());
		setColor(mTvGetPriceBuy3, close, "买三 "+DataFormat.format(price.getBuy3()), price.getBuy3());
		setColor(mTvGetPriceBuy4, close, "买四 "+DataFormat.format(price.getBuy4()), price.getBuy4());
		setColor(mTvGetPriceBuy5, close, "买五 "+DataFormat.format(price.getBuy5()), price.getBuy5());
		setColor(mTvGetPriceSell1, close, "卖一 "+DataFormat.format(price.getSell1()), price.getSell1());
		setColor(mTvGetPriceSell2, close, "卖二 "+DataFormat.format(price.getSell2()), price.getSell2());
		setColor(mTvGetPriceSell3, close, "卖三 "+DataFormat.format(price.getSell3()), price.getSell3());
		setColor(mTvGetPriceSell4, close, "卖四 "+DataFormat.format(price.getSell4()), price.getSell4());
		setColor(mTvGetPriceSell5, close, "卖五 "+DataFormat.format(price.getSell5()), price.getSell5());

		// Volumes are shown as given, without formatting or colour.
		mTvGetVolumnBuy1.setText(price.getVolumnBuy1());
		mTvGetVolumnBuy2.setText(price.getVolumnBuy2());
		mTvGetVolumnBuy3.setText(price.getVolumnBuy3());
		mTvGetVolumnBuy4.setText(price.getVolumnBuy4());
		mTvGetVolumnBuy5.setText(price.getVolumnBuy5());
		mTvGetVolumnSell1.setText(price.getVolumnSell1());
		mTvGetVolumnSell2.setText(price.getVolumnSell2());
		mTvGetVolumnSell3.setText(price.getVolumnSell3());
		mTvGetVolumnSell4.setText(price.getVolumnSell4());
		mTvGetVolumnSell5.setText(price.getVolumnSell5());

	}

	/**
	 * Sets text and colour: green when the value is below close, red when above, gray when equal.
	 * value must parse as a double, or this throws.
	 */
	void setColor(TextView tv,double close,String text,String value){
		tv.setText(text);
		if(close>Double.parseDouble(value)){
			tv.setTextColor(activity.getResources().getColor(R.color.green));
		}else if(close<Double.parseDouble(value)){
			tv.setTextColor(activity.getResources().getColor(R.color.red));
		}else{
			tv.setTextColor(activity.getResources().getColor(R.color.gray));
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * One dispatcher for every view registered with this fragment as click listener. The in and
	 * out ids act on their own panel's fields, while refresh and submit follow isShowIn.
	 */
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_trade_trans_left_in:
		case R.id.iv_trade_trans_right_in:
			setShiJiaIn();
			break;
		// Steps the buy price up by 0.01; the reduce ids step the matching field down the same
		// way.
		case R.id.iv_trade_add_in:
			Debug.d("jordan edit0");
			add(mETPriceIN);
			break;
		case R.id.iv_trade_reduce_in:
			reduce(mETPriceIN);
			break;
		// The max-count label copies only when it has text, while tv_trade_all_in copies even an
		// empty count.
		case R.id.et_trade_gu_in:
			if (mTvGuIn.getText().length() > 0) {
				mETAmountIn.setText(mTvGuIn.getText());
			}
			break;
		case R.id.tv_trade_all_in:
			mETAmountIn.setText(mTvGuIn.getText());
			break;

		case R.id.iv_trade_trans_right_out:
		case R.id.iv_trade_trans_left_out:

			setShiJiaOut();
			break;
		case R.id.iv_trade_add_out:
			add(mETPriceOut);
			break;
		case R.id.iv_trade_reduce_out:
			reduce(mETPriceOut);
			break;
		case R.id.et_trade_gu_out:
			if (mTvGuOut.getText().length() > 0) {
				mETAmountOut.setText(mTvGuOut.getText());
			}
			break;
		case R.id.tv_trade_all_out:
			mETAmountOut.setText(mTvGuOut.getText());
			break;

		case R.id.iv_second_return:
			getActivity().finish();
			break;

		// Refresh only fires for a code of at least six characters; shorter input is ignored.
		case R.id.iv_second_right:
			if(isShowIn()){
				if(mETCodeIn.getText().length()>=6){
					loopGetPrice(true);
				}
			}else{
				if(mETCodeOut.getText().length()>=6){
					loopGetPrice(false);
				}
			}
			break;
		// Switching tabs clears the newly shown panel's code and resets the shared quote panel.
		case R.id.ll_trade_in:
			setIn();
			break;
		case R.id.ll_trade_out:
			setOut();
			break;
		// Requires a code, a price and an amount, then asks for confirmation. The order is sent
		// only when the dialog's yes button is pressed.
		// A market order's price is the quote's, so without a quote it has none.
		case R.id.tv_sp_trade:
			if(isShowIn()){
				if(mETCodeIn.getText().length()==0){
					Toast.makeText(activity, "证券代码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// && binds tighter than ||, so this rejects an empty price, or a market order with
				// no quote loaded.
				if(mETPriceIN.getText().length()==0 || intTypeIn == 1 && mPriceBean == null){
					Toast.makeText(activity, "买入价格不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mETAmountIn.getText().length()==0){
					Toast.makeText(activity, "买入数量不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Builds the confirmation text from the code, the order type name, the price text
				// (the market word in market mode) and the amount in shares.
				TextView tView = new TextView(activity);
				String commend = "股票代码:" + mETCodeIn.getText().toString()
						+ "\n";
				commend = commend + "委托方式：" + typeNameIn[intTypeIn] + "\n";
				commend = commend + "委托价格："
						+ mETPriceIN.getText().toString() + "\n";
				commend = commend + "委托数量：" + mETAmountIn.getText().toString()+"股";
				tView.setText(commend);
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tView.setGravity(Gravity.LEFT);
				new BaseDialog.Builder(activity).addView(tView)
						.setYesListener("确定买入", new BaseDialog.YesListener() {

							@Override
							public boolean doYes() {
								postBuy();
								return true;
							}
						}).show();
			}else{
				if(mETCodeOut.getText().length()==0){
					Toast.makeText(activity, "证券代码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Same check as the buy side, using intTypeOut and the sell fields.
				if(mETPriceOut.getText().length()==0 || intTypeOut == 1 && mPriceBean == null){
					Toast.makeText(activity, "卖出价格不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mETAmountOut.getText().length()==0){
					Toast.makeText(activity, "卖出数量不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				TextView tView = new TextView(activity);
				String commend = "股票代码:" + mETCodeOut.getText().toString()
						+ "\n";
				commend = commend + "委托方式：" + typeNameOut[intTypeOut] + "\n";
				commend = commend + "委托价格："
						+ mETPriceOut.getText().toString() + "\n";
				commend = commend + "委托数量：" + mETAmountOut.getText().toString()+"股";
				tView.setText(commend);
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tView.setGravity(Gravity.LEFT);
				new BaseDialog.Builder(activity).addView(tView)
						.setYesListener("确定卖出", new BaseDialog.YesListener() {

							@Override
							public boolean doYes() {
								postSell();
								return true;
							}
						}).show();
			}
			break;
		}
	}

	/**
	 * Toggles between limit (0) and market (1). Entering market mode disables the field and shows
	 * the market word only when a quote exists; without one the old text stays, but submission is
	 * refused. Returning to limit re-enables the field and restores the quoted current price, or
	 * empties it.
	 */
	private void setShiJiaOut() {
		if(intTypeOut == 0){
			intTypeOut = 1;
		}else{
			intTypeOut = 0;
		}
		mTvTypeOut.setText(typeNameOut[intTypeOut]);
		if(intTypeOut == 1){
			if(mPriceBean !=null){
				mETPriceOut.setText("市价");
			}
			mETPriceOut.setEnabled(false);
		}else{
			mETPriceOut.setEnabled(true);
			if(mPriceBean!=null){
				mETPriceOut.setText(mPriceBean.getCurrent());
			}else{
				mETPriceOut.setText("");
			}
		}
	}

	/**
	 * Buy-side twin of setShiJiaOut, updating intTypeIn, mTvTypeIn and mETPriceIN.
	 */
	private void setShiJiaIn() {
		if(intTypeIn == 0){
			intTypeIn = 1;
		}else{
			intTypeIn = 0;
		}
		mTvTypeIn.setText(typeNameIn[intTypeIn]);
		if(intTypeIn == 1){
			if(mPriceBean !=null){
				mETPriceIN.setText("市价");
			}
			mETPriceIN.setEnabled(false);
		}else{
			mETPriceIN.setEnabled(true);
			if(mPriceBean!=null){
				mETPriceIN.setText(mPriceBean.getCurrent());
			}else{
				mETPriceIN.setText("");
			}
		}
	}

	/**
	 * Raises the price by 0.01 and writes it back through DataFormat.format, so 12.34 becomes
	 * 12.35. Nothing happens when the field is disabled, empty or starts with a dot; any other
	 * text must parse as a double.
	 */
	private void add(EditText et) {
			if(et.isEnabled()){
				if(et.getText().length()!=0){
					if(!et.getText().toString().startsWith(".")){
						Double price = Double.parseDouble(et.getText().toString());
						price+=0.01;
						et.setText(DataFormat.format(price)+"");
					}
				}
			}
	}

	/**
	 * Lowers the price by 0.01 under the same conditions as add, and leaves a price of exactly 0
	 * unchanged.
	 */
	private void reduce(EditText et) {
			if(et.isEnabled()){
				if(et.getText().length()!=0){
					if(!et.getText().toString().startsWith(".")){
						Double price = Double.parseDouble(et.getText().toString());
						if(price!=0){
							price-=0.01;
							et.setText(DataFormat.format(price)+"");
						}
					}
				}
			}
	}

	/**
	 * The visible panel decides the side for quote fills, price taps, refresh and submit; setIn
	 * and setOut are the only methods here that change it.
	 */
	private boolean isShowIn(){
		return layoutIn.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * Switches to the buy panel and fills the code. For a six-character code the text watcher
	 * already requests a quote, and the explicit loopGetPrice then replaces it, since each new
	 * request cancels the previous one.
	 */
	public void setIn(String code) {
		setIn();
		mETCodeIn.setText(code);
		loopGetPrice(true);
	}
	
	/**
	 * Sell-side counterpart of setIn(String); for a six-character code the watcher also starts the
	 * holdings lookup.
	 */
	public void setOut(String code) {
		setOut();
		mETCodeOut.setText(code);
		loopGetPrice(false);
	}
	/**
	 * Clears the sell code and resets the shared quote panel before the tab switch, then restyles
	 * the tabs and the submit button for selling and shows the sell layout.
	 */
	private void setOut(){
		mETCodeOut.setText("");
		clearnPrice();
		llIn.setBackgroundColor(getResources().getColor(R.color.main_bg));
		llOut.setBackgroundColor(getResources().getColor(R.color.white));
		tvTrade.setBackgroundResource(R.drawable.button_blue_bg);
		tvTrade.setText("卖出");
		tvTrade.setBackgroundResource(R.drawable.button_blue_bg);
		viewLine2.setVisibility(View.INVISIBLE);
		viewLine1.setVisibility(View.VISIBLE);
		layoutIn.setVisibility(View.GONE);
		layoutOut.setVisibility(View.VISIBLE);
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	/**
	 * Buy-side counterpart of setOut: white buy tab, red submit button, buy layout shown.
	 */
	private void setIn(){
		mETCodeIn.setText("");
		clearnPrice();
		llIn.setBackgroundColor(getResources().getColor(R.color.white));
		llOut.setBackgroundColor(getResources().getColor(R.color.main_bg));
		tvTrade.setBackgroundResource(R.drawable.button_red_bg);
		viewLine1.setVisibility(View.INVISIBLE);
		viewLine2.setVisibility(View.VISIBLE);
		layoutIn.setVisibility(View.VISIBLE);
		layoutOut.setVisibility(View.GONE);
		tvTrade.setText("买入");
		tvTrade.setBackgroundResource(R.drawable.button_red_bg);
		
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Dialog alternative to setShiJiaIn, where the chosen row index becomes intTypeIn directly.
	 * Choosing market puts the quoted current price into the field rather than the market word,
	 * then disables it; choosing limit only re-enables the field and keeps its text.
	 */
	void showTradeTypeIn() {
		new AlertDialog.Builder(activity)
				.setTitle("请选择委托方式")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(typeNameIn, intTypeIn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								intTypeIn = which;
								mTvTypeIn.setText(typeNameIn[which]);
								dialog.dismiss();
								if(intTypeIn == 1){
									if(mPriceBean !=null){
										mETPriceIN.setText(mPriceBean.getCurrent());
									}
									mETPriceIN.setEnabled(false);
								}else{
									mETPriceIN.setEnabled(true);
								}
							}
						}).setNegativeButton("取消", null).show();
	}
	/**
	 * Sell-side counterpart of showTradeTypeIn, updating intTypeOut and the sell fields.
	 */
	void showTradeTypeOut() {
		new AlertDialog.Builder(activity)
				.setTitle("请选择委托方式")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(typeNameOut, intTypeOut,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								intTypeOut = which;
								mTvTypeOut.setText(typeNameOut[which]);
								dialog.dismiss();
								if(intTypeOut == 1){
									if(mPriceBean !=null){
										mETPriceOut.setText(mPriceBean.getCurrent());
									}
									mETPriceOut.setEnabled(false);
								}else{
									mETPriceOut.setEnabled(true);
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Sends the sell order while a progress dialog is shown. In market mode the price sent is the
	 * quoted current price instead of the field text, and type becomes "1"; this reads mPriceBean,
	 * which the submit check requires. On success the account is reloaded; on failure the task's
	 * message, cast to String, is shown.
	 */
	private void postSell() {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("正在提交数据...");
		dialog.show();
		String reprice = mETPriceOut.getText().toString();
		String type = "0";
		if(intTypeOut == 1){
			reprice = mPriceBean.getCurrent();
			type = "1";
		}
		new SellTask(type, activity.mAccount.getLog_id(), activity.mAccount.getCombineId()
				, mETCodeOut.getText().toString(), reprice,
				mETAmountOut.getText().toString(), new BaseTask.Listener() {
					
					@Override
					public void doSuccess(Object obj) {
						dialog.dismiss();
						Toast.makeText(activity, "成功委托", Toast.LENGTH_SHORT).show();
						freshAccount();
					}
					
					@Override
					public void doFail(Object obj) {
						String msg = (String) obj;
						Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}).post();
	}
	/**
	 * Reloads the account and replaces activity.mAccount, so later requests see the new balance.
	 * It then recomputes the buy balance and share count with the same rounding to multiples of
	 * 100 as the buy price watcher. A price that does not parse blanks the count, and a failed
	 * reload leaves the old account in place.
	 */
	protected void freshAccount() {
		new AccountTask(activity.mAccount.getLog_id(), new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				AccountBean account = (AccountBean) obj;
				activity.mAccount = account;
				mTvUseIn.setText(DataFormat.format(activity.mAccount.getUnfrozenMoney()));
				try{
					float price;
					if(intTypeIn == 1){
						price = Float.parseFloat(mTvGetPriceHight.getText().toString());
					}else{
						price = Float.parseFloat(mETPriceIN.getText().toString());
					}
					double total = activity.mAccount.getUnfrozenMoney();
					int gu = (int) (total / price);
					if(gu>100){
						int remain = gu%100 ;
						gu = gu - remain;
					}else{
						gu = 0;
					}
					mTvGuIn.setText(gu + "");
				}catch(Exception e){
					mTvGuIn.setText("");
				}
			}

			@Override
			public void doFail(Object obj) {
				
			}
		}).get();
	}
	/**
	 * Buy-side counterpart of postSell, with the same market-price substitution; BuyTask takes the
	 * combine id before the log id.
	 */
	private void postBuy() {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("正在提交数据...");
		dialog.show();
		String reprice = mETPriceIN.getText().toString();
		String type = "0";
		if(intTypeIn == 1){
			reprice = mPriceBean.getCurrent();
			type = "1";
		}
		new BuyTask(type, activity.mAccount.getCombineId(), activity.mAccount.getLog_id(),
				mETCodeIn.getText().toString(), reprice,
				mETAmountIn.getText().toString(), new BaseTask.Listener() {

					@Override
					public void doSuccess(Object obj) {
						dialog.dismiss();
						Toast.makeText(activity, "成功委托", Toast.LENGTH_SHORT).show();
						freshAccount();
					}

					@Override
					public void doFail(Object obj) {
						String msg = (String) obj;
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}).post();
	}

	/**
	 * Cancels the pending timerTask and the Timer. A cancelled Timer accepts no new tasks, and
	 * timer is assigned only once, at field initialisation.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		timer.cancel();
	}
	/**
	 * Closes the StatService page session opened in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
