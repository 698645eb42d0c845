/*
 * Click handler that passes the clicked dialog to the static dismissDialog and ignores the button
 * index. It holds no state, so every lambdaFactory$ call returns the same shared instance.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;


final /* synthetic */ class MelribexDetailFragment$$Lambda$56 implements DialogInterface.OnClickListener {
    private static final MelribexDetailFragment$$Lambda$56 instance = new MelribexDetailFragment$$Lambda$56();

    private MelribexDetailFragment$$Lambda$56() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MelribexDetailFragment.dismissDialog(dialogInterface);
    }
}
