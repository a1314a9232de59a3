/*
 * Writes messages to Android's log under one fixed tag. log and debug both log at debug level, and
 * error and logError both at error level. String.valueOf turns a null message into the text null
 * instead of failing.
 */
package com.teldetra.android.utility;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log, all under one tag.
 */
public class Logger {
    private static final String TAG = "Teldetra";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
