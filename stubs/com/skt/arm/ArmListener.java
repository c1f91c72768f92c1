/*
 * Stand-in for the result listener of the carrier DRM SDK, a vendor jar that no registry serves.
 * f() is called when the licence check has an answer.
 */
package com.skt.arm;

public interface ArmListener {
	void f();
}
