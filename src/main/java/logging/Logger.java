/*
 * Thin static wrappers over android.util.Log: log and debug both write at debug level, info and
 * error at their own, and String.valueOf turns a null message into "null".
 */
package logging;

import android.util.Log;

/**
 * Static logging by tag and message, one method per level.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
