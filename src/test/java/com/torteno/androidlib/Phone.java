package com.torteno.androidlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.torteno.ui.GdxTestHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A phone for the app: runs a test class under Robolectric with the app's package installed, and
 * drives the GL surface, frames, touches and keys as the device would. The app's manifest and
 * resource APK are those the build made; a test's {@code @Config(manifest = "lite.apk")} installs
 * another package the build made instead ("lite.apk": the lite edition, "other.apk": a package
 * the app doesn't know).
 */
public class Phone extends RobolectricTestRunner {
	/** The certificate subject of the platform's debug key. */
	public static final String DEBUG = "CN=Android Debug,O=Android,C=US";

	public Phone(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		ManifestFactory app = super.getManifestFactory(config);
		return c -> {
			ManifestIdentifier id = app.identify(c);
			if(!c.manifest().endsWith(".apk")) {
				return id;
			}
			ManifestIdentifier own = app.identify(new Config.Builder(c).setManifest(Config.DEFAULT_MANIFEST_NAME).build());
			return new ManifestIdentifier(own.getPackageName(), own.getManifestFile(), null, null, Collections.emptyList(), id.getManifestFile());
		};
	}

	/**
	 * Installs the app as a phone has it: signed by a key whose certificate has the given subject,
	 * and with its APK, the resource APK with a classes.dex entry added, at sourceDir. Without
	 * dex, sourceDir stays the resource APK, which has no classes.dex.
	 */
	public static void install(String subject, boolean dex) throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name);
		info.signatures = new Signature[] { new Signature(certificate(subject)) };
		if(dex) {
			File apk = File.createTempFile("installed", ".apk");
			apk.deleteOnExit();
			try (ZipFile resources = new ZipFile(info.applicationInfo.sourceDir); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
				for(Enumeration<? extends ZipEntry> entries = resources.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					out.putNextEntry(new ZipEntry(entry.getName()));
					try (InputStream in = resources.getInputStream(entry)) {
						in.transferTo(out);
					}
				}
				// The app reads only the entry's time, as its build time.
				out.putNextEntry(new ZipEntry("classes.dex"));
			}
			info.applicationInfo.sourceDir = apk.getPath();
		}
	}

	/**
	 * A self-signed certificate, DER encoded, made by the JDK's keytool.
	 */
	private static byte[] certificate(String subject) throws Exception {
		File dir = Files.createTempDirectory("key").toFile();
		File store = new File(dir, "key.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "password", "-alias", "key", "-keyalg", "EC", "-dname", subject).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes());
		if(keytool.waitFor() != 0) {
			throw new IllegalStateException(output);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "password".toCharArray());
		}
		store.delete();
		dir.delete();
		return keys.getCertificate("key").getEncoded();
	}

	/**
	 * Launches MainActivity and, once it has handed the game to libGDX, creates the GL surface at
	 * the given size: libGDX creates the game and lays out its first screen. The GL is the GL20
	 * stand-in; the media player plays any file as a second of sound.
	 */
	public static MainActivity start(int width, int height) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if(Gdx.app == activity) {
			AndroidGraphics graphics = (AndroidGraphics)Gdx.graphics;
			GL10 gl10 = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
			graphics.onSurfaceCreated(gl10, null);
			Gdx.gl = Gdx.gl20 = GdxTestHost.gl();
			graphics.onSurfaceChanged(gl10, width, height);
		}
		return activity;
	}

	/**
	 * Draws n frames.
	 */
	public static void frames(int n) {
		for(int i = 0; i < n; i++) {
			((AndroidGraphics)Gdx.graphics).onDrawFrame(null);
		}
	}

	/**
	 * A finger put down at (x, y) and lifted a few frames later.
	 */
	public static void tap(int x, int y) {
		View view = ((AndroidGraphics)Gdx.graphics).getView();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(3);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		frames(3);
	}

	/**
	 * A finger put down at (x1, y1), moved to (x2, y2) over a few frames and lifted there.
	 */
	public static void drag(int x1, int y1, int x2, int y2) {
		View view = ((AndroidGraphics)Gdx.graphics).getView();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		frames(2);
		for(int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4, 0));
			frames(1);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		frames(3);
	}

	/**
	 * A key pressed and released, like KeyEvent.KEYCODE_BACK.
	 */
	public static void key(int code) {
		View view = ((AndroidGraphics)Gdx.graphics).getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}
}
