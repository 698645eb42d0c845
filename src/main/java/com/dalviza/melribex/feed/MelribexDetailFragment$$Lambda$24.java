/*
 * Acts as a click listener that calls closeActivity on the captured fragment. The clicked View is
 * not read, so any view the listener is set on triggers the same close.
 */
package com.dalviza.melribex.feed;

import android.view.View;

final class MelribexDetailFragment$$Lambda$24 implements View.OnClickListener {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$24(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static View.OnClickListener create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$24(melribexDetailFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.closeActivity();
    }
}
