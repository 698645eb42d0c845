/*
 * Removes one given comment from the comments adapter of one MelribexDetailViewAdapter, announces
 * the removal at the position the comment held, then calls onCommentsChanged.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$72 implements Action1 {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailFragment$$Lambda$72(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailViewAdapter adapter = this.arg$1;
        MelribexComment comment = (MelribexComment) obj;
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
        // The index is read before removing because notifyItemRemoved needs the old position; a
        // comment at index 2 is removed and position 2 announced. With duplicates, indexOf and
        // remove both act on the first equal entry.
        int index = commentsAdapter.comments.indexOf(comment);
        // only notify when the comment was actually in the list
        if (index >= 0 && commentsAdapter.comments.remove(comment)) {
            commentsAdapter.notifyItemRemoved(index);
        }
        // This runs even when the comment was absent and nothing was removed.
        adapter.onCommentsChanged();
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailFragment$$Lambda$72(melribexDetailViewAdapter);
    }
}
