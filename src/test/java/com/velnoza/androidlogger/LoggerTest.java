package com.velnoza.androidlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** A logger with a config of its own that keeps what it prints. */
    static class RecordingLogger extends Logger implements ConfigSetter {
        final List<String> printed = new ArrayList<>();

        @Override
        protected void print(Level level, String message) {
            printed.add(level + " " + message);
        }
    }

    private final RecordingLogger logger = new RecordingLogger();

    @After
    public void resetBaseLevel() {
        ((LoggerConfig) Logger.getBaseConfig()).setLevel(Level.WARNING);
    }

    @Test
    public void baseAndOwnConfigBothFilterLevels() {
        ((LoggerConfig) Logger.getBaseConfig()).setLevel(Level.INFO);
        logger.d("dropped by the base config");
        logger.i("kept");
        LoggerConfig own = new LoggerConfig(null);
        own.setLevel(Level.ERROR);
        logger.setConfig(own);
        logger.w("dropped by the logger's config");
        logger.e("kept too");
        assertEquals("[INFO kept, ERROR kept too]", logger.printed.toString());
    }

    @Test
    public void nullEmptyAndJoinedMessages() {
        ((LoggerConfig) Logger.getBaseConfig()).setLevel(Level.VERBOSE);
        logger.v((Object) null);
        logger.v("");
        logger.v("a", 1, null);
        assertEquals("[VERBOSE null, VERBOSE [empty log message], VERBOSE a 1 null]", logger.printed.toString());
    }

    @Test
    public void throwableFollowsTheSeparatorOnlyAfterText() {
        IllegalStateException failure = new IllegalStateException("boom");
        logger.e("failed", failure);
        logger.e(failure);
        logger.e("", failure);
        assertEquals("ERROR failed: java.lang.IllegalStateException: boom", logger.printed.get(0));
        assertEquals("ERROR java.lang.IllegalStateException: boom", logger.printed.get(1));
        assertEquals(logger.printed.get(1), logger.printed.get(2));
        assertTrue(logger.printed.size() == 3);
    }
}
