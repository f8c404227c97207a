// Stand-in for Fabric (io.fabric.sdk.android), a crash-report service that can't be had here:
// a kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
