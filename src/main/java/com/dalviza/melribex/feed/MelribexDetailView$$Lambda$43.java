package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;


/**
 * Consumer bound to one MelribexDetailView; each create() call returns a new instance holding
 * that view.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$43 implements Consumer {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$43(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Consumer create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$43(melribexDetailView);
    }

    @Override
    public final void accept(Object obj) {
        // The consumed value is ignored: every call forwards only the captured view, whatever was
        // emitted.
        MelribexDetailView.access$8300(this.arg$1);
    }
}
