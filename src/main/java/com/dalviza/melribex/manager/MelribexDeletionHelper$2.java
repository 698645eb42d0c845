/*
 * Dialog button listener that has the helper delete the cloud copy and then, once that succeeds,
 * the local copy too.
 */
package com.dalviza.melribex.manager;

import android.content.DialogInterface;

public class MelribexDeletionHelper$2 implements DialogInterface.OnClickListener {

    final MelribexDeletionHelper helper;

    public MelribexDeletionHelper$2(MelribexDeletionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.deleteFromCloud(true);
    }

}
