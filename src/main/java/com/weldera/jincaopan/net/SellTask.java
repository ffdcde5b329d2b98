package com.weldera.jincaopan.net;

/**
 * 卖出委托
 * <p>method: jin.accounts.sell (sent with post()); params, signature and answer as BuyTask's.</p>
 * <p>The constructor takes the log id before the combine id, the reverse of BuyTask.</p>
 */
public class SellTask extends BuyTask {

	public SellTask(String type, String log_id, String combineId, String code,
			String reprice, String amount, Listener listener) {
		// combineId and log_id are swapped back into BuyTask's order.
		super(type, combineId, log_id, code, reprice, amount, listener);
	}

	@Override
	String getMethod() {
		return "jin.accounts.sell";
	}
}
