/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android).
 * The version that fits beside play-services-base 15.0.1 needs play-services-analytics-impl,
 * which is not served here; the one served whole, 8.4.0, calls Play services classes that 15.0.1
 * no longer has.
 * Only the builder the app uses; its hits are empty.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /**
         * The library's builder already puts the hit type, a screen view, in its map. This one
         * gives a new empty map on every call.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
