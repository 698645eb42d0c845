/*
 * Keeps a per-view string marker in an AtomicReference stored as a view tag, so work bound to a
 * view can be checked against the marker before it touches the view. Each public method goes
 * through runWithTag, which creates the reference on first use and runs the callback while holding
 * one lock shared by every call.
 */
package com.dalviza.melribex.util;

import android.text.TextUtils;
import android.view.View;

import com.dalviza.melribex.R;

import java.util.concurrent.atomic.AtomicReference;

public class ViewSync {
    public static <T> T runWithTag(final View view, final RefCallback<T> callback) {
        synchronized ("") {
            AtomicReference<String> ref = (AtomicReference<String>) view.getTag(R.integer.fg_tag_sync);
            if (ref == null) {
                // A view with no marker yet starts at the empty string, the same value
                // releaseIfTag resets to.
                ref = new AtomicReference<String>("");
                view.setTag(R.integer.fg_tag_sync, ref);
            }
            return callback.invoke(view, ref);
        }
    }

    public static void setSyncTag(final View view, final String syncTag) {
        runWithTag(view, new RefCallback<Void>() {
            @Override
            public Void invoke(View view, AtomicReference<String> ref) {
                ref.set(syncTag);
                return null;
            }
        });
    }

    public static boolean isSyncTag(final View view, final String syncTag) {
        return runWithTag(view, new RefCallback<Boolean>() {
            @Override
            public Boolean invoke(View view, AtomicReference<String> ref) {
                // The null check makes every query false after clearSyncTag, including one for a
                // null tag.
                return ref.get() != null && ref.get().equals(syncTag);
            }
        });
    }

    public static boolean releaseIfTag(final View view, final String syncTag) {
        return runWithTag(view, new RefCallback<Boolean>() {
            @Override
            public Boolean invoke(View view, AtomicReference<String> ref) {
                // Compares by content, as isSyncTag does; the shared lock keeps the check and the
                // set together.
                if (TextUtils.equals(ref.get(), syncTag)) {
                    // Releasing resets to the empty string, not null, unlike clearSyncTag.
                    ref.set("");
                    return true;
                }
                return false;
            }
        });
    }

    public static void clearSyncTag(final View view) {
        runWithTag(view, new RefCallback<Void>() {
            @Override
            public Void invoke(View view, AtomicReference<String> ref) {
                // Null differs from the released state: isSyncTag then fails for any tag, while
                // releaseIfTag(view, null) still matches through TextUtils.equals.
                ref.set(null);
                return null;
            }
        });
    }

    public static interface RefCallback<T> {
        public T invoke(View view, AtomicReference<String> ref);
    }
}
