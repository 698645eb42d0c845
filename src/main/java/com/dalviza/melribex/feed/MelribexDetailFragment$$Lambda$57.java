/*
 * Click handler that calls deleteComment with the captured fragment and comment, ignoring which
 * dialog and which button fired it. The comment is fixed at construction, so a separate listener
 * must be built for each comment that may be deleted.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;

import com.dalviza.melribex.api.melribex.MelribexComment;


final /* synthetic */ class MelribexDetailFragment$$Lambda$57 implements DialogInterface.OnClickListener {
    private final MelribexComment arg$2;
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$57(MelribexDetailFragment melribexDetailFragment, MelribexComment melribexComment) {
        this.arg$1 = melribexDetailFragment;
        this.arg$2 = melribexComment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MelribexDetailFragment melribexDetailFragment, MelribexComment melribexComment) {
        return new MelribexDetailFragment$$Lambda$57(melribexDetailFragment, melribexComment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MelribexDetailFragment.deleteComment(this.arg$1, this.arg$2);
    }
}
