/*
 * Dialog click listener tied to one activity that opens the choose-album dialog on it when
 * clicked.
 */
package com.dalviza.melribex.creation;

import android.content.DialogInterface;


final class AddMomentsActivityV2$$Lambda$60 implements DialogInterface.OnClickListener {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$60(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$60(addMomentsActivityV2);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the button index are both ignored, so every button wired to this listener
        // runs showChooseAlbumDialog.
        this.activity.showChooseAlbumDialog();
    }
}
