/*
 * Static helpers the loggers share for turning tags, messages and throwables into text, and for
 * finding the application context when none is passed in.
 */
package com.velnoza.androidlogger;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

final class LoggerUtils {

    private LoggerUtils() {
    }

    static String formatTag(String tag, Level level) {
        return tag;
    }

    static String formatMessage(Object message) {
        // Arrays print their contents, nested ones too, instead of the type-and-hash text of
        // toString; e.g. {1, {2}} gives "[1, [2]]", and null gives "null".
        if (message instanceof Object[]) {
            return Arrays.deepToString((Object[]) message);
        }
        return String.valueOf(message);
    }

    static String array2String(String separator, Object[] messages) {
        // A null array gives null rather than an empty string, so callers can tell the two apart.
        if (messages == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(formatMessage(messages[i]));
        }
        return builder.toString();
    }

    static String throwableToString(Throwable throwable, BaseLoggerConfig config) {
        // Only an explicit TRUE prints the full stack trace; null, meaning not set, falls back to
        // the one-line toString.
        return Boolean.TRUE.equals(config.isLogThrowableWithStackTrace())
                ? Log.getStackTraceString(throwable) : throwable.toString();
    }

    /** The running application, as the framework's ActivityThread knows it; null outside an app. */
    static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
