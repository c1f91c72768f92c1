/*
 * A Handler that turns messages with code 10000 into toasts on the activity, putting a fixed
 * prefix before the text; other message codes are ignored. Its no-argument constructor binds it to
 * the Looper of the thread that creates it.
 */
package com.torteno.androidlib.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

@SuppressLint("HandlerLeak")
class ToastHandler extends Handler {
   private Activity activity;

   public ToastHandler(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
         case 10000:{
            showToast((String) msg.obj);
            break;
         }
      }
   }

   private void showToast(String text) {
      Toast.makeText(activity, "初始化：" + text, 1).show();
   }
}
