/*
 * Dialog click listener that calls AddMomentsActivity.access$8800 with the activity captured by
 * lambdaFactory$ on any button press; the dialog and button index are not passed on.
 */
package com.dalviza.melribex.creation;

import android.content.DialogInterface;


final class AddMomentsActivity$$Lambda$68 implements DialogInterface.OnClickListener {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$68(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$68(addMomentsActivity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddMomentsActivity.access$8800(this.arg$1);
    }
}
