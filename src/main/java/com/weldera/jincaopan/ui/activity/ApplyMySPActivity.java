/*
 * Lets a user pick an amount and apply for one of three account kinds chosen by the "Sp_Type"
 * intent extra (1, 2 or 3). The screen shows the margin, stop-loss and fee for that amount and
 * then submits the request. An amount comes either from the spinner listener or from the four
 * tiles in click; both set mBalance and call setClean, which works with the agreement checkbox to
 * enable the apply button. The apply button opens a confirm dialog that derives BZ_MN and GL_MN
 * from mBalance, and setUserMessage fills in wallet credits capped at those values and stores the
 * coupon amount in PUSH_SPQ. Confirming calls pushMessage; on success it stores combine_id and,
 * after 3 seconds, goes through mHandler to getAccounts, which polls until that account appears
 * and then opens MySPActivity.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.Utils;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.net.AccountsTask;
import com.weldera.jincaopan.net.AppMGLFSPTask;
import com.weldera.jincaopan.net.ApplyTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetWalletTask;
import com.weldera.jincaopan.ui.adapter.ChouseSPMoneyAdapter;
import com.weldera.jincaopan.ui.fragment.MenuFragment;
import com.weldera.jincaopan.utils.DataFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the chosen amount and the derived sums in fields, because the spinner, the tile clicks,
 * the confirm dialog and the async task callbacks all run at different times and read them later.
 */
public class ApplyMySPActivity extends BaseActivity {

