package com.dalviza.melribex.creation;

import android.content.DialogInterface;

import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Dialog click listener that keeps the activity and the melribex fixed at creation. It ignores
 * the dialog and the button index, so every button runs the same handler.
 */
final class AddMomentsActivityV2$$Lambda$59 implements DialogInterface.OnClickListener {
    private final AddMomentsActivityV2 activity;
    private final CreationMelribex melribex;

    private AddMomentsActivityV2$$Lambda$59(AddMomentsActivityV2 addMomentsActivityV2, CreationMelribex creationMelribex) {
        this.activity = addMomentsActivityV2;
        this.melribex = creationMelribex;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2, CreationMelribex creationMelribex) {
        return new AddMomentsActivityV2$$Lambda$59(addMomentsActivityV2, creationMelribex);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddMomentsActivityV2.lambda$null$44(this.activity, this.melribex);
    }
}
