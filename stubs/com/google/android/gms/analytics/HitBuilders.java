/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android), which
 * is not served here. Only the builder the app uses; its hits are empty.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
