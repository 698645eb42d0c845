package com.dalviza.melribex.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Utilities for handling the UI states and extras of Activities and Fragments.
 */
public class Bundles {
    /**
     * Helper method for getting the Bundle of extras for an Activity, applying a Fragment argument bundle over it if needed.
     * Handlers for parameters found in the Intent extras may then be preempted by {@link Bundle} parameters, as, for
     * example, arguments passed into a Fragment.
     */
    public static Bundle getActivityExtras(Activity activity, Bundle args) {
        Bundle extras = activity.getIntent().getExtras();
        // A non-null args replaces the intent extras entirely; the two are not merged, so an extra
        // absent from args is not returned.
        return coalesce(extras, args);
    }

    /**
     * Makes the same choice as getActivityExtras, but never returns null.
     */
    public static Bundle getActivityExtrasOrEmpty(Activity activity, Bundle args) {
        Bundle extras = activity.getIntent().getExtras();
        extras = coalesce(extras, args);
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    /**
     * Returns {@code backup} unless it is null, in which case {@code bundle} is returned.
     */
    public static Bundle coalesce(Bundle bundle, Bundle backup) {
        return backup == null ? bundle : backup;
    }

    /**
     * Merges two Bundles by putting the contents of {@code addedBundle} in the base {@code bundle}.
     *
     * @return a new Bundle containing both the entries of {@code bundle} and {@code addedBundle} (or, if any keys overlap,
     * a value present in {@code addedBundle})
     */
    public static Bundle merge(Bundle bundle, Bundle addedBundle) {
        // The result is a new Bundle, so bundle itself is left unchanged.
        Bundle result = new Bundle(bundle);
        if (addedBundle != null) {
            result.putAll(addedBundle);
        }
        return result;
    }

    /**
     * Lets callers fill one Bundle through chained apply calls; every applier receives the same
     * public bundle instance.
     */
    public static class Factory {
        public Bundle bundle;

        public Factory() {
            this.bundle = new Bundle();
        }

        public final Factory apply(Action1<Bundle> applier) {
            applier.call(bundle);
            return this;
        }
    }

    public static <E extends Enum<?>> E getEnum(Bundle bundle, String key, E defaultValue) {
        return bundle != null && bundle.getSerializable(key) != null ? (E) bundle.getSerializable(key) : defaultValue;
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle != null) {
            final String value = bundle.getString(key);
            if (value != null) {
                defaultValue = value;
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return bundle != null ? bundle.getBoolean(key, defaultValue) : defaultValue;
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return bundle != null ? bundle.getInt(key, defaultValue) : defaultValue;
    }

    public static <T extends Serializable> T getSerializable(Bundle bundle, String key, T defaultValue) {
        if (bundle != null) {
            final Object serializable = bundle.getSerializable(key);
            if (serializable != null) {
                return (T) serializable;
            }
        }

        return defaultValue;
    }

    /**
     * Returns null when bundle is null or the key holds nothing.
     */
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        final Object serializable;
        if (bundle != null && bundle.getParcelable(key) != null) {
            serializable = bundle.getParcelable(key);
        } else {
            serializable = null;
        }

        return (T) serializable;
    }

    /**
     * Copies into an array whose runtime type is classType, so the T[] cast holds; an element of
     * another class throws ArrayStoreException. A missing key or null bundle keeps defaultValue.
     */
    private static <T extends Parcelable> T[] getParcelableArray(Bundle bundle, Class<T> classType, String key, T[] defaultValue) {
        if (bundle != null) {
            final Parcelable[] untyped = bundle.getParcelableArray(key);
            final Parcelable[] typed = untyped == null ? null : (Parcelable[])Array.newInstance(classType, untyped.length);
            if (typed != null) {
                for (int i=0; i < typed.length; i++) {
                    typed[i] = untyped[i];
                }
            }
            if (typed != null) {
                defaultValue = (T[])typed;
            }
        }

        return defaultValue;
    }

    /**
     * The Parcelable array under key, typed as classType; defaultValue when bundle or key is
     * missing.
     */
    public static <T extends Parcelable> T[] getArray(Bundle bundle, Class<T> classType, String key, T[] defaultValue) {
        return getParcelableArray(bundle, classType, key, defaultValue);
    }

    /**
     * defaultValue must not be null when the key may be absent, because the loop iterates whatever
     * the array helper returns.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableList(Bundle bundle, Class<T> classType, String key, T[] defaultValue) {
        final ArrayList<T> result = new ArrayList<>();

        for (T element : getParcelableArray(bundle, classType, key, defaultValue)) {
            result.add(element);
        }

        return result;
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableList(Bundle bundle, Class<T> classType, String key) {
        // An empty array of classType is the default, so a missing key gives an empty list instead
        // of a failure.
        return getParcelableList(bundle, classType, key, (T[])Array.newInstance(classType, 0));
    }
}
