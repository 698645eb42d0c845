/*
 * Output frame presets. Each has a label string resource, a pixel size and a width-to-height ratio
 * derived from that size. getSelectable offers three of the four presets and leaves out PORTRAIT.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.R;

public enum Dimension {
    PORTRAIT(R.string.fg_string_portrait, 720, 1280),
    /**
     * Shares the portrait label but uses a 720×900 frame.
     */
    PORTRAIT_45(R.string.fg_string_portrait, 720, 900),
    SQUARE(R.string.fg_string_square, 720, 720),
    LANDSCAPE(R.string.fg_string_landscape, 1280, 720);

    public final int label;
    public final float aspectRatio;
    public final int outputWidth;
    public final int outputHeight;

    Dimension(int label, int outputWidth, int outputHeight) {
        this.label = label;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        // The float casts prevent integer division. For example, 720/1280 gives 0.5625 instead of
        // 0.
        this.aspectRatio = (float)outputWidth/(float)outputHeight;
    }

    public static Dimension[] getSelectable() {
        return new Dimension[] { PORTRAIT_45, SQUARE, LANDSCAPE };
    }
}
