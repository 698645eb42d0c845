/*
 * Keeps a short history of TrackingGlobals in a static list, newest last, and sends the current
 * entry's values to analytics and crash reporting. pushGlobals starts a new entry by cloning the
 * current one, while getCurrentGlobals, getPreviousGlobals and findGlobalsByScreenId read from the
 * list. applyProvider is the main path: it reads the current entry and, if the provider agrees,
 * fans each value out through trackEvent (event client global attributes), trackUserProperty
 * (Amplitude, and Appboy for a few names) and logCrashlyticsValue. A null value clears the
 * matching attribute or property instead of setting it.
 */
package com.dalviza.melribex.metrics;

import android.Manifest;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.appboy.Appboy;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.bytedance.applog.TTAppLog;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;

import rx.functions.Func1;

/**
 * Keeps a short history of tracking globals and pushes the current values to the
 * analytics and crash reporting clients.
 */
public class MetricsGlobals {
    /**
     * Ordered oldest first, so getLast is the current entry. pushGlobals trims it to 10 entries,
     * but getCurrentGlobals can also add an entry when the list is empty.
     */
    private static final LinkedList<TrackingGlobals> globalsStack = new LinkedList<TrackingGlobals>();

    /**
     * The new entry copies the current entry's values through clone, or starts fresh when the
     * history is empty. It is appended, so it becomes the entry that getCurrentGlobals returns.
     */
    public static TrackingGlobals pushGlobals() {
        final TrackingGlobals globals;
        if (globalsStack.isEmpty()) {
            globals = new TrackingGlobals();
        } else {
            globals = globalsStack.getLast().clone();
        }
        globalsStack.addLast(globals);

        // Keep only the last 10 entries.
        while (globalsStack.size() > 10) globalsStack.removeFirst();

        return globals;
    }

    /**
     * Does nothing unless provider.shouldTrack accepts the current entry. User, play session, tab
     * and location are sent only when present, so an absent value leaves the earlier one in place.
     */
    public static void applyProvider(final TrackingGlobalsProvider provider) {
        final TrackingGlobals globals = MetricsGlobals.getCurrentGlobals();
        if (provider.shouldTrack(globals)) {
            globals
                    .getLoggedInUser()
                    .ifPresent(MetricsGlobals::trackLoggedInUser);
            globals
                    .getPlaySessionId()
                    .ifPresent(MetricsGlobals::trackPlaySessionId);
            globals
                    .getTab()
                    .ifPresent(it -> {
                        new StringBuilder("setTab(").append(it).append(")");
                        trackEvent("tab", it);
                        trackUserProperty("Tab", it);
                        logCrashlyticsValue("tab", it);
                    });
            globals
                    .getLocation()
                    .ifPresent(it -> {
                        new StringBuilder("setLocation(").append(it).append(")");
                        trackEvent("location", it);
                        trackUserProperty("Location", it);
                        logCrashlyticsValue("location", it);
                    });

            // Unlike tab and location, these values are sent even when absent. orElse(null) makes
            // trackEvent remove the attribute, trackUserProperty unset the property, and
            // Crashlytics store a null string.
            final String subLocation = globals.getSubLocation().orElse(null);
            new StringBuilder("setSubLocation(").append(subLocation).append(")");
            trackEvent("query", subLocation);
            trackUserProperty("Sub Location", subLocation);
            logCrashlyticsValue("sub_location", subLocation);

            final String locationId = globals.getLocationId().orElse(null);
            new StringBuilder("setLocationId(").append(locationId).append(")");
            trackEvent("location_id", locationId);
            trackUserProperty("Location ID", locationId);
            logCrashlyticsValue("locationId", locationId);

            // Formats one entry as its location and screen id joined by a run of dashes.
            final Func1<TrackingGlobals, Optional<String>> printGlobalLocation = g ->
                    Optional.ofNullable(g.getLocation() + "--------" + g.getScreenId());

            // Walks the history newest first and puts one line per entry.
            final StringBuilder locationHistory = new StringBuilder("locationHistory: \n");
            locationHistory.append(
                    Stream
                            .of(globalsStack.descendingIterator())
                            .map(printGlobalLocation::call)
                            .map(g -> g.orElse("null"))
                            .collect(Collectors.joining("\n"))
            );
        }
    }

