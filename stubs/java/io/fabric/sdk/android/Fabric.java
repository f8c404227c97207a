// Stand-in for Fabric (io.fabric.sdk.android), a crash-report service that can't be had here:
// starting it only logs which kits were asked for.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "crash reporting kit " + kit.getClass().getSimpleName() + " (local log only)");
        }
    }
}
