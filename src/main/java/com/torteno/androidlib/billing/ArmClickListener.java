/*
 * Button handler for SktArmMarket's error dialog: a click finishes the owner's activity, which
 * closes the game.
 */
package com.torteno.androidlib.billing;

import android.content.DialogInterface;

class ArmClickListener implements DialogInterface.OnClickListener {
   final SktArmMarket owner;

   ArmClickListener(SktArmMarket anOwner) {
      this.owner = anOwner;
   }

   @Override
   public void onClick(final DialogInterface arg0, final int arg1) {
      owner.activity.finish();
   }
}
