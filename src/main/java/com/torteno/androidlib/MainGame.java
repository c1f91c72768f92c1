/*
 * Adapts BaseGame to Android. It reports the default locale's language and a non-desktop platform,
 * opens URLs through a VIEW intent on the stored activity, and passes the Store and License
 * unchanged to BaseGame.
 */
package com.torteno.androidlib;

import android.content.Intent;
import android.net.Uri;

import com.lib.core.base.platform.DefaultPlatformService;
import com.lib.core.base.platform.PlatformExtension;
import com.lib.core.base.platform.PlatformService;
import com.lib.core.commerce.license.License;
import com.lib.core.commerce.market.Store;
import com.torteno.game.BaseGame;

import java.util.Locale;

class MainGame extends BaseGame {
   final MainActivity activity;

   MainGame(final MainActivity anActivity, final Store aMarket, final License analitics) {
      super(aMarket, analitics);
      this.activity = anActivity;
   }

   @Override
   public String getLanguage()
   {
      // This gives the lowercase language code of the default locale, such as "en" for an English
      // locale.
      return Locale.getDefault().getLanguage();
   }

   @Override
   public boolean isDesktop()
   {
      return false;
   }

   @Override
   public PlatformService getPlatformService() {
      // A new DefaultPlatformService is created on every call; no instance is cached.
      return new DefaultPlatformService();
   }

   @Override
   public PlatformExtension getPlatformExtension()
   {
      // Callers get null here, so they must cope with having no platform extension.
      return null;
   }

   @Override
   public void openUrl(final String uriString)
   {
      // Uri.parse does not validate its input; startActivity throws ActivityNotFoundException if
      // no installed app handles the URI.
      final Uri uri = Uri.parse(uriString);
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      this.activity.startActivity(intent);
   }

   @Override
   public void prepare()
   {
   }

   @Override
   public void cleanup()
   {
   }

}
