/*
 * Runs the jpay history screen with type set to 1 before onCreate, so it lists jcoupon logs.
 */
package com.weldera.jincaopan.ui.activity;

/**
 * 实盘券(jcoupon)明细
 */
public class JpayYeListActivity extends JpayListActivity {

	public JpayYeListActivity() {
		type = 1;
	}
}
