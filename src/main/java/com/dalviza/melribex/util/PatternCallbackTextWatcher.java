/*
 * After each edit, reports for each registered pattern every match whose span contains the cursor,
 * or onNoMatch when none does. The cursor is the selection start before the change, raised to the
 * selection start during the change if that is later. Callers register patterns by adding to the
 * public callbacks list.
 */
package com.dalviza.melribex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternCallbackTextWatcher implements TextWatcher {

    private final EditText editText;
    private int lastSelection;
    public List<PatternCallback> callbacks = new ArrayList<PatternCallback>();

    public PatternCallbackTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastSelection = editText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The larger value keeps the cursor after newly typed text: typing one character at
        // position 5 gives 5 before the change and 6 during it, so 6 is kept.
        lastSelection = Math.max(lastSelection, editText.getSelectionStart());
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (PatternCallback cb : callbacks) {
            Matcher matcher = cb.pattern.matcher(s);
            int count = 0;
            while (matcher.find()) {
                // Both ends are inclusive, so a match spanning 0 to 4 counts with the cursor at 0
                // or at 4, right after its last character.
                if (matcher.start() <= lastSelection && matcher.end() >= lastSelection) {
                    count++;
                    cb.callback.onMatch(matcher.start(), matcher.end());
                }
            }
            // onNoMatch runs once per pattern, only when no match touched the cursor.
            if (count == 0) {
                cb.callback.onNoMatch();
            }
        }
    }

    public static class PatternCallback {
        public Pattern pattern;
        public Callback callback;

        public PatternCallback(Pattern pattern, Callback callback) {
            this.pattern = pattern;
            this.callback = callback;
        }
    }

    public interface Callback {
        public void onMatch(int start, int end);
        public void onNoMatch();
    }

}
