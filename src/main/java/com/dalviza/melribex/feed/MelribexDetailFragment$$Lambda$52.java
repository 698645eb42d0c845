package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Action1;

/**
 * Captures the view adapter rather than the fragment, so the insert works directly on the comments
 * adapter's list.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$52 implements Action1 {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailFragment$$Lambda$52(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailFragment$$Lambda$52(melribexDetailViewAdapter);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailViewAdapter adapter = this.arg$1;
        MelribexComment comment = (MelribexComment) obj;
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
        // New comments go right below the header row, if there is one
        int position;
        if (commentsAdapter.header == null) {
            position = 0;
        } else {
            position = 1;
        }
        commentsAdapter.comments.add(0, comment);
        // This position must be the row created by the add above, counting the header row.
        // Otherwise the RecyclerView animates a different row than the one that actually changed.
        commentsAdapter.notifyItemInserted(position);
        commentsAdapter.onCommentsChanged();
        // The outer adapter is told only after the list and its notification are both updated.
        adapter.onCommentInserted();
    }
}
