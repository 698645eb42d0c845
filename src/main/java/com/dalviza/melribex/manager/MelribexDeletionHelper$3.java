/*
 * Dialog button listener that has the helper remove only the local database row, without any
 * network request.
 */
package com.dalviza.melribex.manager;

import android.content.DialogInterface;

public class MelribexDeletionHelper$3 implements DialogInterface.OnClickListener {

    final MelribexDeletionHelper helper;

    public MelribexDeletionHelper$3(MelribexDeletionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.deleteLocal();
    }

}
