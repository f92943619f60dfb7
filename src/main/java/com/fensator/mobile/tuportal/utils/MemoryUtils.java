package com.fensator.mobile.tuportal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public final class MemoryUtils {

    private static final int OFF_SCREEN_PAGE_LIMIT = 2;

    private static final int OFF_SCREEN_PAGE_LIMIT_LOW_RAM_DEVICE = 1;

    private static final long BYTE_PER_MB = 1048576L;

    private static final long LOW_RAM_DEVICE_PEAK = 100 * BYTE_PER_MB;// 100MB

    private static final long LOW_RAM_AVAILABLE = 100;// 100 Mb

    private static Integer cachedLimit = null;

    private MemoryUtils() {
    }

    /**
     * Computed once and cached in cachedLimit for the life of the process, so later calls ignore
     * context.
     * Returns 1 when the heap limit or free memory is low, otherwise 2.
     */
    public static int getOffscreenPageFragentsLimit(final Context context) {
        if (cachedLimit == null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            long heapSize = Runtime.getRuntime().maxMemory();
            activityManager.getMemoryInfo(mi);
            long availableMegs = mi.availMem / BYTE_PER_MB;
            heapSize /= BYTE_PER_MB ;
            Log.d("MEMORY_MANAGER", "HeapSize: " + heapSize + "mb Available: " + availableMegs);
            // The raw maxMemory() in bytes is compared with LOW_RAM_DEVICE_PEAK in bytes (100 *
            // 1048576 = 104,857,600). availableMegs is in BYTE_PER_MB units.
            if (Runtime.getRuntime().maxMemory() < LOW_RAM_DEVICE_PEAK || availableMegs < LOW_RAM_AVAILABLE) {
                Log.d("MEMORY_MANAGER", "Using low memory device setting");
                return cachedLimit = OFF_SCREEN_PAGE_LIMIT_LOW_RAM_DEVICE;
            } else {
                return cachedLimit = OFF_SCREEN_PAGE_LIMIT;
            }
        } else {
            return cachedLimit;
        }
    }

}
