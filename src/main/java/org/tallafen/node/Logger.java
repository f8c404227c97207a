/*
 * Writes debug and error lines to the Android log under the tag "vfs"; debug text is built with
 * String.format.
 */
package org.tallafen.node;

import android.util.Log;

public final class Logger {
    private static final String TAG = "vfs";

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void logException(Throwable e, String message) {
        Log.e(TAG, message, e);
    }
}
