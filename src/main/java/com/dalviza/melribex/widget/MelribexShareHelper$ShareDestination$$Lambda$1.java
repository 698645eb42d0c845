/*
 * Shared stateless Supplier that returns a new, empty ResolveInfo on each get, so callers never
 * share a returned object.
 */
package com.dalviza.melribex.widget;

import android.content.pm.ResolveInfo;

import com.annimon.stream.function.Supplier;


final class MelribexShareHelper$ShareDestination$$Lambda$1 implements Supplier {
    private static final MelribexShareHelper$ShareDestination$$Lambda$1 instance = new MelribexShareHelper$ShareDestination$$Lambda$1();

    private MelribexShareHelper$ShareDestination$$Lambda$1() {
    }

    public static Supplier $default$instance() {
        return instance;
    }

    @Override
    public final Object get() {
        // A fresh object per call, with every field at its default.
        return new ResolveInfo();
    }
}
