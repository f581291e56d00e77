package unnamed;

import android.util.Log;

/**
 * Simple logger class for the extensions to use. All messages go to one tag
 * and are only written when debug logging is enabled for that tag.
 */
public final class ExtensionLogger {

    /**
     * Every method logs under this tag, so a single setting enables or silences all extension
     * output.
     */
    private static String tag = "ExtensionUtils";

    /**
     * Log at verbose level if logging is enabled.
     *
     * @param msg The log message.
     */
    public static void logVerbose(String msg) {
        // Nothing is written unless this tag is loggable at DEBUG.
        if (isLoggable()) {
            Log.v(tag, msg);
        }
    }

    /**
     * Log an exception at error level if logging is enabled.
     *
     * @param msg A message explaining the exception.
     * @param tr  The Throwable.
     */
    public static void logException(String msg, Throwable tr) {
        if (isLoggable()) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Checks at DEBUG, so verbose messages also need DEBUG to be enabled, and errors and warnings
     * stay silent until it is.
     */
    private static boolean isLoggable() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    /**
     * Log at error level if logging is enabled.
     *
     * @param msg The log message.
     */
    public static void logError(String msg) {
        if (isLoggable()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Log an exception at warn level if logging is enabled.
     *
     * @param msg A message explaining the exception.
     * @param tr  The throwable.
     */
    public static void logWarningException(String msg, Throwable tr) {
        if (isLoggable()) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Log at warn level if logging is enabled.
     *
     * @param msg The log message.
     */
    public static void logWarning(String msg) {
        if (isLoggable()) {
            Log.w(tag, msg);
        }
    }

    /**
     * Log at debug level if logging is enabled.
     *
     * @param msg The log message.
     */
    public static void logDebug(String msg) {
        if (isLoggable()) {
            Log.d(tag, msg);
        }
    }
}
