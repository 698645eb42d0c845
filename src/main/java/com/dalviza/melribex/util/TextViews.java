/*
 * Returns what Strings.findWordBounds gives as the third part of its result for the caret
 * position, but only when the text view holds a bare caret rather than a selected range.
 */
package com.dalviza.melribex.util;

import android.support.annotation.Nullable;
import android.widget.TextView;

public class TextViews {

    @Nullable
    public static String getSelectedText(TextView textView) {
        final int       selectionStart  = textView.getSelectionStart();
        final int       selectionEnd    = textView.getSelectionEnd();
        final String    text            = textView.getText().toString();
        // -1 means no selection at all, and unequal ends mean a highlighted range; both cases
        // return null.
        if (selectionStart != -1 && selectionStart == selectionEnd) {
            return Strings.findWordBounds(text, selectionStart).third;
        }
        return null;
    }

}
