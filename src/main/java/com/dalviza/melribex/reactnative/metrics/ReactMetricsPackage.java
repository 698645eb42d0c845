/*
 * Forwards analytics calls from React Native JavaScript to native tracking back ends. The package
 * builds one module per context. The module's @ReactMethod entry points either update the shared
 * tracking globals (tab, location, sub-location, location id, play session) or send events to
 * MetricsClient, the Google Analytics tracker, the analytics event builder or the AppLog helpers.
 * Global setters go through updatePendingGlobals, which drops updates while uiVisible is false.
 * The show and click methods read the current and previous globals, so what they send depends on
 * which setters ran earlier.
 */
package com.dalviza.melribex.reactnative.metrics;

import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ss.android.common.lib.AppLogNewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class ReactMetricsPackage extends AbstractSingleModuleReactPackage {
    /**
     * Each call builds a fresh module bound to the given context, so each module starts with its
     * own uiVisible flag set to true.
     */
    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactMetricsModule(reactContext);
    }

    public static class ReactMetricsModule extends AbstractReactModule {
        /**
         * Starts true so that global updates from JavaScript are applied until setUiVisible(false)
         * is called.
         */
        private boolean uiVisible = true;

        public ReactMetricsModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        public void setUiVisible(boolean visible) {
            String.valueOf(visible);
            this.uiVisible = visible;
        }

        /**
         * Wraps the update in a provider that calls it and then returns true, and hands that
         * provider to MetricsGlobals.applyProvider. Nothing reaches MetricsGlobals when the UI is
         * flagged invisible.
         */
        private void updatePendingGlobals(Action1<TrackingGlobals> update) {
            if (uiVisible) {
                MetricsGlobals.applyProvider(g -> { update.call(g); return true; });
            }
        }

        @Override
        public String getName() {
            // React Native exposes the module to JavaScript under this name, so changing it breaks
            // every JavaScript caller.
            return "ReactMetricsModule";
        }

        @ReactMethod
        public void setPlaySessionId(String sessionId) {
            updatePendingGlobals(g -> g.setPlaySessionId(sessionId));
        }

        /**
         * Not gated by uiVisible, unlike setPlaySessionId, so a reset goes through even while the
         * UI is hidden.
         */
        @ReactMethod
        public void generateNewPlaySessionId() {
            MetricsGlobals.resetPlaySessionId();
        }

        @ReactMethod
        public void setTab(String tab) {
            updatePendingGlobals(g -> g.setTab(tab));
        }

        @ReactMethod
        public void setLocation(String location) {
            updatePendingGlobals(g -> g.setLocation(location));
        }

        @ReactMethod
        public void setSubLocation(String subLocation) {
            updatePendingGlobals(g -> g.setSubLocation(subLocation));
        }

        @ReactMethod
        public void setLocationId(String locationId) {
            updatePendingGlobals(g -> g.setLocationId(locationId));
        }

        @ReactMethod
        public void trackEvent(String name, @Nullable ReadableMap map) {
            MetricsClient.logEvent(name, toParams(map));
        }

        /**
         * The "Screen" key is written after conversion, so it overrides any "Screen" entry in the
         * map: {"Screen":"x"} with screenName "Home" logs Screen=Home.
         */
        @ReactMethod
        public void trackPageView(String screenName, @Nullable ReadableMap map) {
            Map<String, Object> params = toParams(map);
            params.put("Screen", screenName);
            MetricsClient.logEvent("Screen Shown", params);
        }

        /**
         * Metric keys must be decimal integer strings used as dimension indexes: {"3":"premium"}
         * sets dimension 3, while a key like "dim3" makes Integer.parseInt throw
         * NumberFormatException. A null metrics map sends the event with no custom dimensions.
         */
        @ReactMethod
        public void trackGaEvent(String category, String action, @Nullable String label, @Nullable Double value, @Nullable ReadableMap metrics) {
            CustomDimension.Builder customDimensions = CustomDimension.builder();
            if (metrics != null) {
                for (ReadableMapKeySetIterator iter = metrics.keySetIterator(); iter.hasNextKey();) {
                    String k = iter.nextKey();
                    String v = metrics.getString(k);
                    customDimensions.put(Integer.parseInt(k), v);
                }
            }
            Tracking.trackGaEvent(category, action, label, value, customDimensions.build());
        }

        @ReactMethod
        public void trackGaPageView(String screenName, @Nullable ReadableMap metrics) {
            // The user id and "logged_in" go into dimensions 5 and 6 only when a current user
            // exists. Because they are set before the metrics loop, a metrics entry keyed "5" or
            // "6" replaces them.
            Tracker t = MetricsClient.getAnalyticsTracker();
            HitBuilders.ScreenViewBuilder hit = new HitBuilders.ScreenViewBuilder();
            Optional.ofNullable(AuthApi.getCurrentUser()).ifPresent(user -> {
                hit.setCustomDimension(5, user.getId());
                hit.setCustomDimension(6, "logged_in");
            });
            if (metrics != null) {
                for (ReadableMapKeySetIterator iter = metrics.keySetIterator(); iter.hasNextKey();) {
                    String k = iter.nextKey();
                    String v = metrics.getString(k);
                    hit.setCustomDimension(Integer.parseInt(k), v);
                }
            }
            // The screen name is set on the tracker itself rather than on this hit, so later hits
            // sent through the same tracker also carry it.
            t.setScreenName(screenName);
            t.send(hit.build());
        }

        @ReactMethod
        public void trackAmazonEvent(String eventName, @Nullable ReadableMap stringAttrs, @Nullable ReadableMap numberAttrs) {
            // The lambda fills in the event that logAnalyticsEvent builds. String maps become
            // attributes and number maps become metrics, with each number read as a double and
            // boxed. Either map may be null and is then skipped.
            MetricsClient.logAnalyticsEvent(eventName, event -> {
                if (stringAttrs != null) {
                    for (ReadableMapKeySetIterator iter = stringAttrs.keySetIterator(); iter.hasNextKey();) {
                        String k = iter.nextKey();
                        event.withAttribute(k, stringAttrs.getString(k));
                    }
                }
                if (numberAttrs != null) {
                    for (ReadableMapKeySetIterator iter = numberAttrs.keySetIterator(); iter.hasNextKey();) {
                        String k = iter.nextKey();
                        event.withMetric(k, Double.valueOf(numberAttrs.getDouble(k)));
                    }
                }
            });
        }

        @ReactMethod
        public void trackTTAppLogEvent(@Nullable String eventName, @Nullable ReadableMap properties) {
            // With null properties nothing is sent, even when eventName is given. An empty map
            // still sends the event with an empty JSON object.
            if (properties != null) {
                JSONObject jsonObject = new JSONObject();

                for (ReadableMapKeySetIterator iter = properties.keySetIterator(); iter.hasNextKey();) {
                    String key = iter.nextKey();
                    String value = properties.getString(key);

                    // A failed put is printed and skipped, so the remaining keys still go into the
                    // object.
                    try {
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AppLogNewUtils.onEventV3(eventName, jsonObject);
            }
        }

        @ReactMethod
        public void trackTTApplogMelribexShow(String melribexId){
            // The current globals supply location, sub-location, tab and location id, while
            // triggeredFrom and triggeredId come from the previous globals. Any absent Optional
            // becomes null, and is3D is always "N".
            String location = MetricsGlobals.getCurrentGlobals().getLocation().orElse(null);
            String subLocation = MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null);
            String triggeredFrom =  MetricsGlobals.getPreviousGlobals().getLocation().orElse(null);
            String tab = MetricsGlobals.getCurrentGlobals().getTab().orElse(null);
            String locationId = MetricsGlobals.getCurrentGlobals().getLocationId().orElse(null);
            String triggeredId = MetricsGlobals.getPreviousGlobals().getLocationId().orElse(null);
            String is3D = "N";

            // Argument order: melribexId comes right after tab here, but after triggeredId in
            // melribexClick.
            TTEventUtils.getInstance().events()
                    .melribexShow(location, subLocation,
                            triggeredFrom, tab, melribexId,
                            locationId, triggeredId,
                            is3D, null, null);
        }

        @ReactMethod
        public void trackTTApplogMelribexClick(String melribexId, boolean isZoomClick){

            String location = MetricsGlobals.getCurrentGlobals().getLocation().orElse(null);
            String subLocation = MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null);
            String triggeredFrom = MetricsGlobals.getPreviousGlobals().getLocation().orElse(null);
            String tab = MetricsGlobals.getCurrentGlobals().getTab().orElse(null);
            String locationId = MetricsGlobals.getCurrentGlobals().getLocationId().orElse(null);
            String triggeredId = MetricsGlobals.getPreviousGlobals().getLocationId().orElse(null);
            // A zoom click sends "Y" and a normal tap sends "N"; no tracking code is ever passed.
            String isPinch = isZoomClick ? "Y":"N";
            String trackingCode = null;

            TTEventUtils.getInstance().events()
                    .melribexClick(location, subLocation,
                            triggeredFrom, tab,
                            locationId, triggeredId,
                            melribexId, isPinch, trackingCode, null);
        }

        /**
         * Converts a bridge map into a mutable HashMap. A null map yields an empty map, which
         * trackPageView relies on when it adds "Screen". Numbers always become Double, so
         * {"count":3,"ok":true} turns into count=3.0 and ok=true.
         */
        private Map<String, Object> toParams(@Nullable ReadableMap map) {
            Map<String, Object> params = new HashMap<>();
            if (map != null) {
                for (ReadableMapKeySetIterator iter = map.keySetIterator(); iter.hasNextKey();) {
                    String k = iter.nextKey();
                    ReadableType type = map.getType(k);
                    switch (type) {
                        case String:
                            params.put(k, map.getString(k));
                            break;
                        case Number:
                            params.put(k, map.getDouble(k));
                            break;
                        case Boolean:
                            params.put(k, map.getBoolean(k));
                            break;
                        case Null:
                            params.put(k, null);
                            break;
                        default:
                            // Nested maps and arrays are not accepted. The exception aborts the
                            // whole trackEvent or trackPageView call, so nothing is logged for
                            // that event.
                            throw new IllegalArgumentException("invalid type: " + type);
                    }
                }
            }
            return params;
        }
    }
}
