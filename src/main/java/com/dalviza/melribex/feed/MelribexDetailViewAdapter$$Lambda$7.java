/*
 * Implements MelribexDetailView.ICommentListState by delegating isShown to access$4700 on the
 * adapter captured at factory time. Nothing is cached, so each isShown call returns whatever
 * access$4700 gives at that moment.
 */
package com.dalviza.melribex.feed;


final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$7 implements com.dalviza.melribex.feed.MelribexDetailView.ICommentListState {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailViewAdapter$$Lambda$7(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    public static MelribexDetailView.ICommentListState lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$7(melribexDetailViewAdapter);
    }

    @Override
    public boolean isShown() {
        return MelribexDetailViewAdapter.access$4700(this.arg$1);
    }
}
