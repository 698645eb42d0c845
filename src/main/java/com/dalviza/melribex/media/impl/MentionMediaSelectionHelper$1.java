/*
 * Declares a dialog button listener whose click handler has no effect and reads neither the dialog
 * nor the button id.
 */
package com.dalviza.melribex.media.impl;

import android.content.DialogInterface;

class MentionMediaSelectionHelper$1 implements DialogInterface.OnClickListener {
    MentionMediaSelectionHelper$1() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
