/*
 * Stand-in for the Paytm payment gateway SDK's logger, which the app calls by its shortened name
 * com.paytm.pgsdk.a_2.a(tag, message). The SDK is not served here; this writes to the Android log.
 */
package com.paytm.pgsdk;

import android.util.Log;

public class a_2 {

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
