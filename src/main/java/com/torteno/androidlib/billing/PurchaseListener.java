/*
 * Receives the purchase SDK's results for a ChinaMobileMarket and copies them into the owner's
 * state. onInitFinish posts the init result as a toast and starts a query. onQueryFinish and
 * onBillingFinish set needsPayment (and queried, for queries), build a result line from the
 * returned map and pass the outcome to the pending callback. The callback is then cleared so that
 * ChinaMobileMarket.order can accept a new one. The four download and apply hooks do nothing.
 */
package com.torteno.androidlib.billing;

import android.os.Message;
import android.util.Log;

import com.lib.core.commerce.license.PurchaseCallback;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

class PurchaseListener implements OnPurchaseListener {

   final ChinaMobileMarket owner;
   private final String tag;
   /**
    * ChinaMobileMarket.order sets this, and it is reset to null after each query or billing
    * result, so each callback gets at most one onResult.
    */
   PurchaseCallback callback;

   PurchaseListener(ChinaMobileMarket anOwner) {
      this.owner = anOwner;
      tag = "IAPListener";
   }

   @Override
   public void onAfterApply() {

   }

   @Override
   public void onAfterDownload() {

   }

   @Override
   public void onBeforeApply() {

   }

   @Override
   public void onBeforeDownload() {

   }

   @Override
   public void onInitFinish(final int code) {
      Log.d(tag, "Init finish, status code = " + code);
      String result = "初始化结果：" + Purchase.getReason(code);
      // 10000 is the only message code that ToastHandler displays; the message's obj holds the
      // text to show.
      Message msg = owner.toastHandler.obtainMessage(10000);
      msg.obj = result;
      msg.sendToTarget();
      // The query starts only after init finishes, so isChecked stays false until this query
      // reports back.
      owner.queryPurchase();
   }

   @Override
   public void onQueryFinish(final int code, final HashMap arg1) {
      Log.d(tag, "license finish, status code = " + code);
      owner.toastHandler.obtainMessage(10002);
      String result = "查询成功,该商品已购买";
      // Only code 101 counts as purchased. Every other code leaves needsPayment true, marks the
      // check as done and reports false.
      if (code != 101) {
         // 用户未定购
         result = "查询结果：" + Purchase.getReason(code);
         owner.needsPayment = true;
         owner.queried = true;
         if (callback != null) {
            callback.onResult(false);
            callback = null;
         }
         Log.d(tag, "onQueryFinish: FAILURE (not purchased)");
      } else {
         // Each map value is appended only when it is not blank; a null or whitespace-only value
         // is skipped.
         String leftDay = (String) arg1.get("LeftDay");
         if (leftDay != null && leftDay.trim().length() != 0) {
            result = result + ",剩余时间 ： " + leftDay;
         }
         String orderID = (String) arg1.get("OrderId");
         if (orderID != null && orderID.trim().length() != 0) {
            result = result + ",OrderID ： " + orderID;
         }

         String paycode = (String) arg1.get("Paycode");
         if (paycode != null && paycode.trim().length() != 0) {
            result = result + ",Paycode:" + paycode;
         }
         owner.needsPayment = false;
         owner.queried = true;
         if (callback != null) {
            callback.onResult(true);
            callback = null;
         }
         Log.d(tag, "onQueryFinish: SUCCESS (purchased)");
      }
      // The result text only goes to standard output; it is not shown as a toast.
      System.out.println(result);
   }

   @Override
   public void onBillingFinish(final int code, final HashMap arg1) {

      Log.d(tag, "billing finish, status code = " + code);
      String result = "订购结果：订购成功";
      owner.toastHandler.obtainMessage(10001);
      // Codes 102 and 104 both count as a successful order, which lifts the restriction.
      if (code == 102 || code == 104) {
         //成功
         owner.needsPayment = false;
         // The map may be null on this path, and then the extra details are skipped.
         if (arg1 != null) {
            String leftDay = (String) arg1.get("LeftDay");
            if (leftDay != null && leftDay.trim().length() != 0) {
               result = result + ",剩余时间 ： " + leftDay;
            }

            String orderID = (String) arg1.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
               result = result + ",OrderID ： " + orderID;
            }

            String paycode = (String) arg1.get("Paycode");
            if (paycode != null && paycode.trim().length() != 0) {
               result = result + ",Paycode:" + paycode;
            }

            String tradeID = (String) arg1.get("TradeID");
            if (tradeID != null && tradeID.trim().length() != 0) {
               result = result + ",tradeID:" + tradeID;
            }
         }
         if (callback != null) {
            callback.onResult(true);
            callback = null;
         }
         Log.d(tag, "onBillingFinish: SUCCESS (purchased)");

      } else {
         // 用户未定购
         result = "订购结果：" + Purchase.getReason(code);
         // A failed order reports false but leaves needsPayment and queried as they were.
         if (callback != null) {
            callback.onResult(false);
            callback = null;
         }
         Log.d(tag, "onBillingFinish: FAILURE (not purchased)");
      }
      System.out.println(result);
   }
}
