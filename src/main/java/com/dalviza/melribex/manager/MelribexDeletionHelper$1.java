/*
 * Dialog button listener that, whichever button is clicked, has the helper delete only the cloud
 * copy and keep the local one.
 */
package com.dalviza.melribex.manager;

import android.content.DialogInterface;

public class MelribexDeletionHelper$1 implements DialogInterface.OnClickListener {

    final MelribexDeletionHelper helper;

    public MelribexDeletionHelper$1(MelribexDeletionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.deleteFromCloud(false);
    }

}
