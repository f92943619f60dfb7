package com.fensator.mobile.tuportal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnoza.androidlogger.Logger;

/**
 * After a reboot the alarms are gone: arms again those MainActivity arms, as the settings say.
 * The component is enabled or disabled by the "start on boot" setting.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Logger.debug("BootReceiver", "boot completed");
            // Arms only when SETTINGS_NEW_LEAFLETS is on (checked inside).
            NewLeafletsReceiver.createAlarm(context);
            // 0 means near-gallery notifications are on.
            boolean notifyAboutNearGallery = context.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE)
                    .getInt("fensator.tuportal.SETTINGS_GALLERY_NOTIFICATIONS", 0) == 0;
            if (notifyAboutNearGallery && !NearShoppingCenterReceiver.isAlarmManagerSet(context)) {
                NearShoppingCenterReceiver.setAlarmManager(context);
            }
        }
    }
}
