package com.dalviza.melribex.creation;

import android.content.Intent;

import rx.functions.Action1;

/**
 * Opens PreviewRenderedActivity from the stored activity and ignores the argument.
 */
final class EditMomentsActivity$$Lambda$25 implements Action1 {
    private EditMomentsActivity activity;

    @Override
    public final void call(Object obj) {
        this.activity.startActivity(new Intent(this.activity, PreviewRenderedActivity.class));
    }
}
