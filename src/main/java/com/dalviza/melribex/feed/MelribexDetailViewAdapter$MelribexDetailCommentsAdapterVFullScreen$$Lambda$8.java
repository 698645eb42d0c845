/*
 * Wraps a comments screen as an annimon-stream Consumer that ignores the accepted value and calls
 * the screen's access$5400 accessor.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;


final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$8 implements Consumer {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$8(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
    }

    /**
     * Each call creates a new consumer bound to the given screen, so consumers built for different
     * screens do not share state.
     */
    public static Consumer lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$8(melribexDetailCommentsAdapterVFullScreen);
    }

    @Override
    public final void accept(Object obj) {
        // The accepted object is not read, so the accessor runs the same way whatever value
        // arrives.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$5400(this.arg$1);
    }
}
