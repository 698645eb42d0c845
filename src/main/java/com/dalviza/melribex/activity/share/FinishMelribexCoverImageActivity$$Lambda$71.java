/*
 * Binds a FinishMelribexCoverImageActivity into an Annimon Stream Consumer that passes each UUID,
 * along with that activity, to access$10100.
 */
package com.dalviza.melribex.activity.share;

import com.annimon.stream.function.Consumer;

import java.util.UUID;

final class FinishMelribexCoverImageActivity$$Lambda$71 implements Consumer {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$71(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$71(activity);
    }

    @Override
    public final void accept(Object obj) {
        // A non-UUID element throws ClassCastException, while a null element passes the cast and
        // reaches access$10100 as null.
        FinishMelribexCoverImageActivity.access$10100(this.activity, (UUID) obj);
    }
}
