/*
 * Logs a throwable at error level, with its stack trace.
 */
package mao.fileutils;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable error) {
        Log.e("FileBrowser", error.toString(), error);
    }
}
