/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting, started through Fabric),
 * which is not served here. It reports nothing.
 */
package com.crashlytics.android;

/**
 * Unlike the library class, which extends Fabric's Kit, this class has no superclass and no
 * members.
 */
public class Crashlytics {
}
