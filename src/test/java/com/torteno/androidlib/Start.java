package com.torteno.androidlib;

import android.view.KeyEvent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command of the README: starts the app on a phone at 800 x 480, debug-signed as a
 * developer's phone has it, the full edition and then the lite one, and prints the log, where the
 * game tells the screens it enters. The system property script plays touches and keys, steps
 * separated by ";": "tap X Y", "drag X1 Y1 X2 Y2", "key NAME" (as KEYCODE_NAME, like BACK) and
 * "frames N".
 */
@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Start {
	@Test
	public void full() throws Exception {
		run();
	}

	@Test
	@Config(manifest = "lite.apk")
	public void lite() throws Exception {
		run();
	}

	private static void run() throws Exception {
		ShadowLog.stream = System.out;
		System.out.println("== " + RuntimeEnvironment.getApplication().getPackageName());
		Phone.install(Phone.DEBUG, true);
		Phone.start(800, 480);
		Phone.frames(2);
		for(String step : System.getProperty("script", "").split(";")) {
			String[] words = step.trim().split("\\s+");
			if(!words[0].isEmpty()) {
				System.out.println("> " + step.trim());
			}
			switch(words[0]) {
			case "tap":
				Phone.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "drag":
				Phone.drag(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				break;
			case "key":
				Phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
				break;
			case "frames":
				Phone.frames(Integer.parseInt(words[1]));
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("No step " + step);
			}
		}
	}
}
