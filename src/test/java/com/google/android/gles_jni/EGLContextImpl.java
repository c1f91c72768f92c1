package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in for the platform's EGL context, which is native code built for the device. It
 * comes before Robolectric's Android jar on the test class path: Robolectric instruments neither
 * javax.* nor the classes javax.* loads, so no shadow reaches this class.
 */
public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
