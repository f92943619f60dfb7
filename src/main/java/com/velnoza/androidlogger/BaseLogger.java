/*
 * Holds what every logger shares: a base config tagged "TuPortal", and static shortcuts that send
 * messages at one level each through a single default logger. That default logger's print writes
 * straight to android.util.Log, using the level's priority and the tag its getTag gives.
 * Subclasses supply the tag, context, message text and level filtering, and a logger's own config
 * is set through setConfig.
 */
package com.velnoza.androidlogger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * The shared side of the loggers: one base config that every logger obeys, and static calls that
 * print through one default logger to android.util.Log.
 */
public abstract class BaseLogger {

    /**
     * Declared as LoggerConfig so its level can be changed, while getBaseConfig hands it out as
     * the read-only base type.
     */
    protected static final LoggerConfig baseConfig = new LoggerConfig("TuPortal");

    private static final Logger defaultLogger = new Logger() {
        @Override
        protected void print(Level level, String message) {
            Log.println(level.priority, getTag(level), message);
        }
    };

    private BaseLoggerConfig config;

    public static BaseLoggerConfig getBaseConfig() {
        return baseConfig;
    }

    public static void verbose(Object... messages) {
        defaultLogger.v(messages);
    }

    public static void debug(Object... messages) {
        defaultLogger.d(messages);
    }

    public static void info(Object... messages) {
        defaultLogger.i(messages);
    }

    public static void warning(Object... messages) {
        defaultLogger.w(messages);
    }

    public static void error(Object... messages) {
        defaultLogger.e(messages);
    }

    protected BaseLoggerConfig getConfig() {
        return config;
    }

    /** Used by loggers that implement ConfigSetter. */
    public void setConfig(BaseLoggerConfig config) {
        this.config = config;
    }

    protected abstract String getTag(Level level);

    protected abstract Context getApplicationContext();

    protected abstract String getMessage(Object message);

    protected abstract boolean isLevelAllowed(@NonNull Level level);

    abstract void print(Level level, Object message, Throwable throwable);
}
