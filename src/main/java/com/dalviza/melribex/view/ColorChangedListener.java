package com.dalviza.melribex.view;

/**
 * Told the color a picker has selected, as an ARGB int.
 */
public interface ColorChangedListener {
    void onColorChanged(int color);
}
