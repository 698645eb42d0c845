/*
 * Highlights mentions and hashtags in an editable text field and tracks whether the callback
 * watcher last reported a mention match. Two text watchers do the work: one applies a colour and a
 * text style to each match of either pattern, the other calls onMatch and onNoMatch for mentions
 * only. Changing the colour or style discards both watchers and registers new ones, and an OnMatch
 * listener receives each matched token or the clearing of a match.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalviza.melribex.util.PatternCallbackTextWatcher;
import com.dalviza.melribex.util.PatternCharacterStyleTextWatcher;
import com.dalviza.melribex.util.Styles;

import java.util.regex.Pattern;

public class RichEditText extends EditText implements PatternCallbackTextWatcher.Callback {
    /**
     * [A-z] also spans the ASCII characters between Z and a, such as _ and ^, so they count in
     * hashtags. Mentions take the characters a username may have.
     */
    private static final Pattern hashtagPattern = Pattern.compile("#[A-z0-9]+");
    private static final Pattern mentionPattern = Pattern.compile("@[A-Za-z][A-Za-z0-9\\._\\-]*");

    private PatternCharacterStyleTextWatcher patternStyleWatcher;
    private PatternCallbackTextWatcher callbackWatcher;
    /**
     * Never null: setOnMatchListener swaps in a no-op SimpleOnMatch for null, so onMatch and
     * onNoMatch can call it without a check.
     */
    private OnMatch matchListener = new SimpleOnMatch();
    private boolean matchActive = false;
    /**
     * The colour stays 0 until initPatternColor sets the accent colour; in the layout editor it is
     * never set, and no watchers are built unless a setter is called.
     */
    private int patternTextColor, patternTextStyle = Typeface.NORMAL;

    public RichEditText(Context context) {
        super(context);
        initPatternColor();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPatternColor();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPatternColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPatternColor();
    }

    /**
     * Each constructor calls this once, and setPatternTextColor in turn builds the first pair of
     * watchers.
     */
    private void initPatternColor() {
        // The style lookup is skipped in the layout editor
        if (!isInEditMode()) {
            setPatternTextColor(Styles.getAccentColor(getContext()));
        }
    }

    public void setPatternTextColor(int patternTextColor) {
        this.patternTextColor = patternTextColor;
        rebuildWatchers();
    }

    public void setPatternTextStyle(int patternTextStyle) {
        this.patternTextStyle = patternTextStyle;
        rebuildWatchers();
    }

    /**
     * Removing the current watchers before adding new ones keeps exactly one of each registered,
     * however often the setters run. Each pattern gets two styles, the colour and then the text
     * style, while the callback watcher is given only the mention pattern, so hashtags are styled
     * but never reported.
     */
    private void rebuildWatchers() {
        removeTextChangedListener(callbackWatcher);
        removeTextChangedListener(patternStyleWatcher);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(patternTextColor);

        patternStyleWatcher = new PatternCharacterStyleTextWatcher(this);
        patternStyleWatcher
                .addStyle(new PatternCharacterStyleTextWatcher
                                  .PatternCharacterStyle(mentionPattern, colorSpan));
        patternStyleWatcher
                .addStyle(new PatternCharacterStyleTextWatcher
                                  .PatternCharacterStyle(hashtagPattern, colorSpan));

        StyleSpan styleSpan = new StyleSpan(patternTextStyle);
        patternStyleWatcher
                .addStyle(new PatternCharacterStyleTextWatcher
                                  .PatternCharacterStyle(mentionPattern, styleSpan));
        patternStyleWatcher
                .addStyle(new PatternCharacterStyleTextWatcher
                                  .PatternCharacterStyle(hashtagPattern, styleSpan));

        callbackWatcher = new PatternCallbackTextWatcher(this);
        callbackWatcher.callbacks
                .add(new PatternCallbackTextWatcher.PatternCallback(mentionPattern, this));
        addTextChangedListener(callbackWatcher);
        addTextChangedListener(patternStyleWatcher);
    }

    /**
     * True while the word at the cursor matches the mention pattern.
     */
    public boolean isMatching() {
        return matchActive;
    }

    public void setOnMatchListener(OnMatch listener) {
        matchListener = listener != null ? listener : new SimpleOnMatch();
    }

    @Override
    public final void onMatch(int start, int end) {
        // start is inclusive and end exclusive, as String.substring takes them: for the text "hi
        // @bob" with start 3 and end 7, the listener gets "@bob".
        String t = getText().toString();
        final String match = t.substring(start, end);
        matchListener.onMatch(match);
        matchActive = true;
    }

    @Override
    public final void onNoMatch() {
        matchListener.onMatchCleared();
        matchActive = false;
    }

    @Override
    public void setSelection(int start, int stop) {
        super.setSelection(start, stop);
        // Moving the selection clears the flag without telling the listener; only onNoMatch calls
        // onMatchCleared.
        matchActive = false;
    }

    public static interface OnMatch {
        /** The word or token that was matched */
        public void onMatch(String match);

        public void onMatchCleared();
    }

    /**
     * Default no-op listener; its methods are final, so a subclass cannot override them and must
     * implement OnMatch itself.
     */
    public static class SimpleOnMatch implements OnMatch {
        @Override
        public final void onMatch(String match) {

        }

        @Override
        public final void onMatchCleared() {

        }
    }
}
