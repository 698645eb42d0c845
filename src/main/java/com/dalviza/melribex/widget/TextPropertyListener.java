package com.dalviza.melribex.widget;

import com.dalviza.melribex.text.TextProperties;

/**
 * Host of the text editing fragments: supplies the properties of the text being edited and
 * receives the edited ones (null when the text is removed).
 */
public interface TextPropertyListener {
    TextProperties getTextProperties();

    void applyTextProperties(TextProperties properties);
}
