/*
 * Building SktArmMarket and idling the main looper leaves a "Licence check failed" dialog showing,
 * with a single Exit button, and the market unchecked. Back, menu and search presses are consumed
 * by the dialog, and they neither dismiss it nor finish the activity. Only clicking Exit finishes
 * the activity, and the test sees that only after the looper runs again.
 */
package com.torteno.androidlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SktArmMarketTest {
	@Test
	public void aRefusedLicenceBlocksUntilItsButtonEndsTheApp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SktArmMarket market = new SktArmMarket(activity, "app");
		// The licence answer and its dialog come through the main looper, so the looper is idled
		// before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Licence check failed", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(market.isChecked());

		// Both the down and the up event of each key must be consumed.
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH}) {
			assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		// Idles the looper so that any dismissal or finish posted by the keys would have taken
		// effect before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// The click's effect on the activity is checked only after the looper has been idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
