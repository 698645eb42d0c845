/*
 * Runs the local bookkeeping for an unlike once the server has returned the unliked melribex. The
 * captured melribex is updated and stored, not the emitted one.
 */
package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

/**
 * Handles the server's unliked melribex through access$4900, always with overwrite false when
 * saving locally.
 */
public final /* synthetic */ class MelribexApi$$Lambda$11 implements Action1 {
    private final MelribexApi arg$1;
    private final Melribex arg$2;
    private final String arg$3;
    private final boolean arg$4 = false;

    private MelribexApi$$Lambda$11(MelribexApi api, Melribex melribex, String action) {
        this.arg$1 = api;
        this.arg$2 = melribex;
        this.arg$3 = action;
    }

    public static Action1 lambdaFactory$(MelribexApi api, Melribex melribex, String action) {
        return new MelribexApi$$Lambda$11(api, melribex, action);
    }

    @Override
    public final void call(Object unlikedMelribex) {
        // access$4900 copies the emitted liked flag before sending the unlike event, saves the
        // melribex and removes it from the liked feed. A failed save throws DaoException.
        MelribexApi.access$4900(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Melribex) unlikedMelribex);
    }
}
