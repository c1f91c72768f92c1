/*
 * Stand-in for the result listener of the operator purchase SDK, a vendor jar that no registry
 * serves.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap details);

	void onBillingFinish(int code, HashMap details);
}
