/*
 * Runs on each alarm broadcast to find out whether the device is near a shopping center and, if a
 * center with leaflets has not been announced in the last day, posts a notification. onReceive
 * listens to the enabled location providers and arms a 30-second timer. A GPS fix, a late network
 * fix or the timer calls getShoppingCenterFromLocation, which picks a fresh fix and starts the
 * center lookup. The lookup listener filters centers by last-notified times in SharedPreferences,
 * then a leaflet request decides whether to notify. Each request outcome ends the broadcast
 * through pendingResult.finish().
 */
package com.fensator.mobile.tuportal.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletsFromShoppingCenterAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetShoppingCentersByLocationAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.velnoza.androidlogger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearShoppingCenterReceiver extends BroadcastReceiver implements LocationListener{

    private static final double RANGE = 0.1;
    /**
     * Equals 86,400,000 ms, which still fits in an int; a center is announced again only after
     * this long.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Length of the location-gathering window after the broadcast arrives: 30,000 ms.
     */
    private static final int TIMEOUT = 30 * 1000;
    private static final int CHECK_SHOPPING_CENTER_INTERVAL = 20 * 60 * 1000;
    /**
     * SharedPreferences file mapping each center's server id, as a string, to the time it was last
     * announced.
     */
    private static final String SHOPPING_CENTER_NOTIFICATION_PREFERENCES_NAME = "galleryNotificationPrefs";
    private Context context;
    private LocationManager locationManager;
    private Location location;
    private Location gpsLocation;
    private Location networkLocation;
    /**
     * Set once a lookup has started, so later location callbacks do not start another.
     */
    private boolean locationsConsumed;
    private ShoppingCenter shoppingCenter;
    private long startTime;
    /**
     * Keeps the broadcast alive until the lookup ends: no fix, a failed request, no center to
     * notify, or the leaflet check.
     */
    private PendingResult pendingResult;
    private Handler handler = new Handler();

    private Runnable consumeLocationRunnable = new Runnable() {

        @Override
        public void run() {
            getShoppingCenterFromLocation();
        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Logger.debug("receive ShoppingCenter");
        boolean valid = LocationUtils.isLocationEnabled(context);
        // Returns before goAsync, so nothing has to be finished when location is off or the device
        // is offline.
        if(!(valid && Utils.isOnline(context)))return;
        pendingResult = goAsync();

        startTime = System.currentTimeMillis();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Zero minimum time and distance deliver every fix; with no looper passed, callbacks
        // arrive on the calling thread's looper.
        if(networkEnabled)locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        if(gpsEnabled)locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // With no provider, no fix can arrive; a startTime of 0 makes the elapsed time huge, so
        // getRemainingTime returns 0 from now on.
        if(!networkEnabled && !gpsEnabled)startTime = 0;
        // The cached fix is a fallback if no new fix arrives, and it is used only if it is at most
        // five minutes old.
        location = getBestLastKnownLocation(locationManager);
        // Makes sure a decision is made after TIMEOUT even when no provider ever calls back.
        handler.postDelayed(consumeLocationRunnable, TIMEOUT);
    }

    /**
     * One fresh fix is enough to proceed. A GPS fix wins over a network fix, and the cached
     * location is used only when neither provider has reported.
     */
    private void getShoppingCenterFromLocation() {
        if (isLocationValid(gpsLocation) || isLocationValid(networkLocation) || isLocationValid(location)) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            locationsConsumed = true;
            if (gpsLocation != null) {
                location = gpsLocation;
            } else if (networkLocation != null) {
                location = networkLocation;
            }

            saveLatLonData(location);

            new GetShoppingCentersByLocationAsyncTask(context, getShoppingCenterAsyncTaskListener)
                    .execute(location.getLatitude(), location.getLongitude(), RANGE);
        } else if (getRemainingTime() == 0) {
            locationManager.removeUpdates(this);
            pendingResult.finish();
        }
    }

    /**
     * Fresh means the fix time is at most 5 minutes (300,000 ms) before now: a fix 4 minutes old
     * passes, one 6 minutes old does not, and null fails.
     */
    private boolean isLocationValid(Location location) {
        return location != null && (System.currentTimeMillis() - location.getTime()) <= (5 * 60 * 1000);
    }

    /**
     * Both listener outcomes finish the broadcast; the notification is shown only when the
     * response holds at least one leaflet.
     */
    private void getLeafletsFromShoppingCenter() {
        boolean isAdultChecked = Utils.isAdultChecked(context);
        GetLeafletsFromShoppingCenterAsyncTask asyncTask = new GetLeafletsFromShoppingCenterAsyncTask(context, 0,
                1, isAdultChecked, true, null);
        asyncTask.setListener(new AsyncTaskListener<GetLeafletsFromShoppingCenterAsyncTask>() {

            @Override
            public void onFailed(int status, String message) {
                pendingResult.finish();
            }

            @Override
            public void onSuccess(GetLeafletsFromShoppingCenterAsyncTask object, JSONObject jsonObject, JSONArray jsonArray) {
                // only one leaflet is downloaded in this mode - if there is some
                // leaflet we want to show a notification
                if (object.getObjects() != null && object.getObjects().size() > 0) {
                    showNotification();
                }
                pendingResult.finish();
            }
        });
        asyncTask.execute(shoppingCenter.getServerId());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Network fixes are only stored until the window ends, which gives GPS the first chance; a GPS
     * fix cancels the timer and is used at once.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            networkLocation = location;
            if (!locationsConsumed && getRemainingTime() == 0) {
                getShoppingCenterFromLocation();
            }
        } else {
            gpsLocation = location;
            if (!locationsConsumed) {
                handler.removeCallbacks(consumeLocationRunnable);
                getShoppingCenterFromLocation();
            }
        }
        // Once both providers have reported, nothing more is needed, so updates stop even if no
        // lookup has begun.
        if(networkLocation != null && gpsLocation != null && locationManager != null)locationManager.removeUpdates(this);
    }

    /**
     * Time left in the window, clamped at 0: with 12,000 ms elapsed it returns 18,000, and past
     * 30,000 ms it returns 0.
     */
    private long getRemainingTime() {
        long time = TIMEOUT - (System.currentTimeMillis() - startTime);
        return time > 0 ? time : 0;
    }

    /**
     * When both providers have a cached fix, LocationUtils.isBetterLocation chooses between them;
     * otherwise the one that exists is returned, or null when neither does.
     */
    private Location getBestLastKnownLocation(LocationManager locationManager) {

        Location network = getLastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
        Location gps = getLastKnownLocation(locationManager, LocationManager.GPS_PROVIDER);
        if (gps != null && network != null) {
            gps = LocationUtils.isBetterLocation(gps, network) ? gps : network;
        } else {
            network = (gps != null) ? gps : network;
            gps = network;
        }

        return gps;
    }

    /**
     * Any exception, such as a SecurityException when location permission is missing, is printed
     * and becomes a null result.
     */
    private Location getLastKnownLocation(LocationManager locationManager, String provider) {
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(provider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return location;
    }

    /**
     * RTC alarms fire first right away and then every 20 minutes, but they do not wake a sleeping
     * device; they are delivered when it next wakes.
     */
    public static void setAlarmManager(Context context) {
        Logger.debug("set notifications gallery");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmPendingIntent(context);
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                CHECK_SHOPPING_CENTER_INTERVAL, pendingIntent);
    }

    /**
     * Setting, cancelling and checking all build the same explicit intent with request code 0, so
     * all three refer to the same PendingIntent.
     */
    private static PendingIntent createAlarmPendingIntent(Context context) {
        Intent intent = new Intent(context, NearShoppingCenterReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void cancelAlarmManager(Context context) {
        Logger.debug("cancel notifications gallery");
        PendingIntent sender = createAlarmPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent itself is what makes isAlarmManagerSet return false
        // afterwards, since that check only looks for an existing PendingIntent.
        sender.cancel();
    }

    public static boolean isAlarmManagerSet(Context context) {
        Intent intent = new Intent(context, NearShoppingCenterReceiver.class);
        PendingIntent checkExistsPI = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_NO_CREATE);
        return (checkExistsPI != null);
    }

    private AsyncTaskListener<List<ShoppingCenter>> getShoppingCenterAsyncTaskListener = new AsyncTaskListener<List<ShoppingCenter>>() {

        @Override
        public void onFailed(int status, String message) {
            pendingResult.finish();
        }

        @Override
        public void onSuccess(List<ShoppingCenter> object, JSONObject jsonObject, JSONArray jsonArray) {
            shoppingCenter = getFirstCorrectShoppingCenter(object);
            if (shoppingCenter != null) {
                getLeafletsFromShoppingCenter();
            } else {
                pendingResult.finish();
            }
        }

        // Returns the first center, in list order, whose last notification is at least ONE_DAY
        // ago; a center never notified reads 0 and always qualifies, while one notified 23 hours
        // ago is skipped.
        private ShoppingCenter getFirstCorrectShoppingCenter(List<ShoppingCenter> list) {
            if (list == null || list.isEmpty()) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences(
                    SHOPPING_CENTER_NOTIFICATION_PREFERENCES_NAME, Context.MODE_PRIVATE);
            for (ShoppingCenter shoppingCenter : list) {
                long time = prefs.getLong(shoppingCenter.getServerId() + "", 0);
                if ((System.currentTimeMillis() - time) >= ONE_DAY) {
                    return shoppingCenter;
                }
            }
            return null;
        }
    };

    private void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification();
        // A fixed id means a newer notification replaces the previous one instead of stacking.
        mNotificationManager.notify(13564986, notification);
    }

    private Notification createNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Witamy w " + shoppingCenter.getName())
                .setContentText("Zobacz promocje");
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setOnlyAlertOnce(true);
        builder.setSound(null);
        builder.setAutoCancel(true);
        // Saving the time here feeds getFirstCorrectShoppingCenter, so this center is skipped for
        // the next day; the time is written when the notification is built, before notify is
        // called.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHOPPING_CENTER_NOTIFICATION_PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(shoppingCenter.getServerId() + "", System.currentTimeMillis()).apply();
        PendingIntent pendingIntent = createNotificationPendingIntent();
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    private PendingIntent createNotificationPendingIntent() {
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("gallery", shoppingCenter.getServerId());

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // newest center id is delivered; FLAG_ONE_SHOT lets it be sent only once.
        return PendingIntent.getActivity(context,
                0, resultIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Overwrites location.txt in the app data folder with the chosen coordinates on each lookup.
     * Nothing is written when the folder is null, and any error is ignored so the lookup
     * continues.
     */
    private void saveLatLonData(Location location){
        try {
            String folder = Utils.getAppDataPath(context);
            if(folder != null){
                File myFile = new File(folder+"/location.txt");
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
                myOutWriter.append("szerokosc: "+String.valueOf(location.getLatitude())+" dlugosc: "+String.valueOf(location.getLongitude())+"\n");
                myOutWriter.close();
                fOut.close();
            }
        }catch(Exception e){}
    }

}
