package com.velnoza.androidlogger;

/** A config whose level can be changed. */
public class LoggerConfig extends BaseLoggerConfig {

    public LoggerConfig(String tag) {
        this.tag = tag;
    }

    public void setLevel(Level level) {
        this.level = level;
    }
}
