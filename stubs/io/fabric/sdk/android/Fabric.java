/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric, which starts Crashlytics), which is not
 * served here. Only the member the app calls; it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Empty here, unlike Fabric, which initializes the kits passed in.
     */
    public static void with(Context context, Crashlytics kit) {
    }
}
