package com.velnoza.androidlogger;

import android.util.Log;

/** Log levels, from the most to the least verbose, each with its android.util.Log priority. */
public enum Level {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR);

    final int priority;

    Level(int priority) {
        this.priority = priority;
    }
}
