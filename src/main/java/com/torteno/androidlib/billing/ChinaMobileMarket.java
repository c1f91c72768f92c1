/*
 * A License backed by the mm.purchasesdk Purchase instance. The constructor sets the app info and
 * starts init with a PurchaseListener, whose init callback runs queryPurchase. Query and billing
 * results then update queried and needsPayment, and order runs the SDK order on the UI thread
 * through OrderRunnable. Until the first query reports back, isChecked is false and the product
 * counts as restricted and purchasable.
 */
package com.torteno.androidlib.billing;

import android.app.Activity;

import com.lib.core.commerce.license.License;
import com.lib.core.commerce.license.PurchaseCallback;

import mm.purchasesdk.Purchase;

public class ChinaMobileMarket implements License {
   PurchaseListener listener;
   Purchase purchase;
   ToastHandler toastHandler;

   boolean queried = false;
   /**
    * needsPayment starts true and only the listener clears it, once a purchase is confirmed.
    */
   boolean needsPayment = true;
   Activity activity;

   String productId;

   public ChinaMobileMarket(Activity activity, String appId, String appkey, String productId) {
      this.activity = activity;
      this.productId = productId;
      toastHandler = new ToastHandler(activity);
      listener = new PurchaseListener(this);
      purchase = Purchase.getInstance();
      try {
         purchase.setAppInfo(appId, appkey);
      } catch (Exception e) {
         e.printStackTrace();
      }
      try {
         purchase.init(activity, listener);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public String getName() {
      return "ChinaMobileSDK";
   }

   @Override
   public boolean isChecked() {
      return queried;
   }

   @Override
   public boolean isRestricted() {
      return needsPayment;
   }

   @Override
   public boolean isPurchasable() {
      return needsPayment;
   }

   @Override
   public void dispose() {
   }

   final void queryPurchase() {
      try {
         purchase.query(activity, productId, listener);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void order(final PurchaseCallback aCallback) {
      // Only one order may be pending at a time: the listener clears the callback when a result
      // arrives, and a second order before that throws.
      if (listener.callback != null) {
         throw new RuntimeException("exeOrder already in progress!");
      }
      listener.callback = aCallback;
      activity.runOnUiThread(new OrderRunnable(this));
   }
}
