/*
 * Static front over android.util.Log. Debug and verbose lines are written only while debugEnabled
 * is true, and info, warn and error always reach logcat. The log, logInfo, logDebug, logWarning,
 * logError, logException and logWithDetail methods forward to those, so they follow the same
 * rules.
 */
package in.dortarix.godel.util;

import android.util.Log;

/**
 * The SDK's logger, writing to logcat; debug and verbose lines only while debugEnabled is set.
 */
public class Logger {
    /**
     * Public and mutable, so any code can turn debug output on for the whole process. It is off by
     * default.
     */
    public static boolean debugEnabled = false;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logWithDetail(String tag, String msg, String detail) {
        // Joined as message, colon, space, detail, so Load and timeout give Load: timeout.
        info(tag, msg + ": " + detail);
    }
}
