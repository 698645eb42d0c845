/*
 * Static helpers that send analytics to two back ends: Mixpanel, reached through a MixpanelAPI
 * instance looked up on each call, and a Tracker that receives category/action/label events with
 * custom dimensions. Event and super-property calls turn key/value varargs or string lists into
 * JSONObject payloads before passing them to Mixpanel. The class also holds two pieces of shared
 * static state: a Tracker created on first use and the current screen name, which starts as
 * "Home".
 */
package com.dalviza.melribex.util;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.tracking.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracking {

    /**
     * Created on first use by getTracker and then shared by every caller in the process.
     */
    private static Tracker tracker;

    /**
     * Process-wide current screen, read and written only through the accessors below, without
     * synchronization.
     */
    private static String screenName = "Home";

    public static void setSuperProperty(final String key, final Object value) {
        Log.log("Fg/Tracking", "Setting Super Property: " + key + "(" + value + ")");
        // Registered super properties are attached by Mixpanel to later tracked events; a null
        // value is dropped by buildJsonProperties, so an empty object is registered instead.
        getMixpanelApi().registerSuperProperties(buildJsonProperties(key, value));
    }

    public static void setSuperPropertyList(final String key, final List<String> items) {
        // The list is stored as one JSON array under the key, e.g. ("tags", [a, b]) registers
        // {"tags":["a","b"]}.
        getMixpanelApi().registerSuperProperties(buildJsonArrayProperty(key, items));
    }

    public static void trackApplicationDestroy() {
        // Flushing here pushes any events still queued in the Mixpanel client before the
        // application goes away.
        getMixpanelApi().flush();
        Log.log("Fg/Tracking", "trackApplicationDestroy");
    }

    public static void trackPushRegistrationId(String registrationId) {
        getMixpanelApi().getPeople().setPushRegistrationId(registrationId);
        Log.log("Fg/Tracking", "trackPushRegistrationId(" + registrationId + ")");
    }

    public static void incrementPeopleProperty(String propertyName) {
        getMixpanelApi().getPeople().increment(propertyName, 1);
        Log.log("Fg/Tracking", "increment(" + propertyName + ", 1.0)");
    }

    /**
     * Arguments alternate key, value; an odd count makes buildJsonProperties throw
     * IllegalArgumentException.
     */
    public static void trackMpEventPairs(String eventName, Object... pairs) {
        trackMpEvent(eventName, buildJsonProperties(pairs));
    }

    public static void trackMpEvent(String eventName, JSONObject properties) {
        getMixpanelApi().track(eventName, properties);
        // The super properties are logged too, since Mixpanel merges them into this event.
        Log.log("Fg/Tracking", "trackMpEvent(" + eventName + ", " + properties + ") superProperties:" + getMixpanelApi().getSuperProperties());
    }

    public static void trackGaEvent(String category, String action, String label, Number value, CustomDimension... dimensions) {
        // A null value is logged as 0 but is still passed on to Tracker as null.
        Log.log("Fg/Tracking", "trackGaEvent(" + category + ", " + action + ", " + label + ", " + (value == null ? 0 : value.longValue()) + ", " + Arrays.toString(dimensions) + ")");
        // Ensures the shared Tracker has been created before the static send.
        getTracker();
        Tracker.sendEvent(category, action, label, value, dimensions);
    }

    public static void trackGaEvent(String category, String action, String label, CustomDimension... dimensions) {
        // This overload and the ones below fill an omitted label, value or action with null and
        // all route to the full version.
        trackGaEvent(category, action, label, null, dimensions);
    }

    public static void trackGaEvent(String category, String action, Number value, CustomDimension... dimensions) {
        trackGaEvent(category, action, null, value, dimensions);
    }

    public static void trackGaEvent(String category, String action, CustomDimension... dimensions) {
        trackGaEvent(category, action, null, null, dimensions);
    }

    public static void trackGaEvent(String category, CustomDimension... dimensions) {
        trackGaEvent(category, null, null, null, dimensions);
    }

    public static JSONObject createEmptyProperties() {
        return buildJsonProperties();
    }

    private static JSONObject buildJsonProperties(Object... pairs) {
        // Checked before building anything so a trailing key without a value is never half-added.
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("need an even number of items");
        }
        JSONObject properties = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // Pairs with a null value are skipped, so ("a", 1, "b", null) yields {"a":1}; keys
                // go through toString, so non-String keys are accepted.
                if (pairs[i + 1] != null) {
                    properties.put(pairs[i].toString(), pairs[i + 1]);
                }
            }
        } catch (JSONException e) {
            // The error is reported and the pairs already added are still returned rather than
            // failing the call.
            MetricsClient.logException(e);
        }
        return properties;
    }

    private static JSONObject buildJsonArrayProperty(String key, List<String> strings) {
        JSONObject properties = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (String entry : strings) {
                array.put(entry);
            }
            properties.put(key, array);
        } catch (JSONException e) {
            // Failure is only printed, so the returned object may lack the key.
            e.printStackTrace();
        }
        return properties;
    }

    private static synchronized Tracker getTracker() {
        // The method is synchronized, so the null check and assignment are atomic and concurrent
        // first calls create a single Tracker.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
    
    public static MixpanelAPI getMixpanelApi() {
        // Looked up on every call with the application context instead of being kept in a field.
        return MixpanelAPI.getInstance(MelribexApplication.getContext(), "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * @return the screenName
     */
    public static String getScreenName() {
        return screenName;
    }

    /**
     * @param newScreen the screenName to set
     */
    public static void setScreenName(String newScreen) {
        screenName = newScreen;
    }
}
