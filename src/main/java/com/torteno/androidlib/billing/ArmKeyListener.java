/*
 * Key handler for SktArmMarket's error dialog. It consumes the menu, search and back keys so they
 * cannot dismiss the dialog, which leaves the dialog's single button as the only way out.
 */
package com.torteno.androidlib.billing;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ArmKeyListener implements DialogInterface.OnKeyListener {
   final SktArmMarket owner;

   ArmKeyListener(SktArmMarket anOwner) {
      this.owner = anOwner;
   }

   @Override
   public boolean onKey(final DialogInterface arg0, final int keyCode,
                        final KeyEvent arg2) {
      // swallow menu, search and back keys
      if (keyCode == KeyEvent.KEYCODE_MENU ||
            keyCode == KeyEvent.KEYCODE_SEARCH ||
            keyCode == KeyEvent.KEYCODE_BACK) {
         return true;
      }

      return false;
   }
}
