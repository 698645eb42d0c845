/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Play Services),
 * which is not served here. The builders make the parameter map of a hit, using the Measurement
 * Protocol's parameter names.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        /**
         * A null value is skipped here, so any earlier value for that name stays in the map; the
         * Analytics library's set stores the pair as given and only turns away a null name.
         */
        protected final T set(String name, String value) {
            if (value != null) {
                params.put(name, value);
            }
            @SuppressWarnings("unchecked") T self = (T) this;
            return self;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    @Deprecated
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }
}
