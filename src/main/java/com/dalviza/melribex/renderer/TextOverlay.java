/*
 * Declares native accessors for an overlay's position, color, font, text, line height and bounds.
 * Each takes a native ref except getLineHeight; the class has no fields or Java logic.
 */
package com.dalviza.melribex.renderer;

public class TextOverlay {
    private native void setTopLeft(long ref, int x, int y);

    private native void setColorARGB(long ref, int ARGB);

    private native int getColorARGB(long ref);

    private native void setFont(long ref, String fontName);

    private native String getFont(long ref);

    private native void setText(long ref, String text);

    private native String getText(long ref);

    private native int getLineHeight();

    private native void setLineHeight(long ref, int height);

    private native int getTopBound(long ref);

    private native int getLeftBound(long ref);

    private native int getBottomBound(long ref);

    private native int getRightBound(long ref);
}
