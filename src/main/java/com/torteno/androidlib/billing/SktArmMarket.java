/*
 * A License that runs an ArmManager check when it is constructed and never sells anything:
 * isRestricted and isPurchasable are always false, order always throws, and isChecked reports
 * netOk. f reads armManager.nNetState. A value of 1 sets netOk; any other value shows a
 * non-cancelable error dialog with sResMsg. That dialog's button finishes the activity, and its
 * key listener blocks the menu, search and back keys.
 */
package com.torteno.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lib.core.commerce.license.License;
import com.lib.core.commerce.license.PurchaseCallback;
import com.torteno.androidlib.StringIds;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

public class SktArmMarket implements License, ArmListener {
   private ArmManager armManager;
   Activity activity;
   private String productCode;
   /**
    * netOk starts false and only f sets it, so isChecked stays false until a state of 1 is seen.
    */
   private boolean netOk;

   public SktArmMarket(Activity activity, String productCode) {
      this.activity = activity;
      this.productCode = productCode;
      this.netOk = false;
      initArm();
   }

   private void initArm() {
      // An exception here is printed and swallowed, which leaves netOk false.
      try {
         this.armManager = new ArmManager(activity);
         this.armManager.a(this);
         this.armManager.a(productCode);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void f() {
      Log.d("SKTArm", "############ onArmResult[" + this.armManager.nNetState + "]  ############");
      switch (this.armManager.nNetState) {
         case 1:
            this.netOk = true;
            break;
         default:

            showErrorDialog(this.armManager.sResMsg);

            break;
      }
   }

   private void showErrorDialog(String strMessage) {

      // setCancelable(false) stops the back key and outside touches from dismissing the dialog.
      new AlertDialog.Builder(this.activity).setTitle(
            activity.getString(StringIds.drm_err_title)).setMessage(strMessage)
            .setCancelable(false).setPositiveButton(
            activity.getString(StringIds.drm_err_button),
            new ArmClickListener(this)).setOnKeyListener(
            new ArmKeyListener(this)).show();
   }

   @Override
   public String getName() {
      return "SKTArm";
   }

   @Override
   public boolean isChecked() {
      return this.netOk;
   }

   @Override
   public boolean isRestricted() {
      return false;
   }

   @Override
   public boolean isPurchasable() {
      return false;
   }

   @Override
   public void dispose() {
   }

   @Override
   public void order(final PurchaseCallback aCallback) {
      throw new RuntimeException("N/A!");
   }
}
