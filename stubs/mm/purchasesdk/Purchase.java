/*
 * Stand-in for the carrier billing service (not rebuilt; see README). It never charges anyone:
 * every order answers unpaid, unless a test's own call to setPaidForTest makes it answer paid.
 */
package mm.purchasesdk;

import android.content.Context;

public final class Purchase {
	/** Success codes the game accepts are 102, 104 and 1001; this stand-in answers with these. */
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_FAILED = 401;

	private static Purchase instance;
	private boolean paid;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	/** Answers the order at once: unpaid unless a test asked for paid. */
	public void order(Context context, String payCode, OnPurchaseListener listener) {
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_FAILED, null);
	}

	/** For tests only: makes the following orders answer paid (or unpaid again). */
	public void setPaidForTest(boolean paid) {
		this.paid = paid;
	}

	public static String getReason(int code) {
		return code == ORDER_FAILED ? "not paid" : "code " + code;
	}
}
