/*
 * Stateless dialog click listener with one shared instance that passes the clicked dialog to the
 * activity's static permission-disclaimer handler.
 */
package com.dalviza.melribex.creation;

import android.content.DialogInterface;


final class AddMomentsActivityV2$$Lambda$61 implements DialogInterface.OnClickListener {
    private static final AddMomentsActivityV2$$Lambda$61 instance = new AddMomentsActivityV2$$Lambda$61();

    private AddMomentsActivityV2$$Lambda$61() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only the DialogInterface is forwarded and the button index is dropped, so every button
        // behaves the same.
        AddMomentsActivityV2.lambda$showGatherMomentsImportToFacebookAlbumPermissionDisclaimer$60(dialogInterface);
    }
}
