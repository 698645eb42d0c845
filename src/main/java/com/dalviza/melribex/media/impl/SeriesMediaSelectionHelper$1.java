/*
 * Declares a dialog button listener that removes its own series from the helper's series list when
 * clicked; the series and helper fields have to be set before the click.
 */
package com.dalviza.melribex.media.impl;

import android.content.DialogInterface;

class SeriesMediaSelectionHelper$1 implements DialogInterface.OnClickListener {
    SeriesMediaSelectionHelper.Series series;
    SeriesMediaSelectionHelper helper;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.helper.series.remove(this.series);
    }
}
