/*
 * Binds a MelribexDetailActivityV2 and one MelribexComment into a dialog button listener that
 * passes both to access$7300 when clicked.
 */
package com.dalviza.melribex.feed.v2;

import android.content.DialogInterface;

import com.dalviza.melribex.api.melribex.MelribexComment;


final class MelribexDetailActivityV2$$Lambda$41 implements DialogInterface.OnClickListener {
    private final MelribexDetailActivityV2 arg$1;
    /**
     * The comment is fixed when lambdaFactory$ runs, so a click acts on the comment chosen when
     * the listener was built.
     */
    private final MelribexComment arg$2;

    private MelribexDetailActivityV2$$Lambda$41(MelribexDetailActivityV2 melribexDetailActivityV2, MelribexComment melribexComment) {
        this.arg$1 = melribexDetailActivityV2;
        this.arg$2 = melribexComment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2, MelribexComment melribexComment) {
        return new MelribexDetailActivityV2$$Lambda$41(melribexDetailActivityV2, melribexComment);
    }

    @Override
    public final void onClick(DialogInterface x$1, int x$2) {
        // The dialog and the button index are ignored, so which button was pressed does not change
        // the call.
        MelribexDetailActivityV2.access$7300(this.arg$1, this.arg$2);
    }
}
