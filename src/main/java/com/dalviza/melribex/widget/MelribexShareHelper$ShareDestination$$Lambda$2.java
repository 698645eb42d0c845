/*
 * Shared stateless Supplier that returns a new, empty ActivityInfo on each get, so callers never
 * share a returned object.
 */
package com.dalviza.melribex.widget;

import android.content.pm.ActivityInfo;

import com.annimon.stream.function.Supplier;


final class MelribexShareHelper$ShareDestination$$Lambda$2 implements Supplier {
    private static final MelribexShareHelper$ShareDestination$$Lambda$2 instance = new MelribexShareHelper$ShareDestination$$Lambda$2();

    private MelribexShareHelper$ShareDestination$$Lambda$2() {
    }

    public static Supplier $default$instance() {
        return instance;
    }

    @Override
    public final Object get() {
        // A fresh object per call, with every field at its default.
        return new ActivityInfo();
    }
}
