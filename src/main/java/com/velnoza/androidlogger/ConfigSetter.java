package com.velnoza.androidlogger;

/** A logger that implements this has a config of its own, checked beside the base config. */
public interface ConfigSetter {

    void setConfig(BaseLoggerConfig config);
}
