package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Runs on pause for the loaded melribex. It starts that melribex's resume only when it has
 * moments.
 */
final class AbstractCreationActivity$$Lambda$3 implements Consumer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$3(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Consumer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$3(abstractCreationActivity);
    }

    @Override
    public final void accept(Object x) {
        AbstractCreationActivity.access$4100(this.arg$1, (CreationMelribex) x);
    }
}
