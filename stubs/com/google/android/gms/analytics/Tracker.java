/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android). The version
 * that fits beside play-services-base 15.0.1 needs play-services-analytics-impl, which is not
 * served here; the one served whole, 8.4.0, calls Play services classes that 15.0.1 no longer has.
 * Only the members the app calls; it sends and records nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit, which the real Tracker sends.
     */
    public void send(Map<String, String> params) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
