/*
 * Wraps an EditMomentsActivity as an Action1 whose call ignores its argument and opens
 * PreviewRenderedActivity from that activity. lambdaFactory$ is the only way to build one.
 */
package com.dalviza.melribex.creation;

import android.content.Intent;

import rx.functions.Action1;

final class EditMomentsActivity$$Lambda$25 implements Action1 {
    private final EditMomentsActivity activity;

    private EditMomentsActivity$$Lambda$25(EditMomentsActivity activity) {
        this.activity = activity;
    }

    public static Action1 lambdaFactory$(EditMomentsActivity activity) {
        return new EditMomentsActivity$$Lambda$25(activity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.startActivity(new Intent(this.activity, PreviewRenderedActivity.class));
    }
}
