/*
 * Click handler that passes the clicked dialog to the static cancelDialog and ignores the button
 * index. It holds no state, so one shared instance is returned by every lambdaFactory$ call.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;


final /* synthetic */ class MelribexDetailFragment$$Lambda$58 implements DialogInterface.OnClickListener {
    private static final MelribexDetailFragment$$Lambda$58 instance = new MelribexDetailFragment$$Lambda$58();

    private MelribexDetailFragment$$Lambda$58() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MelribexDetailFragment.cancelDialog(dialogInterface);
    }
}
