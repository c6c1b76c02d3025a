/*
 * One flag gates every debug message, and String.valueOf makes a null message log as "null".
 */
package com.sybetro.util;

import android.util.Log;

/**
 * Debug logging for requests, responses and SQL. AppUtils.initLogger turns it on for debuggable
 * builds only.
 */
public class AppLog {

    static boolean enabled;

    public static void log(String tag, String message) {
        if (enabled)
            Log.d(tag, String.valueOf(message));
    }
}