    /**
     * Never returns null. On an empty history it adds a fresh entry, so later reads see the same
     * instance.
     */
    @NonNull
    public static TrackingGlobals getCurrentGlobals() {
        if (globalsStack.isEmpty()) {
            final TrackingGlobals globals = new TrackingGlobals();
            globalsStack.addLast(globals);
        }
        return globalsStack.getLast();
    }

    /**
     * Returns the second-newest entry. For [A, B, C] this is B, but for [A] or an empty list it is
     * a new TrackingGlobals that is not added to the history.
     */
    @NonNull
    public static TrackingGlobals getPreviousGlobals() {
        TrackingGlobals globals;
        try {
            final Iterator<TrackingGlobals> iterator = globalsStack.descendingIterator();
            if (!iterator.hasNext()) {
                globals = new TrackingGlobals();
            } else {
                iterator.next();
                if (!iterator.hasNext()) {
                    globals = new TrackingGlobals();
                } else {
                    globals = iterator.next();
                }
            }
        } catch (final ConcurrentModificationException e) {
            // If the list changes while the iterator is in use, the exception is reported and a
            // fresh instance is returned instead of throwing.
            Crashlytics.logException(e);
            globals = new TrackingGlobals();
        }
        return globals;
    }

    /**
     * A null user means logged out. The user id is cleared, the counts are set to 0, the
     * Crashlytics identity is nulled and the TT id is set to 0. Both branches resend permissions
     * and video quality.
     */
    public static void trackLoggedInUser(final User it) {
        new StringBuilder("setLoggedInUser(").append(it).append(")");
        if (it != null) {
            trackEvent("user_id", it.getId());
            trackUserProperty("UserID", it.getId());
            trackUserProperty("Logged In User", "Logged In");
            trackUserProperty("Number of Flipagrams", it.getCounts().getFlipagrams());
            trackUserProperty("Number of Followers", it.getCounts().getFollowers());
            trackUserProperty("Number of Following", it.getCounts().getFollowings());
            MetricsGlobals.trackPermissions();
            MetricsGlobals.trackVideoQuality();
            // Crashlytics calls run only once Fabric is initialized; otherwise they are skipped.
            if (Fabric.isInitialized()) {
                Crashlytics.setUserName(it.getUsername());
                Crashlytics.setUserEmail(it.getEmail());
                Crashlytics.setUserIdentifier(it.getId());
            }
            try {
                // Long.parseLong throws NumberFormatException for a non-numeric id. The catch logs
                // it so that login tracking does not fail.
                TTAppLog.getInstance().setId(Long.parseLong(it.getId()));
            } catch (Exception e) {
                Log.e("FG/MetricsGlobals",
                        "TT login set user id exception");
            }
        } else {
            trackEvent("user_id", null);
            trackUserProperty("UserID", null);
            trackUserProperty("Logged In User", "Logged Out");
            trackUserProperty("Number of Flipagrams", 0);
            trackUserProperty("Number of Followers", 0);
            trackUserProperty("Number of Following", 0);
            MetricsGlobals.trackPermissions();
            MetricsGlobals.trackVideoQuality();
            if (Fabric.isInitialized()) {
                Crashlytics.setUserName(null);
                Crashlytics.setUserEmail(null);
                Crashlytics.setUserIdentifier(null);
            }
            try {
                TTAppLog.getInstance().setId(0L);
            } catch (Exception e) {
                Log.e("FG/MetricsGlobals",
                        "TT logout set user id exception");
            }
        }
    }

    /**
     * Maps the stored preference code to a label: 0 gives Auto, 1 gives High, 2 gives Low, and any
     * other value gives Unknown.
     */
    public static void trackVideoQuality() {
        String videoQuality;
        switch (Prefs.getVideoQuality()) {
            case 0:
                videoQuality = "Auto";
                break;
            case 1:
                videoQuality = "High";
                break;
            case 2:
                videoQuality = "Low";
                break;
            default:
                videoQuality = "Unknown";
        }
        trackUserProperty("Video Quality Setting", videoQuality);
    }

