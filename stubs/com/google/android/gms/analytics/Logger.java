/*
 * Stand-in for com.google.android.gms.analytics.Logger (Google Analytics for Android). The version
 * that fits beside play-services-base 15.0.1 needs play-services-analytics-impl, which is not
 * served here; the one served whole, 8.4.0, calls Play services classes that 15.0.1 no longer has.
 * Only the member the app calls; it logs nothing.
 */
package com.google.android.gms.analytics;

public class Logger {

    /**
     * Ignores the level, unlike the Analytics logger.
     */
    public void setLogLevel(int level) {
    }
}
