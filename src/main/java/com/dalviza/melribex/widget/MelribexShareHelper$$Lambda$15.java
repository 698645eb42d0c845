/*
 * Defers recording a share: call() passes the captured helper, intent and melribex, in that order,
 * to the static MelribexShareHelper.recordMelribexShare.
 */
package com.dalviza.melribex.widget;

import android.content.Intent;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action0;

/**
 * Captures the intent and the melribex when created. recordMelribexShare later receives exactly
 * those objects, however late call() runs.
 */
final class MelribexShareHelper$$Lambda$15 implements Action0 {
    private final MelribexShareHelper helper;
    private final Intent intent;
    private final Melribex melribex;

    private MelribexShareHelper$$Lambda$15(MelribexShareHelper melribexShareHelper, Intent intent, Melribex melribex) {
        this.helper = melribexShareHelper;
        this.intent = intent;
        this.melribex = melribex;
    }

    /**
     * Each create() returns a new action; because the Intent is held by reference, changes made to
     * it before call() runs are seen by recordMelribexShare.
     */
    public static Action0 create(MelribexShareHelper melribexShareHelper, Intent intent, Melribex melribex) {
        return new MelribexShareHelper$$Lambda$15(melribexShareHelper, intent, melribex);
    }

    @Override
    public void call() {
        // Nothing is returned or checked here, so anything thrown by recordMelribexShare
        // propagates to whoever invokes call().
        MelribexShareHelper.recordMelribexShare(this.helper, this.intent, this.melribex);
    }
}
