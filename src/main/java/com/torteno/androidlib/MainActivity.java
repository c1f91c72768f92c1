/*
 * Starts the game activity. onCreate reads the installed package's version, package name, dex
 * build time and signing certificate, and passes them to Assets.init. It then sets the user.name
 * system property, picks a Store from the build name and a License from the lite flag and store
 * name, and hands both to MainGame before initializing the libGDX application. Any failure while
 * reading package data is logged and onCreate returns early, so the game is never initialized.
 * Assets.init has to run before the Store and License are built, because several of them take keys
 * from Assets.
 */
package com.torteno.androidlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lib.core.base.log.Logger;
import com.lib.core.base.util.Timestamp;
import com.app.util.Version;
import com.lib.core.commerce.license.DefaultLicense;
import com.lib.core.commerce.license.License;
import com.lib.core.commerce.license.ReviewLicense;
import com.lib.core.commerce.market.AmazonStore;
import com.lib.core.commerce.market.AndroidPitStore;
import com.lib.core.commerce.market.AppiaStore;
import com.lib.core.commerce.market.ChinaMobileStore;
import com.lib.core.commerce.market.DarkGameStore;
import com.lib.core.commerce.market.DesuraStore;
import com.lib.core.commerce.market.GamersGateStore;
import com.lib.core.commerce.market.GooglePlayStore;
import com.lib.core.commerce.market.ImmanitasStore;
import com.lib.core.commerce.market.JoyMoaStore;
import com.lib.core.commerce.market.PlayAndroidStore;
import com.lib.core.commerce.market.ReviewStore;
import com.lib.core.commerce.market.SnappCloudStore;
import com.lib.core.commerce.market.SpoiledMilkStore;
import com.lib.core.commerce.market.Store;
import com.torteno.androidlib.billing.ChinaMobileMarket;
import com.torteno.androidlib.billing.SktArmMarket;
import com.torteno.game.core.Assets;
import com.torteno.game.core.DebugFlags;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.security.auth.x500.X500Principal;

public class MainActivity extends AndroidApplication {

   /** Called when the activity is first created. */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // Android requires the superclass onCreate to run, and it has to come before any of the
      // configuration work below.
      super.onCreate(savedInstanceState);

      Version theVersion;
      String theGame;
      String theBuild;
      boolean isLite;
      Timestamp theBuildTime;
      boolean isDebug;
      try {
         // GET_SIGNATURES is requested so that packageInfo.signatures is filled in for the
         // debug-certificate check further down.
         final PackageInfo packageInfo =
               getPackageManager().getPackageInfo(getPackageName(),
                     PackageManager.GET_SIGNATURES);
         final String versionStr = packageInfo.versionName;
         theVersion = new Version(versionStr);

         final String packageName = getPackageName();
         // The package prefix picks the game id passed to Assets.init; an unrecognised package
         // logs an error and returns before initialize, so nothing starts.
         if (packageName.startsWith("com.tropicalstormfront")) {
            theGame = "tsf";
         } else if (packageName.startsWith("com.desertstormfront")) {
            theGame = "dsf";
         } else {
            Logger.error("Cannot determine application config for package: " +
                  packageName);
            return;
         }
         // theBuild decides the Store branch below; with this value the GooglePlayStore branch is
         // taken.
         theBuild = "GooglePlay";
         // A package name ending in ".lite" sets isLite, which later forces a DefaultLicense
         // whatever the store is.
         isLite = packageName.endsWith(".lite");

         final ApplicationInfo appInfo =
               getPackageManager().getApplicationInfo(getPackageName(), 0);
         // The build time is the modification time of the classes.dex entry inside the installed
         // APK at sourceDir; a missing entry leaves ze null, and the resulting exception lands in
         // the catch below.
         final ZipFile zf = new ZipFile(appInfo.sourceDir);
         final ZipEntry ze = zf.getEntry("classes.dex");
         theBuildTime = new Timestamp(ze.getTime());
         zf.close();

         // The first signing certificate is parsed as X.509 and its subject is compared with this
         // fixed debug subject; equal principals set isDebug.
         final X500Principal debugX500Principal =
               new X500Principal("CN=Android Debug,O=Android,C=US");
         final Signature signature = packageInfo.signatures[0];
         final byte[] signatureBytes = signature.toByteArray();
         final CertificateFactory cf = CertificateFactory.getInstance("X.509");
         final InputStream input = new ByteArrayInputStream(signatureBytes);
         final X509Certificate cert =
               (X509Certificate) cf.generateCertificate(input);
         final X500Principal appX500Principal = cert.getSubjectX500Principal();

         // X500Principal.equals compares canonical names, so differences in spacing or letter case
         // within the subject still count as a match.
         isDebug = appX500Principal.equals(debugX500Principal);
      } catch (final Exception e) {
         Logger.error("Cannot determine application configuration." + e);
         e.printStackTrace();
         return;
      }
      // The debug flags are switched off whatever isDebug is; isDebug only reaches Assets.init.
      DebugFlags.setEnabled(false);
      Assets.init(theGame, theVersion, theBuildTime, isDebug, isLite);

