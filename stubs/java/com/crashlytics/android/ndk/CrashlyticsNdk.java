// Stand-in for Crashlytics' native crash kit (com.crashlytics.android.ndk), a crash-report service
// that can't be had here: it reports nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
