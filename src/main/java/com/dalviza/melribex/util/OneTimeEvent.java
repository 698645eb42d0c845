package com.dalviza.melribex.util;

import java.lang.ref.WeakReference;

/**
 * An event that processes input only the first time. That is, it will ignore
 * duplicate calls to setIfChanged.
 */
public class OneTimeEvent<T> {

    private WeakReference<T> last = null;

    public final boolean setIfChanged(T value) {
        // Compares by identity, not equals. A null value always counts as changed, and so does a
        // value whose earlier reference was collected.
        if (last != null && last.get() != null && last.get() == value) {
            // Same.
            return false;
        } else {
            // Different
            last = new WeakReference<T>(value);
            return true;
        }
    }

}
