/*
 * Holds string resource ids that SktArmMarket passes to Activity.getString. Each value must equal
 * the id the app's resources assign, or getString returns different text or throws
 * Resources.NotFoundException.
 */
package com.torteno.androidlib;

/** Strings */
public final class StringIds {

   public static int app_name = 0x7f030002;

   public static int billing = 0x7f030003;

   public static int billingNext = 0x7f03000e;

   public static int billingNextText = 0x7f03000d;

   public static int billingNextintro = 0x7f03000f;

   public static int billingText = 0x7f030006;

   public static int billingintro = 0x7f030009;

   public static int clean = 0x7f03000c;

   /**
    * These two ids supply the title and button text of the dialog that SktArmMarket shows when its
    * check fails.
    */
   public static int drm_err_button = 0x7f030001;

   public static int drm_err_title = 0x7f030000;

   public static int query = 0x7f030004;

   public static int queryText = 0x7f030008;

   public static int queryintro = 0x7f03000b;

   public static int unsub = 0x7f030005;

   public static int unsubText = 0x7f030007;

   public static int unsubintro = 0x7f03000a;
}
