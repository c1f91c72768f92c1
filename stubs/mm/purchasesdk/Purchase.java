/*
 * Stand-in for the operator purchase SDK, a vendor jar that no registry serves. The operator's
 * servers are not reached, so it answers as for a player who has not paid: init finishes, a query
 * reports the item not bought and an order fails. Only a test's own call to setPaid makes it
 * report bought. Like the SDK's network answers, each result arrives later on the main thread.
 */
package mm.purchasesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	private static final int INIT_FINISHED = 100;
	private static final int BOUGHT = 101;
	private static final int ORDER_PAID = 102;
	private static final int NOT_BOUGHT = 200;
	private static final int ORDER_REFUSED = 201;

	private static Purchase instance;

	private boolean paid;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests only: whether the operator takes the player's payment. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** The app id and key go to the operator's servers, which are not reached here. */
	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Activity activity, OnPurchaseListener listener) {
		post(() -> listener.onInitFinish(INIT_FINISHED));
	}

	public void query(Activity activity, String paycode, OnPurchaseListener listener) {
		int code = paid ? BOUGHT : NOT_BOUGHT;
		HashMap<String, String> details = details(paycode);
		post(() -> listener.onQueryFinish(code, details));
	}

	public void order(Activity activity, String paycode, OnPurchaseListener listener) {
		int code = paid ? ORDER_PAID : ORDER_REFUSED;
		HashMap<String, String> details = details(paycode);
		post(() -> listener.onBillingFinish(code, details));
	}

	public static String getReason(int code) {
		switch (code) {
			case INIT_FINISHED:
				return "init finished";
			case BOUGHT:
				return "bought";
			case ORDER_PAID:
				return "order paid";
			case NOT_BOUGHT:
				return "not bought";
			case ORDER_REFUSED:
				return "order refused";
			default:
				return "code " + code;
		}
	}

	private static HashMap<String, String> details(String paycode) {
		HashMap<String, String> details = new HashMap<>();
		details.put("Paycode", paycode);
		return details;
	}

	private static void post(Runnable result) {
		new Handler(Looper.getMainLooper()).post(result);
	}
}
