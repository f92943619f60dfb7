/*
 * Schedules a wake-up alarm at the next of the fixed check hours plus a random delay, and when
 * that broadcast arrives fetches the newest leaflets in the background. It compares them with the
 * leaflet id stored in the default shared preferences, posts one notification listing the
 * descriptions of newer regular leaflets, then stores the new id and schedules the next alarm. The
 * instance fields context and pendingResult carry state from onReceive to the listener callbacks.
 * Each callback clears context and finishes pendingResult, so goAsync must run before the fetch
 * starts. Alarms are only scheduled while the settings flag is true, which it is by default.
 */
package com.fensator.mobile.tuportal.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNewestLeafletsListAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.velnoza.androidlogger.Logger;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLeafletsReceiver extends BroadcastReceiver {

    /**
     * Tag for logging
     */
    public static final String TAG = "NewLeafletsReceiver";
    /**
     * Upper bound of the random delay added to the notification hour (45*60*1000).
     */
    private static final long NOTIFY_DELTA_TIME = 45 * 60 * 1000;
    /**
     * Name of the shared preference for the leaflet id.
     */
    public static final String NEWEST_ID_PREFERENCE = "NewLeafletsReceiver.newestId";
    /**
     * Request code for alarm
     */
    private static final int CODE_ALARM = 9628;
    /**
     * Request code for notify
     */
    private static final int CODE_START_NOTIFICATION = 32632;
    /**
     * Request code for notify
     */
    private static final int CODE_NOTIFICATION = 2736026;
    /**
     * Name of the shared preference for the hour notification.
     */
    private static final String NOTIFY_TIME_PREFERENCE = "notifyTimePreference";
    /**
     * Intent action for broadcast receiver
     */
    private static final String CHECK_NEW_LEAFLETS_INTENT_ACTION = "com.fensator.mobile.tuportal.NewLeafletsReceiver";
    /**
     * Intent action for broadcast notifications
     */
    private static final String NOTIFY_NEW_LEAFLETS_INTENT_ACTION = "com.fensator.mobile.tuportal.NewLeafletsReceiver";
    /**
     * Hours of looking for new leaflets
     */
    private static final int[] NOTIFY_HOURS = {8, 12, 15, 20};
    /**
     * Passed to GetNewestLeafletsListAsyncTask as its third constructor argument, after 0, each
     * time a check starts.
     */
    private static final int DOWNLOADED_LEAFLETS = 10;
    /**
     * Reference to context
     */
    private Context context;
    /**
     * Keeps the broadcast alive until the check ends in one of the listener callbacks.
     */
    private PendingResult pendingResult;

    /**
     * Constructor
     */
    public NewLeafletsReceiver() {
    }
    /**
     * Listener for leaflets update
     */
    private AsyncTaskListener<GetNewestLeafletsListAsyncTask> getLeafletsListener = new AsyncTaskListener<GetNewestLeafletsListAsyncTask>() {
        @Override
        public void onSuccess(GetNewestLeafletsListAsyncTask object, JSONObject jsonObject, JSONArray jsonArray) {
            Logger.debug("NewLeafletsReceiver", "sukces");
            List<Leaflet> leaflets = object.getObjects();
            StringBuilder retailers = new StringBuilder();
            Set<String> retailersSet = new HashSet<>();
            //notify only when a newest id was saved before
            long savedId = getNewestId(context);
            // Without a stored id the default is -1, so the first successful check only records an
            // id and shows nothing.
            if (savedId > 0) {
                //process data for notification
                for (Leaflet leaflet : leaflets) {
                    if (savedId == leaflet.getServId())
                        break;
                    if (leaflet.isRegular())
                        retailersSet.add(leaflet.getDescription());
                }
                if (retailersSet.size() > 0) {
                    for (String retailer : retailersSet)
                        retailers.append(retailer).append(", ");
                    //remove the last ", "
                    int length = retailers.length();
                    // Safe only because the set is non-empty, so at least one ", " was appended.
                    retailers.delete(length - 2, length);
                    showNotification(retailers.toString());
                }
            }
            // Runs whether or not a notification was shown, so the next check compares against the
            // first regular leaflet of this response; without a regular leaflet the stored id
            // stays as it was.
            checkSeenLeaflets(leaflets, context);
            // AlarmManager.set fires once, so each check has to schedule the next one itself.
            startAlarm(context);
            context = null;
            // Ends the goAsync broadcast; this must happen exactly once per received check, which
            // is why both callbacks do it.
            pendingResult.finish();
        }

        @Override
        public void onFailed(int status, String message) {
            // A failed fetch leaves the stored id alone and shows nothing but still reschedules,
            // so checking does not stop after one error.
            Logger.debug("NewLeafletsReceiver", "fail");
            startAlarm(context);
            context = null;
            pendingResult.finish();
        }
    };

    public static void createAlarm(Context context) {
        // isEnabled only detects an existing pending alarm intent; when none exists, startAlarm
        // still schedules only if the setting allows it.
        if (isEnabled(context))
            Logger.debug("NewLeafletsReceiver", "already working");
        else {
            Logger.debug("NewLeafletsReceiver", "try to create notification");
            startAlarm(context);
        }
    }
    /**
     * Save the ID of the first regular leaflet as the newest seen one.
     *
     * @param leaflets the last updated leaflets
     * @param context the application context
     */
    public static void checkSeenLeaflets(List<Leaflet> leaflets, Context context) {
        // Only the first regular leaflet's id is saved; an empty list or one with no regular
        // leaflet saves nothing.
        for (Leaflet leaflet : leaflets) {
            if (leaflet.isRegular()) {
                setNewestId(context, leaflet.getServId());
                break;
            }
        }
    }

    public static void updateNotificationStatus(boolean enabled, Context context) {
        if (enabled)
            startAlarm(context);
        else
            cancelAlarmManager(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NewLeafletsReceiver", "receive");
        // Any other action is ignored without calling goAsync, so no pending result is left open.
        if (CHECK_NEW_LEAFLETS_INTENT_ACTION.equals(intent.getAction())) {
            Logger.debug("checking new");
            // goAsync keeps the broadcast alive after onReceive returns, until the listener calls
            // finish.
            pendingResult = goAsync();
            checkForNewLeaflets(context);
        }
    }

    private static void setNewestId(Context context, long newestId) {
        Logger.debug("NewLeafletsReceiver", "setNewestID", newestId);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(NEWEST_ID_PREFERENCE, newestId)
                .commit();
    }

    private static long getNewestId(Context context) {
        long newestId = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(NEWEST_ID_PREFERENCE, -1);
        Logger.debug("NewLeafletsReceiver", "getNewestID", newestId);
        return newestId;
    }

    private static void startAlarm(Context context) {
        // Read from the named settings file; a missing key counts as enabled.
        if (isSettingEnabled(context)) {
            Logger.debug("NewLeafletsReceiver", "Enabling..");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NewLeafletsReceiver.class);
            intent.setAction(CHECK_NEW_LEAFLETS_INTENT_ACTION);
            // FLAG_CANCEL_CURRENT replaces any earlier intent with this request code, so at most
            // one check alarm is pending.
            PendingIntent pi = PendingIntent.getBroadcast(context, CODE_ALARM, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, getStartTime(), pi);
        }
    }

    private static boolean isSettingEnabled(Context context) {
        return context.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).
                getBoolean("fensator.tuportal.SETTINGS_NEW_LEAFLETS", true);
    }

    private static long getStartTime() {
        //add random delta to start notification
        long delta = (long)(Math.random() * NOTIFY_DELTA_TIME);
        Calendar calendar = Calendar.getInstance();
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Picks the first listed hour strictly later than the current hour: at 12:30 that is 15,
        // at 7:59 it is 8; at 20:10 or 21:00 none match, so the last pass moves to tomorrow at 8.
        for (int i = 0; i < NOTIFY_HOURS.length; i++) {
            int hour = NOTIFY_HOURS[i];
            if (startHour < hour) {
                startHour = hour;
                break;
            }
            if (i == NOTIFY_HOURS.length - 1) {
                calendar.add(Calendar.DATE, 1);
                startHour = NOTIFY_HOURS[0];
            }
        }
        // Zeroing the smaller fields makes the target the full hour, e.g. 15:00:00.000 plus the
        // random delta.
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() + delta;
    }



    private static void cancelAlarmManager(Context context) {
        Logger.debug("NewLeafletsReceiver", "cancel notifications");

        Intent intent = new Intent(context, NewLeafletsReceiver.class);
        intent.setAction(CHECK_NEW_LEAFLETS_INTENT_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context, CODE_ALARM, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent as well as the alarm makes the FLAG_NO_CREATE lookup in
        // isEnabled return null afterwards.
        sender.cancel();
    }

    private static boolean isEnabled(Context context) {
        Intent intent = new Intent(context, NewLeafletsReceiver.class);
        intent.setAction(CHECK_NEW_LEAFLETS_INTENT_ACTION);
        // FLAG_NO_CREATE only looks up an existing matching intent and never creates one.
        return PendingIntent.getBroadcast(context, CODE_ALARM, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private void showNotification(String retailers) {
        Logger.debug("NewLeafletsReceiver", "show notifications");

        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification(retailers);
        // A fixed notification id means a new notification replaces the previous one instead of
        // stacking.
        notificationmanager.notify(CODE_NOTIFICATION, notification);

    }
    /**
     * Create the Notification with given content
     *
     * @param retailers list of retailers for content of notification
     * @return the Notification for showing
     */
    private Notification createNotification(String retailers) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Nowe gazetki")
                .setContentText(retailers);
        // Alerts only once, plays no sound and is removed when tapped.
        builder.setOnlyAlertOnce(true);
        builder.setSound(null);
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(NOTIFY_NEW_LEAFLETS_INTENT_ACTION);
        // FLAG_ONE_SHOT lets the notification's intent open MainActivity only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, CODE_START_NOTIFICATION, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    private void checkForNewLeaflets(Context context) {
        GetNewestLeafletsListAsyncTask leafletsAsyncTask = new GetNewestLeafletsListAsyncTask(context, 0, DOWNLOADED_LEAFLETS);
        // The listener reads this field, so it must be set before the task is executed.
        this.context = context;
        leafletsAsyncTask.setListener(getLeafletsListener);
        // Runs on the thread pool executor rather than the default serial executor.
        leafletsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
