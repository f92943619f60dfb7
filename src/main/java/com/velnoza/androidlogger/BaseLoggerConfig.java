package com.velnoza.androidlogger;

import android.support.annotation.NonNull;

/** What a config tells a logger: its tag, its lowest level, how throwables and parts are written. */
public class BaseLoggerConfig {

    protected String tag;
    protected Level level = Level.VERBOSE;
    protected Boolean logThrowableWithStackTrace;
    protected String throwableSeparator = ": ";
    protected String separator = " ";

    public String getTag() {
        return tag;
    }

    public boolean isLevelAllowed(@NonNull Level level) {
        return level.compareTo(this.level) >= 0;
    }

    /** Null when not set, so a logger's own config can leave the choice to the base config. */
    public Boolean isLogThrowableWithStackTrace() {
        return logThrowableWithStackTrace;
    }

    public String getThrowableSeparator() {
        return throwableSeparator;
    }

    public String getSeparator() {
        return separator;
    }
}
