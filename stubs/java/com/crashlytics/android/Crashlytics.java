// Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that can't be had
// here: reports are written to the log instead of being sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable error) {
        Log.e("Crashlytics", "reported", error);
    }
}
