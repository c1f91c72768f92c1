/*
 * Tests ChinaMobileMarket against mm.purchasesdk.Purchase, whose paid flag a test sets before or
 * after the market's first query. The market answers on the main looper, so nothing is checked
 * until answer() idles it. A check shows a toast and sets restricted and purchasable from the paid
 * flag. order() queues one pending purchase whose result reaches the callback after idling.
 * results records, in order, every boolean the callback receives.
 */
package com.torteno.androidlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lib.core.commerce.license.PurchaseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChinaMobileMarketTest {
	/**
	 * One entry per answered order, so a duplicate or missing answer changes the list's size.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();
	private final PurchaseCallback callback = new PurchaseCallback() {
		@Override
		public void onResult(boolean paid) {
			results.add(paid);
		}
	};

	private static ChinaMobileMarket market() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each call builds a new activity and a new market, whose construction starts the query.
		return new ChinaMobileMarket(activity, "app", "key", "item");
	}

	private static void answer() {
		// Runs everything posted to the main looper, which delivers the queued query or order
		// answers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unpay() {
		// Resets the flag after every test, so one test's purchase never leaves the next one
		// starting paid.
		Purchase.getInstance().setPaid(false);
	}

	@Test
	public void initQueriesAndAnOrderComesBackUnpaid() {
		ChinaMobileMarket market = market();
		// The query has not been answered yet, because the looper has not run.
		assertFalse(market.isChecked());
		answer();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(market.isChecked());
		assertTrue(market.isRestricted());
		assertTrue(market.isPurchasable());

		market.order(callback);
		// A second order while one is pending must throw a RuntimeException.
		try {
			market.order(callback);
			fail("a second order while one is pending");
		} catch (RuntimeException expected) {
		}
		answer();
		// There is only one false because the rejected second order never reached the callback.
		assertEquals(List.of(false), results);
		assertTrue(market.isRestricted());
	}

	@Test
	public void aBoughtItemIsNotRestricted() {
		// Set before construction, so the first query already finds the item bought.
		Purchase.getInstance().setPaid(true);
		ChinaMobileMarket market = market();
		answer();
		assertTrue(market.isChecked());
		assertFalse(market.isRestricted());
		assertFalse(market.isPurchasable());
	}

	@Test
	public void aPaidOrderLiftsTheRestriction() {
		ChinaMobileMarket market = market();
		answer();
		// Set after the check, so only the order sees the item as paid.
		Purchase.getInstance().setPaid(true);
		market.order(callback);
		answer();
		assertEquals(List.of(true), results);
		assertFalse(market.isRestricted());
	}

	@Test
	public void aQueryAnswersThePendingOrder() {
		ChinaMobileMarket market = market();
		// Calls the listener directly without the looper. With a pending callback and finish code
		// 101, the first call answers the order with true and lifts the restriction. The second
		// call adds nothing to results.
		market.listener.callback = callback;
		market.listener.onQueryFinish(101, new HashMap<String, String>());
		market.listener.onQueryFinish(101, new HashMap<String, String>());
		assertEquals(List.of(true), results);
		assertFalse(market.isRestricted());
	}
}
