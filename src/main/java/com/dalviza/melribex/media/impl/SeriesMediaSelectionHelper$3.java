package com.dalviza.melribex.media.impl;

import android.content.DialogInterface;

/**
 * Declares a dialog button listener with an empty constructor and a click handler that does
 * nothing.
 */
class SeriesMediaSelectionHelper$3 implements DialogInterface.OnClickListener {
    SeriesMediaSelectionHelper$3() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
