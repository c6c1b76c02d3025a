/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android).
 * The version that fits beside play-services-base 15.0.1 needs play-services-analytics-impl,
 * which is not served here; the one served whole, 8.4.0, calls Play services classes that 15.0.1
 * no longer has.
 * Only the members the app calls; it sends and records nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // Gives a new object on every call, where the library returns one shared instance.
        return new GoogleAnalytics();
    }

    public Logger getLogger() {
        return new Logger();
    }

    /**
     * A tracker for the given tracking id.
     */
    public Tracker newTracker(String trackingId) {
        // The tracking id is ignored and the tracker is not tied to it, unlike the library.
        return new Tracker();
    }

    /**
     * A tracker configured by the given xml resource.
     */
    public Tracker newTracker(int configResId) {
        // The resource id is ignored and no xml is read, where the library configures the tracker
        // from it.
        return new Tracker();
    }
}
