/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android), which is
 * not served here. Only the members the app calls; it sends and records nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