    /**
     * Each property stores the toString of the value isGranted returns, because trackUserProperty
     * stringifies non-null values.
     */
    public static void trackPermissions() {
        trackUserProperty("Storage Permission", PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE));
        trackUserProperty("Camera Permission", PermissionHelper.isGranted(Manifest.permission.CAMERA));
        trackUserProperty("Microphone Permission", PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO));
        trackUserProperty("Contacts Permission", PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS));
    }

    /**
     * Sets a new random id on the current entry, then reads it back from the entry and sends it to
     * all three sinks.
     */
    public static void resetPlaySessionId() {
        getCurrentGlobals().setPlaySessionId(Strings.randomId());
        trackPlaySessionId(getCurrentGlobals().getPlaySessionId().orElse(null));
    }

    static void trackPlaySessionId(final String playSessionId) {
        new StringBuilder("setPlaySessionId(").append(playSessionId).append(")");
        trackEvent("play_session_id", playSessionId);
        trackUserProperty("Play Session Id", playSessionId);
        logCrashlyticsValue("play_session_id", playSessionId);
    }

    /**
     * Picks the typed Crashlytics setter from the runtime type of value. For example, an Integer 5
     * goes to setInt and a String goes to setString. Null falls through to setString with a null
     * value.
     */
    private static void logCrashlyticsValue(final String key, final Object value) {
        if (Fabric.isInitialized()) {
            if (boolean.class.isInstance(value) || Boolean.class.isInstance(value)) {
                Crashlytics.setBool(key, ((Boolean) value).booleanValue());
            } else if (long.class.isInstance(value) || Long.class.isInstance(value)) {
                Crashlytics.setLong(key, ((Long) value).longValue());
            } else if (int.class.isInstance(value) || Integer.class.isInstance(value)) {
                Crashlytics.setInt(key, ((Integer) value).intValue());
            } else if (float.class.isInstance(value) || Float.class.isInstance(value)) {
                Crashlytics.setFloat(key, ((Float) value).floatValue());
            } else if (double.class.isInstance(value) || Double.class.isInstance(value)) {
                Crashlytics.setDouble(key, ((Double) value).doubleValue());
            } else {
                Crashlytics.setString(key, (value != null) ? value.toString() : null);
            }
        }
    }

    /**
     * Null unsets the Amplitude property; any other value is set as its string form. Only the four
     * names checked below are also copied to the Appboy user, and only for non-null values.
     */
    public static void trackUserProperty(final String propName, final Object value) {
        if (value == null) {
            Identify identify = new Identify();
            identify.unset(propName);
            Amplitude.getInstance().identify(identify);
        } else {
            new StringBuilder("Track User Profile Property (").append(propName).append(", ").append(value).append(")");
            Identify identify = new Identify();
            identify.set(propName, value.toString());
            Amplitude.getInstance().identify(identify);

            if (propName.equals("Number of Flipagrams") || propName.equals("Number of Followers") || propName.equals("Number of Following") || propName.equals("Logged In User")) {
                Appboy.getInstance(MelribexApplication.getAppContext()).getCurrentUser().setCustomUserAttribute(propName, value.toString());
            }
        }
    }

    /**
     * Works through MetricsClient.withEventClient. A null value removes the global attribute, so
     * an old value is not attached to later events.
     */
    public static void trackEvent(final String eventName, final String value) {
        if (value != null) MetricsClient.withEventClient(client -> client.addGlobalAttribute(eventName, value));
        else MetricsClient.withEventClient(client -> client.removeGlobalAttribute(eventName));
    }

    /**
     * Scans from newest to oldest for the first entry whose screen id equals screenId and returns
     * the next older entry. For [A, B, C] with C matching, this is B. A null screenId, no match,
     * or a match on the oldest entry falls back to getPreviousGlobals.
     */
    public static TrackingGlobals findGlobalsByScreenId(final String screenId) {
        if (screenId != null) {
            final Iterator<TrackingGlobals> iterator = globalsStack.descendingIterator();
            while (iterator.hasNext()) {
                // A match counts only if iterator.hasNext() is also true, so the next() call below
                // always has an older entry to return.
                if (iterator.next()
                            .getScreenId()
                            .filter(Lambdas::isNotNull)
                            .map(id -> TextUtils.equals(id, screenId))
                            .map(itsTrue -> itsTrue && iterator.hasNext())
                            .orElse(false)) {
                    return iterator.next();
                }
            }
        }
        return getPreviousGlobals();
    }
}
