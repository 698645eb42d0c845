package com.dalviza.melribex.text;

import android.graphics.Paint;

import com.dalviza.melribex.util.Font;

/**
 * The editable style of one text overlay: its text, alignment, color and font. Each setter also
 * raises the matching *Set flag, so a receiver can copy over only the fields that were changed.
 */
public class TextProperties {
    public CharSequence text = "";
    /**
     * True while the text is the prompt placeholder rather than typed text.
     */
    public boolean plain;
    public Paint.Align align = Paint.Align.CENTER;
    /**
     * The text color as an ARGB int. TextInfoView stores its paint color here.
     */
    public int size;
    public Font font = Font.DEFAULT;

    public boolean textSet;
    public boolean alignSet;
    public boolean sizeSet;
    public boolean fontSet;

    public final CharSequence getText() {
        return text;
    }

    public final void setText(CharSequence text, boolean plain) {
        this.text = text;
        this.plain = plain;
        this.textSet = true;
    }

    public final void setAlign(Paint.Align align) {
        this.align = align;
        this.alignSet = true;
    }

    public final void setSize(int size) {
        this.size = size;
        this.sizeSet = true;
    }

    public final void setFont(Font font) {
        this.font = font;
        this.fontSet = true;
    }

    @Override
    public String toString() {
        return "TextProperties{text=" + text + ", plain=" + plain + ", align=" + align
                + ", size=" + size + ", font=" + font + "}";
    }
}
