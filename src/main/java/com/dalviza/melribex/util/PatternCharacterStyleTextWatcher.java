package com.dalviza.melribex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternCharacterStyleTextWatcher implements TextWatcher {

    private final EditText editText;
    private List<PatternCharacterStyle> styles = new ArrayList<PatternCharacterStyle>();

    public PatternCharacterStyleTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // All old spans go before any style is applied again, since two patterns may share one
        // style (mentions and hashtags share the colour).
        for (CharacterStyle old : s.getSpans(0, s.length(), CharacterStyle.class)) {
            for (PatternCharacterStyle pstyle : styles) {
                if (old != pstyle.style && old.getUnderlying() == pstyle.style) {
                    s.removeSpan(old);
                }
            }
        }
        for(PatternCharacterStyle pstyle : styles) {
            Matcher matcher = pstyle.pattern.matcher(s);
            while (matcher.find()) {
                // wrap gives a fresh span per match, since one span object can only sit at one
                // range. Earlier spans are removed above, so only current matches stay styled.
                // EXCLUSIVE_EXCLUSIVE leaves text typed at either edge unstyled.
                s.setSpan(CharacterStyle.wrap(pstyle.style), matcher.start(), matcher.end(), s.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
    }

    /**
     * Returns this for chaining. Styles are applied in the order added.
     */
    public PatternCharacterStyleTextWatcher addStyle(PatternCharacterStyle pstyle) {
        this.styles.add(pstyle);
        return this;
    }

    public static class PatternCharacterStyle {
        public Pattern pattern;
        public CharacterStyle style;

        public PatternCharacterStyle(Pattern pattern, CharacterStyle style) {
            this.pattern = pattern;
            this.style = style;
        }
    }

}
