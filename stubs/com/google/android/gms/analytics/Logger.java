/*
 * Stand-in for com.google.android.gms.analytics.Logger (Google Analytics for Android), which is
 * not served here. Only the member the app calls; it logs nothing.
 */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
