/*
 * Sets up app-wide services when the process starts. onCreate stores the instance for static
 * context access, configures the shared image loader, starts the Facebook SDK and lowers the
 * logger to warnings. The analytics tracker is built lazily on first request and then reused.
 */
package com.fensator.mobile.tuportal;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velnoza.androidlogger.Level;
import com.velnoza.androidlogger.Logger;
import com.velnoza.androidlogger.LoggerConfig;

public class TropicielOkazjiApp extends Application{


  private Tracker mTracker;

  /**
   * Synchronized so two threads asking at once create only one tracker. The key comes from the
   * analytics_key string resource.
   */
  synchronized public Tracker getDefaultTracker() {
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker(getString(R.string.analytics_key));
    }
    return mTracker;
  }

  private static TropicielOkazjiApp appContext;

  public static Context getAppContext() {
    // Null until onCreate has run.
    return TropicielOkazjiApp.appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    TropicielOkazjiApp.appContext = this;
    // ImageLoader.getInstance() returns one shared loader, and it must be initialized before it is
    // used to display images.
    initImageLoader(getApplicationContext());
    FacebookSdk.sdkInitialize(this);
    ((LoggerConfig) Logger.getBaseConfig()).setLevel(Level.WARNING);
  }

  public static void initImageLoader(Context context) {
    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    // Every display request defaults to caching in memory and on disk, and decodes the image at a
    // power-of-two subsample of its full size.
    DisplayImageOptions.Builder displayImageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

    config.defaultDisplayImageOptions(displayImageOptions.build());
    // Disk cache files are named by an MD5 hash of the image URL.
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    config.diskCacheSize(50 * 1024 * 1024); // 50 MiB


    ImageLoader.getInstance().init(config.build());
  }
}