      String userName = "unknown";
      final AccountManager manager = AccountManager.get(this);
      final Account[] accounts = manager.getAccountsByType("com.google");
      if (accounts.length > 0) {
         userName = accounts[0].name;
         final int atPos = userName.indexOf('@');
         if (atPos > 0) {
            userName = userName.substring(0, atPos);
         }
      }
      // The system property is set for the whole process, after Assets.init has already run.
      System.setProperty("user.name", userName);

      Store market;
      // A null build or "Review" gives a ReviewStore, and ChinaMobile also sets
      // Assets.chinaMobile. An unmatched build name throws, which crashes onCreate.
      if (theBuild == null || theBuild.equals("Review")) {
         market = new ReviewStore();

      } else if (theBuild.equals("GooglePlay")) {
         market = new GooglePlayStore(Assets.getMarketKey());

      } else if (theBuild.equals("JoyMoa")) {
         market = new JoyMoaStore();

      } else if (theBuild.equals("Amazon")) {
         market = new AmazonStore(Assets.getStoreKey());

      } else if (theBuild.equals("SnappCloud")) {
         market = new SnappCloudStore("INSERT_CAMPAIGN_KEY_HERE");

      } else if (theBuild.equals("AndroidPit")) {
         market = new AndroidPitStore(Assets.getStoreKey());

      } else if (theBuild.equals("PlayAndroid")) {
         market = new PlayAndroidStore(Assets.getMarketKey());

      } else if (theBuild.equals("Desura")) {
         market = new DesuraStore(Assets.getMarketKey());

      } else if (theBuild.equals("Immanitas")) {
         market = new ImmanitasStore();

      } else if (theBuild.equals("DarkGame")) {
         market = new DarkGameStore();

      } else if (theBuild.equals("GamersGate")) {
         market = new GamersGateStore();

      } else if (theBuild.equals("ChinaMobile")) {
         market = new ChinaMobileStore();
         Assets.chinaMobile = true;

      } else if (theBuild.equals("Appia")) {
         market = new AppiaStore();

      } else if (theBuild.equals("SpoiledMilk")) {
         market = new SpoiledMilkStore();

      } else {
         throw new RuntimeException("Error: no market defined");
      }
      // isLite is tested first, so lite builds always get a DefaultLicense; otherwise the choice
      // follows market.getName(), and any name not listed also falls back to DefaultLicense.
      License analitics;
      if (isLite) {
         analitics = new DefaultLicense();
      } else if (market.getName().equals("Review")) {
         analitics = new ReviewLicense(Assets.getReviewKey(), 90);
      } else if (market.getName().equals("GooglePlay")) {
         analitics = new DefaultLicense();
      } else if (market.getName().equals("JoyMoa")) {
         // SktArmMarket starts its check and ChinaMobileMarket initializes its purchase SDK inside
         // their constructors, so both begin work before the game starts.
         analitics = new SktArmMarket(this, "YOUR_ARM_APP_ID");
      } else if (market.getName().equals("ChinaMobile")) {
         analitics = new ChinaMobileMarket(this,
               "00000000000",
               "00000000000",
               "00000000000");
      } else {
         analitics = new DefaultLicense();
      }
      // MainGame keeps this activity so that it can start intents from openUrl.
      final MainGame game = new MainGame(this, market, analitics);
      final AndroidApplicationConfiguration cfg =
            new AndroidApplicationConfiguration();
      cfg.useCompass = false;
      // The wakelock keeps the screen on while the game runs.
      cfg.useWakelock = true;
      // initialize hands the game to the libGDX backend, so every object it depends on must be
      // ready by this point.
      initialize(game, cfg);
   }
}
