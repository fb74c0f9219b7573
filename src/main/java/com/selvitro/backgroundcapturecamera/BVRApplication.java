/*
 * Runs app-wide setup: it installs multidex, wraps the default crash handler so a few known
 * exception kinds are dropped, and manages an app-open ad shown when the process comes to the
 * foreground. onCreate decides whether ads run at all. Ads are off when either stored flag
 * "Is_ExSUB" or "Is_ExPrime" is set, or within 24 hours of the first recorded start. Otherwise
 * onCreate initializes Mobile Ads, registers this object as a process lifecycle observer and
 * creates the AppOpenAdManager. onActivityStarted records the current activity, and
 * onMoveToForeground hands it to the manager, which loads, caches, shows and reloads the ad.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import java.util.Date;
import java.util.concurrent.TimeoutException;

public class BVRApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
 public static Context context;

 public Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
 /**
  * Becomes the process default in onCreate. Three cases return without being passed on: an
  * exception class whose simple name is CannotDeliverBroadcastException, a TimeoutException on the
  * FinalizerWatchdogDaemon thread, and any message starting with "Illegal class access". Every
  * other exception goes to the previous default handler.
  */
 public final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

  @Override
  public final void uncaughtException(@NonNull Thread thread,
                                      @NonNull Throwable exception) {
   Log.e("TestApplication", "Uncaught exception is: ", exception);
   // The class is matched by simple name only, so a class of that name in any package is ignored.
   if (exception.getClass().getSimpleName().equals("CannotDeliverBroadcastException")) {
    Log.e("BccTAG", "ignore it - Pixel Android 13 error reported as bug");
    return;
   }

   if (thread.getName().equals("FinalizerWatchdogDaemon") && exception instanceof TimeoutException) {
    return;
   }

   if (exception != null && exception.getMessage() != null && exception.getMessage().startsWith("Illegal class access")) {
    Log.e("BccTAG", "thread.getName():" + thread.getName() + " ex: " + exception.toString() + " msg: " + exception.getMessage());
    return;
   }

   // Forwards to whatever handler was the default when onCreate ran, saved before this one
   // replaced it.
   defaultUncaughtExceptionHandler.uncaughtException(thread, exception);
  }
 };

 @Override
 public final void attachBaseContext(Context base) {
  super.attachBaseContext(base);
  // Runs after super.attachBaseContext so the base context exists when multidex loads its extra
  // dex files.
  MultiDex.install(this);
 }

 public AppOpenAdManager appOpenAdManager;
 public Activity currentActivity;

 /**
  * Starts true; onCreate clears it for flagged users and during the first day. It gates both
  * recording currentActivity and showing the ad.
  */
 public boolean showOpenAds=true;

 @Override
 public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
 }
 @Override
 public final void onActivityStarted(Activity activity) {
  try {
   // Skipped while an ad is showing, so the activity captured before the ad stays the current one.
   if (showOpenAds && appOpenAdManager != null && !appOpenAdManager.isShowingAd) {
    currentActivity = activity;
   }
  } catch (Exception ex) {
   Log.e("BccTAG", ex.toString());
  }
 }
 @Override
 public final void onActivityResumed(Activity activity) {
 }
 @Override
 public final void onActivityPaused(Activity activity) {
 }
 @Override
 public final void onActivityStopped(Activity activity) {
 }
 @Override
 public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
 }
 @Override
 public final void onActivityDestroyed(Activity activity) {
 }

 @Override
 public final void onCreate() {
  super.onCreate();
  context = getApplicationContext();

  // Must be read before setDefaultUncaughtExceptionHandler, or handler would forward to itself.
  defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
  Thread.setDefaultUncaughtExceptionHandler(handler);
  registerActivityLifecycleCallbacks(this);

  Objects.toString(MobileAds.getVersion());

  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
  boolean exSub = settings.getBoolean("Is_ExSUB", false);
  boolean exPrime = settings.getBoolean("Is_ExPrime", false);
  if (!exPrime && !exSub) {

   // A stored 0 means no first start has been recorded yet. The first start writes the current
   // elapsedRealtime value, which restarts at reboot: a time before it means a reboot came since.
   long firstActivationTime=settings.getLong("FirstActivationOpenAds",0);
   if (firstActivationTime==0) {
    firstActivationTime = SystemClock.elapsedRealtime();
    settings.edit().putLong("FirstActivationOpenAds", firstActivationTime).commit();
   }
   long sinceFirstActivation = SystemClock.elapsedRealtime()-firstActivationTime;
   // Example: two hours after the first start the difference is 7,200,000 ms, below 86,400,000, so
   // ads stay off. A negative difference (a reboot since the first start) falls to the else branch
   // and turns ads on.
   if (sinceFirstActivation >= 0 && sinceFirstActivation<24*60*60*1000) {
    showOpenAds = false;
   }
   else  {
    MobileAds.initialize(this, initializationStatus -> {
    });
    // Only this branch registers the observer, so onMoveToForeground never fires when ads are off.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    appOpenAdManager = new AppOpenAdManager();
   }
  }
  else {
   showOpenAds=false;
  }
  if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
   // The user device has Google Play Services.
   FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
  }
 }

 @SuppressWarnings("unused")
 @OnLifecycleEvent(Lifecycle.Event.ON_START)
 public void onMoveToForeground() {
  try {
   if (showOpenAds && appOpenAdManager != null) {
    // The listener does nothing; only the manager's own reload logic follows the ad.
    appOpenAdManager.showAdIfAvailable(currentActivity,
            new OnShowAdCompleteListener() {
             @Override
             public void onShowAdComplete() {  }
            });
   }
  } catch (Exception ex) {
   Log.e("BccTAG", ex.toString());
  }
 }

 public interface OnShowAdCompleteListener {
  void onShowAdComplete();
 }

 /**
  * Holds one cached ad with its wall-clock load time. isLoadingAd and isShowingAd stop overlapping
  * loads and repeated shows.
  */
 public final class AppOpenAdManager {

  public AppOpenAd appOpenAd;
  public boolean isLoadingAd;
  public boolean isShowingAd;
  public long loadTime;

  public AppOpenAdManager() {
   appOpenAd = null;
   isLoadingAd = false;
   isShowingAd = false;
   loadTime =0;
  }

  public final void loadAd(Context context) {
   // An ad counts as fresh for four hours (14,400,000 ms). Example: three hours after loading,
   // 10,800,000 < 14,400,000, so the cached ad is kept and no request is made.
   if (isLoadingAd || (appOpenAd != null && (new Date().getTime() - loadTime) < 4 * 3600000)) {
    return;
   }
   try {
    isLoadingAd = true;
    AdRequest request = new AdRequest.Builder().build();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    boolean exSub = settings.getBoolean("Is_ExSUB", false);
    boolean exPrime = settings.getBoolean("Is_ExPrime", false);

    String unitID = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";

    // Both callbacks clear isLoadingAd, so a failed load does not block later attempts. Only
    // success stamps loadTime.
    AppOpenAd.load(context, unitID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            new AppOpenAd.AppOpenAdLoadCallback() {
             @Override
             public void onAdLoaded(@NonNull AppOpenAd ad) {
              appOpenAd = ad;
              isLoadingAd = false;
              loadTime = (new Date()).getTime();
             }

             @Override
             public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
              isLoadingAd = false;
              loadAdError.getMessage();
             }
            });
   } catch (Exception ex) {
    Log.e("BccTAG", ex.toString());
   }
  }
  public final void showAdIfAvailable(@NonNull final Activity activity,
                                   @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
   try {
    if (isShowingAd) {
     return;
    }

    // A missing or expired ad starts a load and returns at once, so nothing is shown this time.
    // The freshly loaded ad can show at the next foreground.
    if (appOpenAd == null || (new Date().getTime() - loadTime) >= 4 * 3600000) {
     loadAd(activity);
     return;
    }

    // Dismissal and show failure clear the cached ad and isShowingAd, notify the listener, and
    // preload the next ad.
    appOpenAd.setFullScreenContentCallback(
            new FullScreenContentCallback() {
             public void onAdDismissedFullScreenContent() {
              appOpenAd = null;
              isShowingAd = false;
              onShowAdCompleteListener.onShowAdComplete();
              loadAd(activity);
             }

             public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
              appOpenAd = null;
              isShowingAd = false;
              adError.getMessage();
              onShowAdCompleteListener.onShowAdComplete();
              loadAd(activity);
             }

             public void onAdShowedFullScreenContent() {
             }
            });
    // Set before show so activities started while the ad is up are not recorded as
    // currentActivity.
    isShowingAd = true;
    appOpenAd.show(activity);
   } catch (Exception ex) {
    Log.e("BccTAG", ex.toString());
   }
  }
 }


}
