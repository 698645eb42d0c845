/*
 * Dialog click listener that passes the clicked dialog itself to AddMomentsActivity.access$8900.
 * It holds no state, so lambdaFactory$ hands out one shared instance.
 */
package com.dalviza.melribex.creation;

import android.content.DialogInterface;


final class AddMomentsActivity$$Lambda$69 implements DialogInterface.OnClickListener {
    private static final AddMomentsActivity$$Lambda$69 instance = new AddMomentsActivity$$Lambda$69();

    private AddMomentsActivity$$Lambda$69() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddMomentsActivity.access$8900(dialogInterface);
    }
}
