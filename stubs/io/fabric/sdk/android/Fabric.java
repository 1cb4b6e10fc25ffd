/*
 * Stand-in for the Fabric crash-report service, which no package registry serves. It keeps the
 * kits handed to it once and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit... kits) {
        this.kits = kits;
    }

    /** Starts the service once with the given kits and returns it. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        // The context is ignored here; the real Fabric.with rejects a null one.
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    /** A part of the service that Fabric.with starts. */
    public abstract static class Kit {
    }
}
