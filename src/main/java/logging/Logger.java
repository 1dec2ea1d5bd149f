/*
 * Sends messages to Android's log: debug at debug level, log at info level.
 */
package logging;

import android.util.Log;

public abstract class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
