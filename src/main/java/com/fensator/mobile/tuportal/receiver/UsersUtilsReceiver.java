/*
 * Holds alarm helpers for an upload broadcast that uses action UPLOAD_INTENT_ACTION and request
 * code 8526. createAlarm clears the UsersUtils table and schedules nothing, and onReceive ignores
 * every broadcast it gets. Both scheduling helpers build the same intent with FLAG_UPDATE_CURRENT,
 * so a later call replaces the alarm of an earlier one instead of adding another.
 */
package com.fensator.mobile.tuportal.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.velnoza.androidlogger.Logger;

import java.util.Calendar;
import java.util.Random;

public class UsersUtilsReceiver extends BroadcastReceiver {
    public static final String TAG = "UsersUtils";
    public static final String START_INTENT_ACTION = "com.fensator.mobile.tuportal.startUsersUtils";
    private static final String UPLOAD_INTENT_ACTION = "com.fensator.mobile.tuportal.upload.UsersUtils";
    private static final int CODE_ALARM = 8526;
    /**
     * Durations in milliseconds; the day value, 86,400,000, still fits in an int.
     */
    private static final int INTERVAL_DAY = 1000 * 60 * 60 * 24;
    private static final int INTERVAL_HOUR = 1000 * 60 * 60;
    private static final int INTERVAL_MINUTES = 1000 * 60;

    /**
     * Constructor;
     */
    public UsersUtilsReceiver() {
    }

    public static void createAlarm(Context context) {
        Logger.debug(TAG, "DISABLE STATS - delete all");
        // Only clears the stored table; nothing is scheduled here.
        UsersUtils.getInstance(context).clearTable();
    }

    private static void startAlarm(Context context) {
        Random rgen = new Random();
        Intent intent = new Intent(context, UsersUtilsReceiver.class);
        intent.setAction(UPLOAD_INTENT_ACTION);
        PendingIntent pintent = PendingIntent.getBroadcast(context,
                CODE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        // Targets tomorrow at a random hour 0–3 and minute 0–59, keeping the current seconds, e.g.
        // a call at 14:22:10 may give tomorrow 02:37:10.
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, rgen.nextInt(4));
        cal.set(Calendar.MINUTE, rgen.nextInt(60));
        alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public static void delayAlarm(Context context) {
        Random rgen = new Random();
        Logger.debug(TAG, "delaying");
        Intent intent = new Intent(context, UsersUtilsReceiver.class);
        intent.setAction(UPLOAD_INTENT_ACTION);
        PendingIntent pintent = PendingIntent.getBroadcast(context,
                CODE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires between 60 and 79 minutes from now: one hour plus nextInt(20) whole minutes.
        alarm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + INTERVAL_HOUR + INTERVAL_MINUTES * rgen.nextInt(20), pintent);
    }

    private static boolean isNotActive(Context context) {
        Intent intent = new Intent(context, UsersUtilsReceiver.class);
        intent.setAction(UPLOAD_INTENT_ACTION);
        // True when no pending upload intent exists, since FLAG_NO_CREATE returns null instead of
        // creating one.
        return PendingIntent.getBroadcast(context, CODE_ALARM, intent, PendingIntent.FLAG_NO_CREATE) == null;
    }


    private static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when the Wi-Fi network info reports a connection, not merely availability.
        return mWifi.isConnected();
    }


}
