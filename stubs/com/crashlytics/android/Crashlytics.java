/*
 * Stand-in for the Crashlytics crash-report kit, which no package registry serves: a kit that
 * Fabric.with accepts and that sends no report.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
