/*
 * Application class that injects itself from the module returned by getModules. In onCreate it
 * initializes Joda-Time, subscribes to EventBus, starts crash reporting and app-event logging,
 * caches images and registers a connectivity receiver. onReady then applies an LG workaround,
 * loads trip items and the last location, syncs signed-in users and lists the bundled maps. A
 * static instance, set in the constructor, backs getContext, isDebugMode and the lazily built
 * database helper and analytics tracker. It also serves as a font cache keyed by asset path.
 */
package com.ixvidex.essentialnz.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.appevents.AppEventsLogger;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.dagger.ENZMainModule;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZPerformTripSyncEvent;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.receiver.ENZWifiStateReceiver;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

import nz.co.braranex.android.application.JDHDaggerApplication;
import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.log.JSAAndroidLogger;
import nz.co.meldavia.android.widget.JSAFontCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class ENZApplication extends JDHDaggerApplication implements JSAFontCache {

  /**
   * Both are set in onCreate; before that mainHandler is null and mainThreadId is 0.
   */
  protected static Handler mainHandler;
  protected static long mainThreadId;

  private static ENZApplication instance;
  private static ENZStaticDbHelper dbHelper;
  /**
   * Shared by every caller for the whole process; Hashtable synchronizes each individual get and
   * put.
   */
  private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>(8);
  private static ENZAnalyticsUtil.AnalyticsTracker analyticsTracker;

  @Inject ENZApplicationModel mApplicationModel;
  @Inject EventBus mEventBus;
  @Inject ENZDataHub mDataHub;
  @Inject ENZLocationProvider mLocationProvider;

  public ENZApplication() {
    // getContext, getDbHelper, resetDbHelper and getAnalyticsTracker all dereference this field.
    instance = this;
  }

  @Override
  public Object[] getModules() {
    return new Object[] { new ENZMainModule(this) };
  }

  @Override
  public void onCreate() {
    super.onCreate();

    JodaTimeAndroid.init(this);
    // From here on, both @Subscribe onEvent methods receive events. This line needs mEventBus to
    // be injected already, which happens in onBaseContextAttached.
    mEventBus.register(this);

    // Application.onCreate runs on the main thread, so this Handler binds to the main looper and
    // the recorded id is the main thread's.
    mainHandler = new Handler();
    mainThreadId = Thread.currentThread().getId();

    final Crashlytics crashlyticsKit = new Crashlytics.Builder()
            .core(new CrashlyticsCore.Builder().disabled(false).build())
            .build();
    // The core kit is built with disabled(false), so crash reporting is on in every build.
    Fabric.with(this, crashlyticsKit);

    // User name and email are attached to crash reports only for signed-in users.
    if (mApplicationModel.mUserModel.isSignedIn()) {
      Crashlytics.setUserName(mApplicationModel.mUserModel.getUserName());
      Crashlytics.setUserEmail(mApplicationModel.mUserModel.getUserEmail());
    }

    // Facebook app events.
    if (!ENZApplication.isDebugMode()) {
      AppEventsLogger.activateApp(this, instance.getApplicationContext().getString(R.string.facebook_app_id));
    }

    mDataHub.cacheImages();
    // From this point, CONNECTIVITY_ACTION broadcasts are delivered to ENZWifiStateReceiver
    // through the application context.
    registerReceiver(new ENZWifiStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

  }

  @Override
  public void onBaseContextAttached(Context base) {
    // MultiDex.install runs before the superclass hook and before injection, so classes outside
    // the primary dex can be loaded by the code that follows.
    MultiDex.install(base);
    super.onBaseContextAttached(base);

    // Fills the four @Inject fields through ENZApplication$$InjectAdapter; onCreate and onReady
    // dereference them without null checks.
    JDHInjectUtil.inject(this, this);

  }

  @Override
  public boolean onMainLaunch() {
    isDebuggable();
    return false;
  }

  @Subscribe
  public void onEvent(ENZEventTripItemsUpdatedEvent event) {
    // Reloads the trip items only when the event reports an update.
    if (event.updated) {
      mDataHub.reloadTripItems();
    }
  }

  @Subscribe
  public void onEvent(ENZPerformTripSyncEvent event) {
    // A trip sync starts only when the event's enabled flag is set.
    if (event.enabled) {
      mDataHub.syncTrip();
    }
  }

  /* (non-Javadoc)
   * @see android.app.Application#onLowMemory()
   */
  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Clears Glide's in-memory image cache when the system reports low memory.
    Glide.get(this).clearMemory();
  }

  public static boolean isDebugMode() {
    // Returns false if called before the constructor has set instance.
    return instance != null ? instance.isDebuggable() : false;
  }

  public static Context getContext() {
    return instance.getApplicationContext();
  }

  public static synchronized ENZStaticDbHelper getDbHelper() {
    // Created lazily, with false as the second argument. The method returns null while instance is
    // unset. It shares the class lock with resetDbHelper, so both always see the same helper.
    if (dbHelper == null && instance != null) {
      dbHelper = new ENZStaticDbHelper(instance.getApplicationContext(), false);
    }
    return dbHelper;
  }

  public static synchronized void resetDbHelper() {
    if (dbHelper != null) {
      try {
        // Close failures are swallowed, so the reset always goes on to replace the helper.
        dbHelper.close();
      } catch (Exception e) {
        // Ignored.
      }
      dbHelper = null;
    }
    // A new helper is created with true as the second argument, even when no helper existed
    // before.
    dbHelper = new ENZStaticDbHelper(instance.getApplicationContext(), true);
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onReady() {
    super.onReady();

    String model = Build.MODEL;
    String manufacturer = Build.MANUFACTURER;
    boolean sdkVersion16 = android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN;
    if (sdkVersion16) {
      // For example, a device reporting manufacturer "LGE" on SDK 16 has the beautified action bar
      // disabled; the same device on SDK 17 is left unchanged.
      if ((manufacturer != null && manufacturer.startsWith("LG")) || (model != null && model.startsWith("LG"))) {
        mApplicationModel.disableBeautifyActionBar();
      }
    }

    // Loads the trip items from the database; the trip only syncs for signed-in users.
    mDataHub.reloadTripItems();
    mLocationProvider.requestLastLocation();

    if (mApplicationModel.mUserModel.isSignedIn()) {
      mDataHub.syncTrip();
    }
    try {
      String[] maps = getAssets().list("maps");
      // Holds the file names under assets/maps as a fixed-size list. If an IOException occurs,
      // mapAssets keeps its earlier value, which starts as an empty list.
      mApplicationModel.mapAssets = Arrays.asList(maps);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /* (non-Javadoc)
   * @see nz.co.meldavia.android.widget.JSAFontCache#getTypeface(android.content.Context, java.lang.String)
   */
  @Override
  public Typeface getTypeface(Context context, String typeface) {
    // The asset path is the cache key. The first request for "fonts/a.ttf" loads it from the given
    // context's assets and stores it, and later requests return that same Typeface.
    Typeface tf = typefaceCache.get(typeface);
    if (tf == null) {
      tf = Typeface.createFromAsset(context.getAssets(), typeface);
      typefaceCache.put(typeface, tf);
    }
    return tf;
  }

  public static synchronized ENZAnalyticsUtil.AnalyticsTracker getAnalyticsTracker() {
    // Built once, with configure called before setupMediaTracking. The class lock makes concurrent
    // first calls share one tracker, and building it needs instance to be set.
    if (analyticsTracker == null) {
      analyticsTracker = new ENZAnalyticsUtil.AdobeAnalyticsTracker(instance.getApplicationContext());
      analyticsTracker.configure();
      analyticsTracker.setupMediaTracking();
    }
    return analyticsTracker;
  }

  @Override
  public boolean shouldTrackVersion() {
    return true;
  }

  @Override
  public void onVersionUpgrade(int oldVersion, int newVersion) {
    if (ENZApplication.isDebugMode()) {
      // Upgrades are logged only in debug mode and otherwise ignored.
      JSAAndroidLogger.getInstance().debug("onUpgrade", "oldVersion : " + oldVersion + " | newVersion : " + newVersion);
    }
  }

}
