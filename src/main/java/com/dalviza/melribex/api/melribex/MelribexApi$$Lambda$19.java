package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$19 implements Action1 {
    private final String arg$2;
    private final String arg$1;
    private final String arg$3;

    private MelribexApi$$Lambda$19(String parentCommentId, String melribexId, String commentText) {
        this.arg$1 = parentCommentId;
        this.arg$2 = melribexId;
        this.arg$3 = commentText;
    }

    public static Action1 lambdaFactory$(String parentCommentId, String melribexId, String commentText) {
        return new MelribexApi$$Lambda$19(parentCommentId, melribexId, commentText);
    }

    @Override
    public final void call(Object obj) {
        // Arguments go in the order parentCommentId, melribexId, commentText, matching the
        // constructor. The emitted value is ignored.
        MelribexApi.access$5100(this.arg$1, this.arg$2, this.arg$3);
    }
}