	private Spinner chouse_sp_money;
	private CheckBox cbAgree;
	private TextView tvApply, tvText, tvSelect1, tvSelect2, tvSelect3, tvSelect4;
	private TextView kongbaiText;
	private ImageView ivSelect1, ivSelect2, ivSelect3, ivSelect4;
	private ProgressDialog dialog;
	private ArrayList<AccountBean> mArrayList;
	private int Sp_type;// 1 T+1实盘，2 T+9实盘，3 免管理费实盘
	private double BZ_MN =0.0;// 保证金
	private double GL_MN =0.0;// 管理费
	/**
	 * Request flag sent for types 1 and 2, "t1" or "t9"; type 3 sets it to "mf" but posts only the
	 * balance, so the flag is not sent then.
	 */
	private String SP_TYPE;
	private String PUSH_SPQ;// 提交的实盘券金额
	/**
	 * Coupon balance string as returned by the wallet; it is copied to PUSH_SPQ unchanged when it
	 * does not exceed BZ_MN.
	 */
	private String SPQ_BZ;
	private String JYB_GL;
	/**
	 * Id from a successful apply response; getAccounts matches the returned accounts against it.
	 */
	private String combine_id;
	/**
	 * Kept as a string so it can go straight into the request map; it starts at 5000 to match the
	 * first tile, which onCreate shows as marked.
	 */
	String mBalance = "5000";
	/**
	 * Two-decimal format for the displayed sums, e.g. 19.6 becomes "19.60".
	 */
	DecimalFormat fnum = new DecimalFormat("#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_my_sp);
		WindowManager manager = this.getWindowManager();
		Display d = manager.getDefaultDisplay();
		// Display height in pixels, used below only to pick the detail text size.
		int height = d.getHeight();
		// Without the extra the type is 0, so no title is set, the general amount list is used and
		// the spinner never fills the detail text.
		Sp_type = getIntent().getIntExtra("Sp_Type", 0);

		tvApply = (TextView) findViewById(R.id.tv_apply_sp_apply);
		tvText = (TextView) findViewById(R.id.tv_apply_text);
		kongbaiText = (TextView) findViewById(R.id.kongbaiText);
		cbAgree = (CheckBox) findViewById(R.id.cb_applay_sp_agree_luer);
		// 选择实盘金额的spinner
		chouse_sp_money = (Spinner) findViewById(R.id.chouse_sp_money);
		ChouseSPMoneyAdapter adapters = new ChouseSPMoneyAdapter(
				getApplicationContext(), getList());
		chouse_sp_money.setAdapter(adapters);
		// Row 0 is the blank hint entry, which the listener sends to its default branch; that
		// branch touches only kongbaiText and tvText, not the tile fields assigned later in
		// onCreate.
		chouse_sp_money.setSelection(0);
		chouse_sp_money.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项对应空白提示
				position = position - 1;
				// Subtracting one maps spinner rows 1 to 6 onto amounts 5000 to 200000; row 0
				// becomes -1 and falls to default.
				switch (position) {
				case 0:
					mBalance = "5000";
					setClean();
					tvSelect1.setSelected(true);
					ivSelect1.setVisibility(View.VISIBLE);
					break;
				case 1:
					mBalance = "10000";
					setClean();
					tvSelect2.setSelected(true);
					ivSelect2.setVisibility(View.VISIBLE);
					break;
				case 2:
					mBalance = "30000";
					setClean();
					tvSelect3.setSelected(true);
					ivSelect3.setVisibility(View.VISIBLE);
					break;
				case 3:
					mBalance = "50000";
					setClean();
					tvSelect4.setSelected(true);
					ivSelect4.setVisibility(View.VISIBLE);
					break;
				// Amounts above 50000 have no tile of their own, so they mark the fourth tile.
				case 4:
					mBalance = "100000";
					setClean();
					tvSelect4.setSelected(true);
					ivSelect4.setVisibility(View.VISIBLE);
					break;
				case 5:
					mBalance = "200000";
					setClean();
					tvSelect4.setSelected(true);
					ivSelect4.setVisibility(View.VISIBLE);
					break;

				// The blank row hides the detail text and returns before setClean, so no amount is
				// marked as chosen.
				default:
					kongbaiText.setVisibility(View.VISIBLE);
					tvText.setVisibility(View.GONE);
					return;
				}
				// Sums are computed from mBalance as doubles: for type 1 and 10000, the 10% margin
				// is 1000.0, the 2.5% stop-loss line is 250.0 and the fee 10000/5000*9.8 is 19.6.
				DecimalFormat df = new DecimalFormat("#0.0");
				switch (Sp_type) {
				case 1:
					tvText.setText("买卖范围：沪深A股\n使用时间：截至"
							+ getDateAfterDay()
							+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n风险保证金："
							+ df.format((Double.valueOf(mBalance) * 0.1)) + "（10%）"
							+ "\n亏损止损：保证"
							+ "金剩余≤"
							+ df.format((Double.valueOf(mBalance) * 0.025))
							+ "\n\n需支付：账户管理费 "
							+ df.format((Double.valueOf(mBalance) / 5000 * 9.8))
							+ "元\n需冻结：风险保证金 "
							+ df.format((Double.valueOf(mBalance) * 0.1)) + "元");
					break;
				// Type 2 uses 20% margin, 7.5% stop-loss and 49 per 5000; for 10000 that gives
				// 2000.0, 750.0 and 98.0.
				case 2:
					tvText.setText("买卖范围：沪深A股\n使用时间：截至"
							+ getDateAfterDay()
							+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n风险保证金："
							+ df.format((Double.valueOf(mBalance) * 0.2)) + "（20%）"
							+ "\n亏损止损：保证"
							+ "金剩余≤"
							+ df.format((Double.valueOf(mBalance) * 0.075))
							+ "\n\n需支付：账户管理费 "
							+ df.format((Double.valueOf(mBalance) / 5000 * 49)) + "元"
							+ "\n需冻结：风险保证金 "
							+ df.format((Double.valueOf(mBalance) * 0.2)) + "元");
					break;
				// Type 3 keeps the type 1 margin and stop-loss, but its fee is computed from 0.00,
				// so it always shows 0.0.
				case 3:
					tvText.setText("买卖范围：沪深A股\n使用时间：截至"
							+ getDateAfterDay()
							+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n风险保证金："
							+ df.format((Double.valueOf(mBalance) * 0.1)) + "（10%）"
							+ "\n亏损止损：保证"
							+ "金剩余≤"
							+ df.format((Double.valueOf(mBalance) * 0.025))
							+ "\n\n需支付：账户管理费 "
							+ df.format((Double.valueOf("0.00") / 5000 * 49)) + "元"
							+ "\n需冻结：风险保证金 "
							+ df.format(Double.valueOf(mBalance) * 0.1) + "元");
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		tvSelect1 = (TextView) findViewById(R.id.tv_apply_select1);
		// Screens 800 pixels tall or less get the smaller detail text.
		if (height <= 800) {
			tvText.setTextSize(13);
		} else {
			tvText.setTextSize(16);
		}

		tvSelect2 = (TextView) findViewById(R.id.tv_apply_select2);
		tvSelect3 = (TextView) findViewById(R.id.tv_apply_select3);
		tvSelect4 = (TextView) findViewById(R.id.tv_apply_select4);
		ivSelect1 = (ImageView) findViewById(R.id.iv_apply_select_top1);
		ivSelect2 = (ImageView) findViewById(R.id.iv_apply_select_top2);
		ivSelect3 = (ImageView) findViewById(R.id.iv_apply_select_top3);
		ivSelect4 = (ImageView) findViewById(R.id.iv_apply_select_top4);
		TextView tvTitle = (TextView) findViewById(R.id.tv_second_title);
		switch (Sp_type) {
		case 1:
			tvTitle.setText("申请T+1实盘");
			break;
		case 2:
			tvTitle.setText("申请T+9实盘");
			break;
		case 3:
			tvTitle.setText("申请免管理费实盘");
			break;
		}
		// Marks the first tile to match the default mBalance of 5000; the detail text is not
		// filled until an amount is chosen.
		ivSelect1.setVisibility(View.VISIBLE);
		ImageView ivRight = (ImageView) findViewById(R.id.iv_second_right);
		ivRight.setVisibility(View.GONE);
		TextView tvRight = (TextView) findViewById(R.id.tv_second_right);
		tvRight.setText("禁买股");

		ImageView ivReturn = (ImageView) findViewById(R.id.iv_second_return);
		ivReturn.setOnClickListener(this);
		findViewById(R.id.tv_sp_rule).setOnClickListener(this);
		tvSelect1.setOnClickListener(this);
		tvSelect2.setOnClickListener(this);
		tvSelect3.setOnClickListener(this);
		tvSelect4.setOnClickListener(this);
		tvApply.setOnClickListener(this);
		// isSelect is set only by setClean, so toggling the box before any amount is chosen leaves
		// the apply button as it was; setClean covers the opposite order by enabling apply when
		// the box is already checked.
		cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isSelect) {
					tvApply.setEnabled(isChecked);
				}
			}
		});
	}

	/**
	 * Type 3 reads its own amount array and every other type reads the general one; the spinner
	 * listener relies on row 0 being the hint and rows 1 to 6 being the amounts in increasing
	 * order.
	 */
	private ArrayList<String> getList() {
		ArrayList<String> data = new ArrayList<String>();
		if (Sp_type == 3) {
			String[] chouse_sp = getResources().getStringArray(
					R.array.chouse_mfsp_money);
			for (int i = 0; i < chouse_sp.length; i++) {
				data.add(chouse_sp[i]);
			}
		} else {
			String[] chouse_sp = getResources().getStringArray(
					R.array.chouse_sp_money);
			for (int i = 0; i < chouse_sp.length; i++) {
				data.add(chouse_sp[i]);
			}
		}
		return data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen to StatService; onPause sends the matching pause.
		StatService.onResume(this);
	}

	/**
	 * Passes 2 for types 1 and 3 and 10 for type 2; any other type returns null, which then
	 * appears as "null" in the concatenated text.
	 */
	public String getDateAfterDay() {
		String date = null;
		switch (Sp_type) {
		case 1:
			date = DataFormat.getWeekAndDay(2);
			break;
		case 2:
			date = DataFormat.getWeekAndDay(10);
			break;
		case 3:
			date = DataFormat.getWeekAndDay(2);
			break;
		}
		return date;
	}

	@Override
	public void click(View v) {

		// The tile clicks show fixed texts for the four smallest amounts: the T+1 figures for type
		// 1, the T+9 ones for type 2; type 3 gets the amount list's fee-free terms.
		int tile = Arrays.asList(R.id.tv_apply_select1, R.id.tv_apply_select2, R.id.tv_apply_select3,
				R.id.tv_apply_select4).indexOf(v.getId());
		// tile is -1 for non-tile views. For type 3, a tile click is replayed through the spinner
		// listener with position tile+1, so tile 0 becomes row 1, amount 5000, with the fee-free
		// text.
		if (Sp_type == 3 && tile >= 0) {
			chouse_sp_money.getOnItemSelectedListener().onItemSelected(chouse_sp_money, v, tile + 1, tile + 1);
			return;
		}
		// The remaining tile clicks write fixed texts: type 1 gets the 10% figures and every other
		// type the 20% ones, matching what the spinner computes, e.g. 30000 gives a fee of 58.8
		// and a margin of 3000 for type 1, and 294 and 6000 otherwise.
		switch (v.getId()) {
		case R.id.tv_apply_select1:
			mBalance = "5000";
			setClean();
			tvSelect1.setSelected(true);
			ivSelect1.setVisibility(View.VISIBLE);
			if (Sp_type == 1) {
				tvText.setText("买卖范围：沪深A股\n使用时间：截至"
						+ getDateAfterDay()
						+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：10%\n亏损止损：剩余保证金/实盘初始资金≤2.5%"
						+ "\n\n需支付：账户管理费 9.8元\n需冻结：风险保证金 500元");
				return;
			}
			tvText.setText("买卖范围：沪深A股\n使用时间：截至"
					+ getDateAfterDay()
					+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：20%\n亏损止损：剩余保证金/实盘初始资金≤7.5%"
					+ "\n\n需支付：账户管理费 49元\n需冻结：风险保证金 1000元");
			break;
		case R.id.tv_apply_select2:
			mBalance = "10000";
			setClean();
			tvSelect2.setSelected(true);
			ivSelect2.setVisibility(View.VISIBLE);
			if (Sp_type == 1) {
				tvText.setText("买卖范围：沪深A股\n使用时间：截至"
						+ getDateAfterDay()
						+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：10%\n亏损止损：剩余保证金/实盘初始资金≤2.5%"
						+ "\n\n需支付：账户管理费 19.6元\n需冻结：风险保证金 1000元");
				return;
			}
			tvText.setText("买卖范围：沪深A股\n使用时间：截至"
					+ getDateAfterDay()
					+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：20%\n亏损止损：剩余保证金/实盘初始资金≤7.5%\n"
					+ "\n需支付：账户管理费 98元\n需冻结：风险保证金 2000元");
			break;
		case R.id.tv_apply_select3:
			mBalance = "30000";
			setClean();
			tvSelect3.setSelected(true);
			ivSelect3.setVisibility(View.VISIBLE);
			if (Sp_type == 1) {
				tvText.setText("买卖范围：沪深A股\n使用时间：截至"
						+ getDateAfterDay()
						+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：10%\n亏损止损：剩余保证金/实盘初始资金≤2.5%"
						+ "\n\n需支付：账户管理费 58.8元\n需冻结：风险保证金 3000元");
				return;
			}
			tvText.setText("买卖范围：沪深A股\n使用时间：截至"
					+ getDateAfterDay()
					+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：20%\n亏损止损：剩余保证金/实盘初始资金≤7.5%"
					+ "\n\n需支付：账户管理费 294元\n需冻结：风险保证金 6000元");
			break;
		case R.id.tv_apply_select4:
			mBalance = "50000";
			setClean();
			tvSelect4.setSelected(true);
			ivSelect4.setVisibility(View.VISIBLE);
			if (Sp_type == 1) {
				tvText.setText("买卖范围：沪深A股\n使用时间：截至"
						+ getDateAfterDay()
						+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：10%\n亏损止损：剩余保证金/实盘初始资金≤2.5%"
						+ "\n\n需支付：账户管理费 98元\n需冻结：风险保证金 5000元");
				return;
			}
			tvText.setText("买卖范围：沪深A股\n使用时间：截至"
					+ getDateAfterDay()
					+ "下午14:54:59\n仓位要求：无\n收益分配：操盘方获得全部利润\n保证金比例：20%\n亏损止损：剩余保证金/实盘初始资金≤7.5%"
					+ "\n\n需支付：账户管理费 490元\n需冻结：风险保证金 10000元");
			break;
		// RuleActivity receives the type under the key "Sp_type", spelled differently from the
		// incoming "Sp_Type" extra.
		case R.id.tv_sp_rule:
			Intent intent2 = new Intent();
			intent2.putExtra("Sp_type", Sp_type);
			intent2.setClass(ApplyMySPActivity.this, RuleActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_apply_sp_apply:
			// The dialog is shown before its window content is set, and it is not cancelable, so
			// only the cancel button or a failure callback closes it.
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setCancelable(false);
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.app_mysp_layout);
			Button button = (Button) window.findViewById(R.id.app_sure);
			Button button2 = (Button) window.findViewById(R.id.app_cancel);
			TextView title = (TextView) window.findViewById(R.id.tv_second_title);
			TextView guanli = (TextView) window.findViewById(R.id.guanli);
			TextView baozheng = (TextView) window.findViewById(R.id.baozhengjin);
			TextView user_jyb_mn = (TextView) window.findViewById(R.id.user_jyb_mn);
			TextView baozhengjin_id = (TextView) window.findViewById(R.id.baozhengjin_id);
			ImageView back = (ImageView) window.findViewById(R.id.iv_second_return);
			LinearLayout mianguanlifei_layout = (LinearLayout) window.findViewById(R.id.mianguanlifei_layout);
			final CheckBox jyb_check = (CheckBox) window.findViewById(R.id.jyb_on_off);
			final CheckBox bz_check = (CheckBox) window.findViewById(R.id.bzj_on_off);

			back.setVisibility(View.INVISIBLE);

			String title_text = "";
			// Each type sets the request flag, the margin and the fee; the fee uses integer
			// division, which is exact for the listed amounts since each is a multiple of 5000,
			// e.g. 30000/5000*9.8 = 58.8.
			switch (Sp_type) {
			case 1:
				SP_TYPE = "t1";
				BZ_MN = Integer.valueOf(mBalance) * 0.1;
				GL_MN = Integer.valueOf(mBalance) / 5000 * 9.8;
				if (mBalance.equals("5000")) {
					// For 5000, removing every "0" leaves "5", shown in thousands.
					title_text = "申请" + mBalance.replace("0", "") + "千T+1实盘";
				} else {
					// Removing "00" pairs turns 10000 into "1" and 100000 into "10", shown in
					// ten-thousands.
					title_text = "申请" + mBalance.replace("00", "") + "万T+1实盘";

				}
				break;
			case 2:
				SP_TYPE = "t9";
				BZ_MN = Integer.valueOf(mBalance) * 0.2;
				GL_MN = Integer.valueOf(mBalance) / 5000 * 49;
				if (mBalance.equals("5000")) {
					title_text = "申请" + mBalance.replace("0", "") + "千T+9实盘";
				} else {
					title_text = "申请" + mBalance.replace("00", "") + "万T+9实盘";

				}
				break;
			case 3:
				SP_TYPE = "mf";
				BZ_MN = Integer.valueOf(mBalance) * 0.1;
				GL_MN = 0.0;
				// Type 3 has no fee, so the section for offsetting it is hidden.
				mianguanlifei_layout.setVisibility(View.GONE);
				if (mBalance.equals("5000")) {
					title_text = "申请" + mBalance.replace("0", "") + "千免管理费实盘";
				} else {
					title_text = "申请" + mBalance.replace("00", "") + "万免管理费实盘";
				}

				break;
			}
			title.setText(title_text);
			// 金额
			final String BZ = fnum.format(BZ_MN);
			final String GL = fnum.format(GL_MN);
			baozheng.setText(BZ + "元");
			guanli.setText(GL + "元");

			// Runs after BZ_MN and GL_MN are set, because the wallet callback caps the credits it
			// shows at those values.
			setUserMessage(user_jyb_mn, baozhengjin_id);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					// Type 3 posts only the balance; the checkboxes and PUSH_SPQ are not read.
					if (Sp_type == 3) {
						map.put("balance", mBalance);
						pushMessage(map, dlg);
					} else {
						map.put("balance", mBalance);
						map.put("flag", SP_TYPE);
						// merge is "1" when the first checkbox is checked, else "0".
						if (jyb_check.isChecked()) {
							map.put("merge", "1");
						} else {
							map.put("merge", "0");
						}
						if (bz_check.isChecked()) {
							// PUSH_SPQ stays null until a wallet fetch succeeds, and in that case
							// jcoupon is left out of the map; otherwise it is sent as a whole
							// number, e.g. "1000.00" becomes "1000".
							if (PUSH_SPQ != null) {
								DecimalFormat fnums = new DecimalFormat("##0");
								double d = Double.valueOf(PUSH_SPQ);
								map.put("jcoupon", fnums.format(d));
							}
						} else {
							map.put("jcoupon", "0");
						}
						pushMessage(map, dlg);
					}
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			break;
		case R.id.iv_second_return:
			finish();
			break;
		}
	}

	/**
	 * Set true by setClean and never reset, so the checkbox listener can enable apply only once an
	 * amount has been chosen.
	 */
	boolean isSelect = false;

	/**
	 * Clears the marks on all four tiles and shows the detail text; callers then mark their own
	 * tile. Enabling apply here covers a box that was checked before the amount was chosen.
	 */
	public void setClean() {
		isSelect = true;
		kongbaiText.setVisibility(View.GONE);
		tvText.setVisibility(View.VISIBLE);
		tvSelect1.setSelected(false);
		tvSelect2.setSelected(false);
		tvSelect3.setSelected(false);
		tvSelect4.setSelected(false);
		ivSelect1.setVisibility(View.INVISIBLE);
		ivSelect2.setVisibility(View.INVISIBLE);
		ivSelect3.setVisibility(View.INVISIBLE);
		ivSelect4.setVisibility(View.INVISIBLE);
		if (cbAgree.isChecked()) {
			tvApply.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Runs on the main thread after the success delay; it switches the main screen's fragment to
	 * MENU_MYSP through the static MainActivity.ac, then starts polling for accounts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((MainActivity) MainActivity.ac).switchMySpFragment(MenuFragment.MENU_MYSP);// 跳转至我的实盘
			getAccounts();
		}
	};

	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };

	private void pushMessage(HashMap<String, String> map, final AlertDialog dlg) {
		// An empty token sends the user to login without posting, and the confirm dialog stays
		// open.
		if (MyApp.auth_token.length() == 0) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(ApplyMySPActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在申请实盘...");
			dialog.show();
			// Type 3 uses AppMGLFSPTask and the others use ApplyTask; both treat a JSON string
			// with status "ok" and a combine_id as success.
			if (Sp_type == 3) {// 免管理费实盘
				new AppMGLFSPTask(map, new BaseTask.Listener() {

					@Override
					public void doSuccess(Object obj) {
						try {
							JSONObject oj = new JSONObject(obj.toString());
							if (oj.optString("status").equals("ok")) {
								Log.e("申请成功obj", obj.toString());
								combine_id = oj.optString("combine_id");
								// The progress dialog stays up for 3000 ms before the message to
								// mHandler starts account polling.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dialog.setMessage("申请成功，正在跳转实盘列表！");
										mHandler.sendEmptyMessage(0);
									}
								}, 3000);
							} else {
								dialog.dismiss();
								Utils.showDig(ApplyMySPActivity.this, "申请实盘失败！");
							}
						} catch (JSONException e) {
							// A response that is not JSON is only logged, leaving the progress
							// dialog shown.
							e.printStackTrace();
						}
					}

					@Override
					public void doFail(Object obj) {
						// Both branches close the confirm and progress dialogs; failures starting
						// with "1115" also get a message dialog in addition to the toast.
						if (obj.toString().startsWith("1115")) {
							Toast.makeText(getApplicationContext(), obj.toString(), Toast.LENGTH_SHORT).show();
							Utils.showDig(ApplyMySPActivity.this, obj.toString());
							dlg.cancel();// 关闭dialog
							dialog.dismiss();
						}else{
							Toast.makeText(ApplyMySPActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
							dlg.cancel();// 关闭dialog
							dialog.dismiss();
						}
					}
				}).post();
			} else {
				new ApplyTask(map, new BaseTask.Listener() {

					@Override
					public void doSuccess(Object obj) {
						try {
							JSONObject oj = new JSONObject(obj.toString());
							if (oj.optString("status").equals("ok")) {
								combine_id = oj.optString("combine_id");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dialog.setMessage("申请成功，正在跳转实盘列表！");
										mHandler.sendEmptyMessage(0);
									}
								}, 3000);
							} else {
								dialog.dismiss();
								Utils.showDig(ApplyMySPActivity.this, "申请实盘失败！");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doFail(Object obj) {
						// Unlike the type 3 path, failures not starting with "1115" keep both
						// dialogs open and show the failure text in the progress dialog.
						if (obj.toString().startsWith("1115")) {
							Utils.showDig(ApplyMySPActivity.this, obj.toString());
							Log.e("msg", obj.toString());
							dlg.cancel();// 关闭dialog
							dialog.dismiss();
						} else {
							dialog.setMessage(obj.toString());
						}
					}
				}).post();
			}

		}
	}

	/*
	 * 设置用户的金元宝和实务券，点击弹出的dialog
	 */
	private void setUserMessage(final  TextView jinyuanbao,final TextView shiwuquan) {
		// Fetches the wallet each time the confirm dialog opens; the callback fills the two views
		// and sets PUSH_SPQ, which the confirm button reads.
		new GetWalletTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {

				WalletBean user = (WalletBean) obj;

				// 金元宝
				String jpay_bz = user.getJpay();
				// 账户
				String jwallet = user.getJwallet();
				double s1 = Double.valueOf(jpay_bz);
				Double.valueOf(jwallet);
				SPQ_BZ = user.getJcoupon();
				double s3 = Double.valueOf(SPQ_BZ);
				// 存储可用实务券，以及可用金元宝金额
				JYB_GL = fnum.format(s1);
				// 比较账户的值，保证不能超过所需金额
				if (s1 <= GL_MN) {
					jinyuanbao.setText("可用金元宝抵管理费：" + JYB_GL + "元");
				} else {
					jinyuanbao.setText("可用金元宝抵管理费：" + fnum.format(GL_MN) + "元");
				}
				// The coupon amount is capped at BZ_MN as well: 2000 against a margin of 1000 sets
				// PUSH_SPQ to "1000.00", while an amount within the margin is kept as the raw
				// string.
				if (s3 <= BZ_MN) {
					shiwuquan.setText("可用实盘券抵保证金：" + SPQ_BZ + "元");
					PUSH_SPQ = SPQ_BZ;
				} else {
					PUSH_SPQ = fnum.format(BZ_MN);
					shiwuquan.setText("可用实盘券抵保证金：" + fnum.format(BZ_MN) + "元");
				}
			}

			@Override
			public void doFail(Object obj) {
				// On failure PUSH_SPQ is left as it was.
				jinyuanbao.setText("获取数据失败");
				shiwuquan.setText("获取数据失败");
			}
		}).get();
	}

	// 根据combine_id获取AccountBean
	private void getAccounts() {
		// Fetches all accounts and looks for the one whose combine id equals combine_id from the
		// apply response.
		new AccountsTask(new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				@SuppressWarnings("unchecked")
				ArrayList<AccountBean> list = (ArrayList<AccountBean>) obj;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getCombineId().equals(combine_id)) {
						// On a match, the progress dialog is dismissed, MySPActivity gets the
						// account with position 1, and ChouseAccountActivity.ac, a static
						// reference, is finished along with this screen.
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("account", list.get(i));
						intent.putExtra("position", 1);
						intent.setClass(ApplyMySPActivity.this, MySPActivity.class);
						startActivity(intent);
						ChouseAccountActivity.ac.finish();
						finish();
						return;
					}
				}
				// No match yet, so the fetch is repeated at once; it keeps repeating until the new
				// account shows up or a fetch fails.
				getAccounts();
			}

			@Override
			public void doFail(Object obj) {
				// A failed fetch stops the polling with a toast, and the progress dialog stays
				// shown.
				Toast.makeText(getApplicationContext(), "获取实盘失败", Toast.LENGTH_SHORT).show();
			}
		}).get();
	}

}
