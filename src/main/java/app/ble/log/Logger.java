/*
 * Sends non-null messages to Android's log under one fixed tag at error, info or warn level, and
 * the shared static enabled flag silences all three.
 */
package app.ble.log;

import android.util.Log;

public final class Logger {
    public static boolean enabled = true;
    public static void error(String msg) {
        if (enabled && msg != null)
            Log.e("FastBle", msg);
    }

    public static void info(String msg) {
        if (enabled && msg != null)
            Log.i("FastBle", msg);
    }

    public static void warn(String msg) {
        if (enabled && msg != null)
            Log.w("FastBle", msg);
    }
}
