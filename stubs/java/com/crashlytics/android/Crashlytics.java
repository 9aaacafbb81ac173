/*
 * Stand-in for Crashlytics (com.crashlytics.android), not the real SDK: a kit that Fabric.with takes
 * and that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
