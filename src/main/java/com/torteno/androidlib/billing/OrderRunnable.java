/*
 * Runs the SDK order call for its ChinaMobileMarket, which posts it to the UI thread; an exception
 * is printed rather than thrown.
 */
package com.torteno.androidlib.billing;

class OrderRunnable implements Runnable {
   final ChinaMobileMarket owner;

   OrderRunnable(ChinaMobileMarket anOwner) {
      this.owner = anOwner;
   }

   @Override
   public void run() {
      try {
         owner.purchase.order(owner.activity, owner.productId, owner.listener);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
