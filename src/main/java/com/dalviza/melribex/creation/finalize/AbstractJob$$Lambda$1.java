/*
 * Carries a job, a broadcast action and a step number so one Action1 can send a broadcast for that
 * job each time it is called.
 */
package com.dalviza.melribex.creation.finalize;

import android.content.Intent;
import android.os.Parcelable;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

/**
 * Broadcasts the given action for the job's melribex along with its userData.
 */
final /* synthetic */ class AbstractJob$$Lambda$1 implements Action1 {
    /**
     * arg$1 is the job whose id and userData are sent, arg$2 the action, and arg$3 the step, with
     * -1 meaning no step extra.
     */
    private final AbstractJob arg$1;
    private final String arg$2;
    private final int arg$3;

    private AbstractJob$$Lambda$1(AbstractJob abstractJob, String str, int i) {
        this.arg$1 = abstractJob;
        this.arg$2 = str;
        this.arg$3 = i;
    }

    public static Action1 lambdaFactory$(AbstractJob abstractJob, String str, int i) {
        return new AbstractJob$$Lambda$1(abstractJob, str, i);
    }

    @Override
    public final void call(Object obj) {
        // The id and userData are read from the job at call time, so a later change to userData is
        // reflected in following broadcasts.
        Intent extras = new Intent(this.arg$2).putExtra(AbstractFinalizationService.extraMelribexId, this.arg$1.melribex.getId()).putExtra(AbstractFinalizationService.extraUserData, this.arg$1.userData);
        if (this.arg$3 != -1) {
            extras.putExtra(AbstractFinalizationService.extraStep, this.arg$3);
        }
        // Null and non-Melribex values are dropped; only a Melribex is attached, as a
        // Parcelable.
        if (obj != null && Melribex.class.isInstance(obj)) {
            extras.putExtra(AbstractFinalizationService.extraMelribex, (Parcelable) Melribex.class.cast(obj));
        }
        AbstractFinalizationService.broadcast(extras);
    }
}
