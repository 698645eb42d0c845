package com.dalviza.melribex.util;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Typed reads from a Bundle that may be null, each with a default, and the choice of the Bundle an
 * Activity starts from (its saved state, or else its Intent extras).
 */
public final class BundleUtil {

    private BundleUtil() {
    }

    /**
     * The saved state when the Activity is being recreated, otherwise the extras of its Intent
     * (null if it has none).
     */
    public static Bundle resolveArgs(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState;
        }
        return activity.getIntent() != null ? activity.getIntent().getExtras() : null;
    }

    public static Bundle getBundle(Activity activity, Bundle savedInstanceState) {
        return resolveArgs(activity, savedInstanceState);
    }

    public static Bundle getState(Activity activity, Bundle savedInstanceState) {
        return resolveArgs(activity, savedInstanceState);
    }

    /**
     * The value under key, or defaultValue when the bundle is null or holds nothing there.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Bundle bundle, String key, T defaultValue) {
        if (bundle != null) {
            final Object value = bundle.get(key);
            if (value != null) {
                return (T) value;
            }
        }
        return defaultValue;
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        return get(bundle, key, defaultValue);
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return bundle != null ? bundle.getInt(key, defaultValue) : defaultValue;
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        return bundle != null ? bundle.getLong(key, defaultValue) : defaultValue;
    }

    public static RectF getRectF(Bundle bundle, String key, RectF defaultValue) {
        if (bundle != null) {
            final RectF value = bundle.getParcelable(key);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Copies the stored Parcelable[] into an array of classType, so the typed array can be used
     * directly.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T[] getParcelableArray(Bundle bundle, Class<T> classType, String key, T[] defaultValue) {
        if (bundle != null) {
            final Parcelable[] untyped = bundle.getParcelableArray(key);
            if (untyped != null) {
                final T[] typed = (T[]) Array.newInstance(classType, untyped.length);
                for (int i = 0; i < untyped.length; i++) {
                    typed[i] = classType.cast(untyped[i]);
                }
                return typed;
            }
        }
        return defaultValue;
    }

    public static <T extends Parcelable> T[] getArray(Bundle bundle, Class<T> classType, String key, T[] defaultValue) {
        return getParcelableArray(bundle, classType, key, defaultValue);
    }
}
