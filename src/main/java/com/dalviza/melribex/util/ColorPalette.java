package com.dalviza.melribex.util;

/**
 * The fonts offered for text on a melribex, as loaded by {@link FontManager}.
 */
public final class ColorPalette {

    private static ColorPalette instance;

    private final FontManager fontManager;

    private ColorPalette(FontManager fontManager) {
        this.fontManager = fontManager;
    }

    public static synchronized ColorPalette getInstance() {
        if (instance == null) {
            instance = new ColorPalette(FontManager.getInstance());
        }
        return instance;
    }

    public Font getDefaultFont() {
        return fontManager.defaultFont;
    }

    /**
     * The melribex logo font, in which the text "A" draws the logo.
     */
    public Font getWatermarkFont() {
        return fontManager.flipaFont;
    }

    /**
     * The font with the given title; the default font if there is none, the logo font for an empty
     * title.
     */
    public Font getFont(String title) {
        return fontManager.findFont(title);
    }
}
