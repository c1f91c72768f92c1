/*
 * Stand-in for the carrier DRM SDK, a vendor jar that no registry serves. Its licence server is
 * not reached, so every check is refused: nNetState is never 1 and sResMsg says why. Like the
 * SDK's network answer, the result arrives later on the main thread.
 */
package com.skt.arm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ArmManager {
	private static final int REFUSED = 0;

	public int nNetState;
	public String sResMsg;

	private ArmListener listener;

	public ArmManager(Activity activity) {
	}

	/** Sets the listener that hears the check's result. */
	public void a(ArmListener listener) {
		this.listener = listener;
	}

	/** Checks the licence of the given application id. */
	public void a(String appId) {
		new Handler(Looper.getMainLooper()).post(() -> {
			nNetState = REFUSED;
			sResMsg = "The licence server refused application " + appId + ".";
			listener.f();
		});
	}
}
