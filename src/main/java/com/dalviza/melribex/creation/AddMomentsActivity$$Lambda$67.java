/*
 * Turns a dialog button press into a call to AddMomentsActivity.access$8700 with the stored
 * activity and CreationMelribex. Which dialog was clicked and which button was pressed are both
 * ignored.
 */
package com.dalviza.melribex.creation;

import android.content.DialogInterface;

import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Click listener bound to one activity and one CreationMelribex, both fixed when the listener is
 * built.
 */
final class AddMomentsActivity$$Lambda$67 implements DialogInterface.OnClickListener {
    private final AddMomentsActivity arg$1;
    private final CreationMelribex arg$2;

    private AddMomentsActivity$$Lambda$67(AddMomentsActivity addMomentsActivity, CreationMelribex creationMelribex) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = creationMelribex;
    }

    /**
     * Each call builds a new listener, so separate dialogs can carry different CreationMelribex
     * values for the same activity.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(AddMomentsActivity addMomentsActivity, CreationMelribex creationMelribex) {
        return new AddMomentsActivity$$Lambda$67(addMomentsActivity, creationMelribex);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddMomentsActivity.access$8700(this.arg$1, this.arg$2);
    }
}
