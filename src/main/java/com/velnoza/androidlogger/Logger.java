/*
 * Abstract logger that turns a level, an optional message object and an optional throwable into
 * one string and hands it to a subclass's print(Level, String). Filtering and tag choice consult
 * baseConfig and, only when the subclass also implements ConfigSetter, the logger's own config
 * from getConfig(). The public level methods (i, e, d, v, w and t) all funnel into the
 * three-argument print, which writes the message, then a separator, then the throwable rendered
 * under whichever config sets stack-trace behavior. Format variants run String.format before any
 * level check, so they pay that cost even when the level is disabled.
 */
package com.velnoza.androidlogger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public abstract class Logger extends BaseLogger {

    protected String loggerTag;

    /**
     * Fixed at construction, since the runtime class cannot change; it gates every per-logger
     * config lookup below.
     */
    private final boolean hasConfig = this instanceof ConfigSetter;

    @Nullable
    private BaseLoggerConfig getConfigIfDefined() {
        // Null means no per-logger config, so callers fall back to baseConfig.
        return hasConfig ? getConfig() : null;
    }

    @Override
    protected String getTag(Level level) {
        BaseLoggerConfig config = getConfigIfDefined();
        // The per-logger tag wins only when it is non-null; otherwise baseConfig's tag is
        // formatted for the same level.
        if (config != null && config.getTag() != null) {
            return LoggerUtils.formatTag(config.getTag(), level);
        }
        return LoggerUtils.formatTag(baseConfig.getTag(), level);
    }

    @Override
    protected Context getApplicationContext() {
        return LoggerUtils.getApplicationContext();
    }

    @Override
    protected String getMessage(Object message) {
        return message == null ? null : LoggerUtils.formatMessage(message);
    }

    @Override
    protected boolean isLevelAllowed(@NonNull Level level) {
        BaseLoggerConfig config = getConfigIfDefined();
        // Without a per-logger config every level passes here; print still requires baseConfig to
        // allow it.
        return config == null || config.isLevelAllowed(level);
    }

    @Override
    void print(Level level, Object message, Throwable throwable) {
        // Both checks must pass, so either config can silence a level.
        if (baseConfig.isLevelAllowed(level) && isLevelAllowed(level)) {
            String messageString = getMessage(message);
            StringBuilder log = new StringBuilder();
            // Traced cases: null message and no throwable gives "null"; an empty message and no
            // throwable gives "[empty log message]"; an empty message with a throwable appends
            // nothing, leaving only the throwable text.
            if (messageString != null || throwable != null) {
                if (TextUtils.isEmpty(messageString) && throwable == null) {
                    log.append("[empty log message]");
                } else if (!TextUtils.isEmpty(messageString)) {
                    log.append(messageString);
                }
            } else {
                log.append("null");
            }
            if (throwable != null) {
                // The separator goes in only after some text, so a bare throwable is not prefixed
                // with it.
                if (log.length() > 0) {
                    log.append(baseConfig.getThrowableSeparator());
                }
                BaseLoggerConfig config = getConfigIfDefined();
                // The per-logger config renders the throwable only when its stack-trace setting is
                // non-null; the whole config is then passed, not just that flag.
                if(config != null && config.isLogThrowableWithStackTrace() != null) {
                    log.append(LoggerUtils.throwableToString(throwable, config));
                } else {
                    log.append(LoggerUtils.throwableToString(throwable, baseConfig));
                }
            }
            print(level, log.toString());
        }
    }

    /**
     * Receives the finished text, already filtered by level.
     */
    protected abstract void print(Level level, String message);

    public void i(Object message) {
        print(Level.INFO, message, null);
    }

    public void iF(String m, Object... args) {
        // A format string that does not match its arguments throws from String.format here, before
        // any level check.
        print(Level.INFO, String.format(m, args), null);
    }

    public void i(Object... messages) {
        // Joins the varargs using baseConfig's separator, not a per-logger one.
        print(Level.INFO, LoggerUtils.array2String(baseConfig.getSeparator(), messages), null);
    }

    public void i(Throwable throwable) {
        print(Level.INFO, null, throwable);
    }

    public void i(Object message, Throwable throwable) {
        print(Level.INFO, message, throwable);
    }

    public void e(Object message) {
        print(Level.ERROR, message, null);
    }

    public void eF(String m, Object... args) {
        print(Level.ERROR, String.format(m, args), null);
    }

    public void e(Object... messages) {
        print(Level.ERROR, LoggerUtils.array2String(baseConfig.getSeparator(), messages), null);
    }

    public void e(Throwable throwable) {
        print(Level.ERROR, null, throwable);
    }

    public void e(Object message, Throwable throwable) {
        print(Level.ERROR, message, throwable);
    }

    public void d(Object message) {
        print(Level.DEBUG, message, null);
    }

    public void dF(String m, Object... args) {
        print(Level.DEBUG, String.format(m, args), null);
    }

    public void d(Object... messages) {
        print(Level.DEBUG, LoggerUtils.array2String(baseConfig.getSeparator(), messages), null);
    }

    public void d(Throwable throwable) {
        print(Level.DEBUG, null, throwable);
    }

    public void d(Object message, Throwable throwable) {
        print(Level.DEBUG, message, throwable);
    }

    public void v(Object message) {
        print(Level.VERBOSE, message, null);
    }

    public void vF(String m, Object... args) {
        print(Level.VERBOSE, String.format(m, args), null);
    }

    public void v(Object... messages) {
        print(Level.VERBOSE, LoggerUtils.array2String(baseConfig.getSeparator(), messages), null);
    }

    public void v(Throwable throwable) {
        print(Level.VERBOSE, null, throwable);
    }

    public void v(Object message, Throwable throwable) {
        print(Level.VERBOSE, message, throwable);
    }

    public void w(Object message) {
        print(Level.WARNING, message, null);
    }

    public void wF(String m, Object... args) {
        print(Level.WARNING, String.format(m, args), null);
    }

    public void w(Object... messages) {
        print(Level.WARNING, LoggerUtils.array2String(baseConfig.getSeparator(), messages), null);
    }

    public void w(Throwable throwable) {
        print(Level.WARNING, null, throwable);
    }

    public void w(Object message, Throwable throwable) {
        print(Level.WARNING, message, throwable);
    }

    public void t() {
        // The $ placeholders are sent as literal text at DEBUG level; this class substitutes none
        // of them.
        d("at $FullClassName.$MethodName$CodeLine");
    }

}
