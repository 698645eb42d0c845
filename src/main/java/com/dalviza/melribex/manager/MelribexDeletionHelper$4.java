/*
 * Dialog button listener that sends only a cloud delete through the helper and leaves the local
 * copy in place.
 */
package com.dalviza.melribex.manager;

import android.content.DialogInterface;

public class MelribexDeletionHelper$4 implements DialogInterface.OnClickListener {

    final MelribexDeletionHelper helper;

    public MelribexDeletionHelper$4(MelribexDeletionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.deleteFromCloud(false);
    }

}
