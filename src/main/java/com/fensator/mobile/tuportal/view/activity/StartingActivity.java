/*
 * Acts as a splash screen that decides when to hand over to MainActivity. onCreate starts a
 * background leaflet fetch and then takes one of three paths. It migrates images out of an old
 * external-storage directory on a worker thread, runs a server version check when online, or goes
 * straight to main when offline. Once the version check ends, init loads image base URLs into
 * RestMetaData. The running, mainStarted and versionLocked flags are shared by every path and
 * lifecycle callback, so main starts at most once and never while a required update is pending.
 */
package com.fensator.mobile.tuportal.view.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Version;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.CheckVersionAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetConfigParameterAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletsWithNetworksAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetRandomBigAdAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.fensator.mobile.tuportal.repository.database.LeafletElementTable;
import com.fensator.mobile.tuportal.repository.database.ShoppingCartItemTable;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.dialog.BigAdDialog;
import com.velnoza.androidlogger.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartingActivity extends Activity {
    private static final int CONFIG_PREFERENCES = 4;
    private static final String KEY_VERSION = "sp.version";
    private static final long ADVERTISEMENT_SHOW_DELAY = 4 * 1000; //4s
    private static final long ADVERTISEMENT_WAIT_DELAY = 3 * 1000; //3s
    private String[] adData;
    private BigAdDialog dialog;
    private Handler handler;
    private GetRandomBigAdAsyncTask randomAdTask;
    private Version version;
    private int hitCount = 0;
    /**
     * Clears running before starting main, so a later immediateStartMainActivity call does
     * nothing.
     */
    private Runnable startMainRunnable = new Runnable() {
        @Override
        public void run() {
            running = false;
            startMainActivity();
        }
    };

    /**
     * Set once MainActivity has been launched, so no other path can launch it again.
     */
    private boolean mainStarted = false;
    /**
     * True until some path claims the hand-over to main. immediateStartMainActivity and the ad
     * thread act only while it is true. onPause, onDestroy and startMainRunnable clear it, and
     * onResume then starts main directly.
     */
    private boolean running = true;

    private SharedPreferences sharedPref;
    private GetLeafletsWithNetworksAsyncTask getLeafletsWithNetworksAsyncTask;

    /**
     * Copied from version.required when the update dialog is shown. While it is true,
     * startMainActivity does nothing and onResume shows the dialog again.
     */
    private boolean versionLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        sharedPref = getSharedPreferences("fensator.tuportal.SETTINGS", MODE_PRIVATE);

        // Recreated instance while offline: go straight to main. The rest of onCreate still runs,
        // and mainStarted stops a second launch. Online, the version check runs again first, so
        // its dialog never lands on a finished activity and a required update still holds.
        if (savedInstanceState != null && !Utils.isOnline(this)) {
            startMainActivity();
        }
        handler = new Handler();

        // Runs alongside the rest of onCreate; no listener is attached, so nothing here waits for
        // its result.
        getDataAboutLeaflets();

        // When the old directory exists, its images are migrated instead of checking the version,
        // and main starts once the copy and delete are done.
        final File oldDir = new File(Environment.getExternalStorageDirectory() + "/.Tropiciel okazji/");
        if (Utils.isSdCardReadable() && oldDir.exists()) {
            final String appDataPath = Utils.getAppDataPath(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs first so only images still referenced in the database get copied; any
                    // exception is swallowed so the copy still happens.
                    try {
                        checkForLeakedFiles();
                    } catch (Exception e) {
                    }
                    Utils.copyDirectory(new File(Environment.getExternalStorageDirectory() + "/.Tropiciel okazji/Obrazki/Gazetki"), new File(appDataPath + "/images/leaflets/"));
                    Utils.copyDirectory(new File(Environment.getExternalStorageDirectory() + "/.Tropiciel okazji/Obrazki/Lista"), new File(appDataPath + "/images/shopping_cart_items/"));

                    Utils.deleteRecursive(oldDir);
                    // Posted through the handler created in onCreate, so startMainRunnable runs on
                    // the main thread, not this worker.
                    handler.post(startMainRunnable);
                }
            }).start();
        } else {
            Logger.debug("Standard");
            if (Utils.isOnline(this)) {
                Logger.debug("Check version");
                checkVersion();
            } else {
                startMainActivity();
            }
        }
    }

    /**
     * A required update always shows the blocking dialog. An optional one shows it only the first
     * time that version number is seen; otherwise init runs and main starts.
     */
    private void checkVersion() {
        CheckVersionAsyncTask task = new CheckVersionAsyncTask(this);
        task.setListener(new AsyncTaskListener<CheckVersionAsyncTask>() {
            @Override
            public void onSuccess(CheckVersionAsyncTask object, JSONObject jsonObject, JSONArray jsonArray) {
                version = object.getResult();

                if (!version.required) {
                    // The stored version defaults to the installed versionCode. Example: installed
                    // 40, nothing stored, server says 42. Since 42 > 40, 42 is stored and the
                    // dialog shows. On the next launch 42 is read back, 42 > 42 is false, and main
                    // starts without the dialog.
                    int lastVersion = sharedPref.getInt(KEY_VERSION, getVersionCode());
                    int currVersion = Integer.parseInt(version.version);
                    Logger.error(lastVersion, currVersion);
                    if (currVersion > lastVersion) {
                        sharedPref.edit().putInt(KEY_VERSION, currVersion).apply();
                        showVersionDialog();
                    } else {
                        Logger.debug("wersja juz była");
                        init();
                        handler.post(startMainRunnable);
                    }
                } else {
                    showVersionDialog();
                }
            }

            @Override
            public void onFailed(int returnCode, String errorMessage) {
                Logger.debug("result of checking:", returnCode, errorMessage);
                init();
                // A failed check still loads the image URLs, but main starts after
                // ADVERTISEMENT_WAIT_DELAY (3000 ms) rather than at once.
                handler.postDelayed(startMainRunnable, ADVERTISEMENT_WAIT_DELAY);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The negative button either
     * finishes the activity (required update) or continues to main (optional update).
     */
    private void showVersionDialog() {
        // Set before showing, so startMainActivity stays blocked for a required update whichever
        // path tries to start main.
        versionLocked = version.required;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.newVersion)
                .setCancelable(false)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With an empty url, the market: scheme is tried first, falling back to
                        // the https store page when no installed app handles it.
                        if (TextUtils.isEmpty(version.url)) {
                            String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else
                            try {
                                // A custom url is opened as given; any exception falls back to the
                                // store page for this package.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                    }
                });
        if (!TextUtils.isEmpty(version.description))
            dialog = dialog.setMessage(version.description);

        // Closing finishes the activity without ever reaching main, since versionLocked stays
        // true.
        if (version.required) {
            dialog = dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            // Continues as when the version was already seen. Tapping download instead pauses the
            // activity; onPause clears running, so onResume starts main on return.
            dialog = dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    init();
                    handler.post(startMainRunnable);
                }
            });
        }
        dialog.show();
    }

    /**
     * Deletes files in the two old image directories whose names contain none of the image URLs
     * saved in the shopping cart and leaflet tables.
     */
    private void checkForLeakedFiles() {
        List<String> urls = ShoppingCartItemTable.getAllSavedImagesUrls(this);
        urls.addAll(LeafletElementTable.getAllSavedImagesUrls(this));

        File tmp = new File(Environment.getExternalStorageDirectory() + "/.Tropiciel okazji/Obrazki/Gazetki");
        String[] children;
        children = tmp.list();
        for (int i = 0; i < children.length; i++) {
            String child = children[i];
            if (child == null) continue;
            boolean found = false;
            for (String celUrl : urls) {
                // Matching is by substring: with a saved entry "abc123", "abc123.jpg" is kept and
                // "xyz.jpg" is deleted unless another entry occurs in its name.
                if (child.contains(celUrl))
                    found = true;
            }
            if (!found)
                new File(tmp, child).delete();
        }

        tmp = new File(Environment.getExternalStorageDirectory() + "/.Tropiciel okazji/Obrazki/Lista");
        children = tmp.list();

        for (int i = 0; i < children.length; i++) {
            String child = children[i];
            if (child == null) continue;
            boolean found = false;
            for (String celUrl : urls) {
                if (child.contains(celUrl))
                    found = true;
            }
            if (!found)
                new File(tmp, child).delete();
        }
    }


    private void getDataAboutLeaflets() {
        getLeafletsWithNetworksAsyncTask =
                new GetLeafletsWithNetworksAsyncTask(this, 0L, 10L, Utils.isAdultChecked(this));
        getLeafletsWithNetworksAsyncTask.executeOnExecutor(ReversedAsyncTask.THREAD_POOL_EXECUTOR,
                LocationHelper.getInstance().getLatitude(),
                LocationHelper.getInstance().getLongitude(),
                LocationHelper.getInstance().getRadius());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // running is false after a pause or once a path has claimed the hand-over, so coming back
        // goes straight to main. startMainActivity's own guards stop a second launch.
        if (!running) {
            startMainActivity();
        }
        // A required update re-shows the dialog each time the activity returns, for example from
        // the store.
        if (versionLocked) {
            showVersionDialog();
        }
    }

    @Override
    protected void onPause() {
        // Drops any pending delayed start so main is not launched while in the background.
        // Clearing running makes onResume start main on return.
        handler.removeCallbacks(startMainRunnable);
        running = false;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void init() {
        //wczytać adresy dot. pobrania obrazków:
        readImagesUrls();
    }

    private void showAd() {
        AsyncTaskListener<String> listener = new AsyncTaskListener<String>() {
            @Override
            public void onSuccess(String object, JSONObject jsonObject, JSONArray jsonArray) {
                adData = object.split(";");

                // Example: "7;banner.png" has two parts, and banner.png is appended to
                // REST_IMAGES_AD. "7", "7;" (split drops the trailing empty part, leaving length
                // 1) and "7;null" all start main at once.
                if (adData.length < 2 || adData[1].equals("null") || adData[1].equals("")) {
                    immediateStartMainActivity();
                } else {
                    final String url = RestMetaData.REST_IMAGES_AD + adData[1];
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Utils.getBitmapFromUrlSync(url);
                            // Goes ahead only if nothing has claimed the hand-over. Rescheduling
                            // startMainRunnable keeps the ad on screen for
                            // ADVERTISEMENT_SHOW_DELAY (4000 ms) before main replaces it.
                            if (running && bitmap != null) {
                                running = false;
                                handler.removeCallbacks(startMainRunnable);
                                handler.postDelayed(startMainRunnable, ADVERTISEMENT_SHOW_DELAY);
                                dialog = new BigAdDialog();
                                dialog.setBitmap(bitmap);
                                dialog.setAdData(adData);
                                dialog.show(getFragmentManager(), "ad_dialog");
                            } else {
                                Log.w("AD", "Brak obrazka lub za późno");
                                immediateStartMainActivity();
                            }
                        }
                    }).start();
                }

            }

            @Override
            public void onFailed(int returnCode, String errorMessage) {
                immediateStartMainActivity();
            }
        };

        randomAdTask = new GetRandomBigAdAsyncTask(this, listener);
        randomAdTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    }

    /**
     * Cached URLs from preferences are applied first, so RestMetaData has values before any
     * response arrives. All four are then requested in parallel, and each response updates both
     * RestMetaData and the cache. The preference keys double as config parameter ids, so their
     * spelling must match everywhere.
     */
    private void readImagesUrls() {
        String category = sharedPref.getString("category_image_url_mobile", "");
        String leaflet = sharedPref.getString("lealfet_image_url_mobile", "");
        String network = sharedPref.getString("network_image_url_mobile", "");
        String adds = sharedPref.getString("ad_image_url_mobile", "");

        if (!TextUtils.isEmpty(category))
            RestMetaData.REST_IMAGES_CATEGORY_URL = category;
        if (!TextUtils.isEmpty(leaflet))
            RestMetaData.REST_IMAGES_PAGE_URL = leaflet;
        if (!TextUtils.isEmpty(network))
            RestMetaData.REST_IMAGES_NETWORK_URL = network;
        if (!TextUtils.isEmpty(adds))
            RestMetaData.REST_IMAGES_AD = adds;

        AsyncTaskListener<String> imagesUrlAsyncTaskListener = new AsyncTaskListener<String>() {
            @Override
            public void onSuccess(String object, JSONObject jsonObject, JSONArray jsonArray) {
                String id = JSONParser.getString(jsonObject, "id");
                // Adds a trailing slash: "img/leaflets" becomes "img/leaflets/", so file names can
                // be appended directly.
                if (!object.endsWith("/")) object += "/";
                if ("category_image_url_mobile".equals(id)) {
                    RestMetaData.REST_IMAGES_CATEGORY_URL = object;
                    sharedPref.edit().putString("category_image_url_mobile", object).apply();
                } else if ("lealfet_image_url_mobile".equals(id)) {
                    RestMetaData.REST_IMAGES_PAGE_URL = object;
                    sharedPref.edit().putString("lealfet_image_url_mobile", object).apply();
                } else if ("network_image_url_mobile".equals(id)) {
                    RestMetaData.REST_IMAGES_NETWORK_URL = object;
                    sharedPref.edit().putString("network_image_url_mobile", object).apply();
                } else if ("ad_image_url_mobile".equals(id)) {
                    RestMetaData.REST_IMAGES_AD = object;
                    sharedPref.edit().putString("ad_image_url_mobile", object).apply();
                }
                hitCount++;
            }

            @Override
            public void onFailed(int returnCode, String errorMessage) {
                hitCount++;
                // Successes and failures share one count, and only a failure that brings it to 4
                // starts main early. If the fourth response is a success, main is started by
                // whichever path called init, since each of those also posts startMainRunnable.
                if (hitCount == 4) {
                    immediateStartMainActivity();
                }
            }
        };
        GetConfigParameterAsyncTask categoryImagesTask = new GetConfigParameterAsyncTask(this);
        categoryImagesTask.setListener(imagesUrlAsyncTaskListener);
        categoryImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "category_image_url_mobile");

        GetConfigParameterAsyncTask leafletImagesTask = new GetConfigParameterAsyncTask(this);
        leafletImagesTask.setListener(imagesUrlAsyncTaskListener);
        leafletImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "lealfet_image_url_mobile");

        GetConfigParameterAsyncTask networkImagesTask = new GetConfigParameterAsyncTask(this);
        networkImagesTask.setListener(imagesUrlAsyncTaskListener);
        networkImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "network_image_url_mobile");

        GetConfigParameterAsyncTask advertisementImagesTask = new GetConfigParameterAsyncTask(this);
        advertisementImagesTask.setListener(imagesUrlAsyncTaskListener);
        advertisementImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ad_image_url_mobile");
    }

    /**
     * Removing the pending startMainRunnable stops a second, delayed attempt after this one.
     */
    private void immediateStartMainActivity() {
        if (running) {
            handler.removeCallbacks(startMainRunnable);
            running = false;
            startMainActivity();
        }
    }

    /**
     * The one gate for launching MainActivity. It dismisses the ad dialog if one was created, then
     * finishes so back does not return to this screen.
     */
    private void startMainActivity() {
        if (!mainStarted && !versionLocked) {
            mainStarted = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            if (dialog != null)
                dialog.dismiss();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing running stops a pending ad thread from showing its dialog.
        running = false;
        if (randomAdTask != null)
            randomAdTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Returns 0 if the package info cannot be found; checkVersion uses this as the default stored
     * version.
     */
    public int getVersionCode() {
        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
}
