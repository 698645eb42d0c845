package com.dalviza.melribex.media.impl;

import android.content.DialogInterface;

/**
 * Declares a dialog button listener with an empty constructor and a click handler that does
 * nothing.
 */
class SeriesMediaSelectionHelper$2 implements DialogInterface.OnClickListener {
    SeriesMediaSelectionHelper$2() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
