/*
 * Logs an error to Crashlytics and, unless silenced, reports it to the renderer's listener. The
 * arguments are a String message, logged only when non-null and non-empty, a Throwable, always
 * logged, and a non-null Boolean silent flag; when that flag is false, listener.onError gets a new
 * Exception wrapping the throwable.
 */
package com.dalviza.melribex.api.creation;

import com.crashlytics.android.Crashlytics;


import rx.functions.Action3;

public final class MelribexRenderer$$Lambda$2 implements Action3 {
    private final MelribexRenderer renderer;

    private MelribexRenderer$$Lambda$2(MelribexRenderer melribexRenderer) {
        this.renderer = melribexRenderer;
    }

    public static Action3 of(MelribexRenderer melribexRenderer) {
        return new MelribexRenderer$$Lambda$2(melribexRenderer);
    }

    @Override
    public final void call(Object first, Object second, Object third) {
        MelribexRenderer melribexRenderer = this.renderer;
        String message = (String) first;
        Throwable throwable = (Throwable) second;
        Boolean silent = (Boolean) third;
        if (!(message == null || message.isEmpty())) {
            Crashlytics.log(message);
        }
        Crashlytics.logException(throwable);
        if (!silent.booleanValue()) {
            melribexRenderer.listener.onError(new Exception(throwable));
        }
    }
}
