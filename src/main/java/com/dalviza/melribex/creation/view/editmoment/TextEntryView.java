/*
 * Full-screen editor for a text overlay: it edits a TextProperties object, lets the user pick
 * left, center or right alignment, and hands the result back through OnDoneListener or aborts
 * through OnCancelListener. setTextProperties must be called before any alignment or Done tap,
 * because both write into the held properties object, and both listeners need to be set before
 * their buttons are pressed. Showing the view focuses the text field and opens the soft keyboard
 * on a later pass of the UI thread; hiding it closes the keyboard. Done writes the typed text into
 * the same object it was given, so the caller receives the instance it passed in, modified.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.KeyboardUtil;

public class TextEntryView extends FrameLayout {

    private TextView cancelButton, doneButton;
    EditText textField;
    private View clearButton;

    private ImageButton leftAlignButton, centerAlignButton, rightAlignButton;

    private OnDoneListener onDoneListener;
    private OnCancelListener onCancelListener;

    /**
     * Shared with the caller: setAlign and the Done button change this object in place rather than
     * a copy.
     */
    private TextProperties textProperties;

    public interface OnDoneListener {
        void onDone(TextProperties textProperties);
    }

    public interface OnCancelListener {
        void onCancel();
    }


    public TextEntryView(Context context) {
        this(context, null);
    }

    public TextEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.view_creation_text_entry, this);
        cancelButton = (TextView) this.findViewById(R.id.cancel);
        doneButton = (TextView) this.findViewById(R.id.done);

        textField = (EditText) this.findViewById(R.id.user_text);

        clearButton = this.findViewById(R.id.clear_button);
        leftAlignButton = (ImageButton) this.findViewById(R.id.justify_left);
        centerAlignButton = (ImageButton) this.findViewById(R.id.justify_center);
        rightAlignButton = (ImageButton) this.findViewById(R.id.justify_right);



        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelListener.onCancel();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String text = textField.getText().toString();

                final FontManager fm = FontManager.getInstance();
                // Done swaps flipaFont for defaultFont before saving, so text saved here does not
                // keep flipaFont.
                if (textProperties.font.equals(fm.flipaFont)) {
                    textProperties.setFont(fm.defaultFont);
                }

                // Saved with false as the second argument, the same slot TextInfoView fills with
                // its placeholder flag.
                textProperties.setText(text, false);
                final InputMethodManager imm = (InputMethodManager) TextEntryView.this.getContext()
                                                                                      .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden explicitly, using this view's window token, before
                // the listener gets the result.
                imm.hideSoftInputFromWindow(TextEntryView.this.getWindowToken(), 0);
                onDoneListener.onDone(textProperties);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the field; textProperties keeps its old text until Done is pressed.
                textField.setText("");
            }
        });

        leftAlignButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {TextEntryView.this.setAlign(Paint.Align.LEFT);
            }
        });

        centerAlignButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {TextEntryView.this.setAlign(Paint.Align.CENTER);
            }
        });

        rightAlignButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {TextEntryView.this.setAlign(Paint.Align.RIGHT);
            }
        });
    }

    /**
     * Plain properties open with an empty field, so the user never edits the prompt text. "A" in
     * flipaFont opens as "Melribex".
     */
    public void setTextProperties(TextProperties textProperties) {
        this.textProperties = textProperties;
        FontManager fm = FontManager.getInstance();
        CharSequence text = textProperties.getText();
        if (textProperties.plain) {
            text = "";
        } else if (text.equals("A") && textProperties.font.equals(fm.flipaFont)) {
            text = "Melribex";
        }
        textField.setText(text);
        // Cursor goes to the end of the text, e.g. position 8 for "Melribex", so typing appends.
        textField.setSelection(text.length(), text.length());

        // Also activates the matching alignment button and sets the field's gravity.
        setAlign(textProperties.align);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The field gets the same visibility as this view before focus is requested.
        textField.setVisibility(visibility);
        // Focus is requested here as well as in onVisibilityChanged, which also runs when an
        // ancestor's visibility changes.
        if (visibility == VISIBLE) {
            textField.requestFocus();
        }
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Guards against calls that arrive before the constructor has assigned textField.
        if (textField != null) {
            if (visibility == VISIBLE) {
                textField.requestFocus();
                // The keyboard call is posted so it runs on a later pass of the UI thread, after
                // the focus request above.
                textField.post(() -> {
                    KeyboardUtil.showKeyboard(textField);
                });
            } else {
                KeyboardUtil.hideKeyboard(textField);
            }
        }
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    private void setAlign(Paint.Align align) {
        this.textProperties.setAlign(align);
        // Exactly one button ends up activated; a null align is still stored in textProperties but
        // leaves the buttons and gravity as they were.
        if (align == Paint.Align.LEFT) {
            leftAlignButton.setActivated(true);
            centerAlignButton.setActivated(false);
            rightAlignButton.setActivated(false);
            textField.setGravity(Gravity.LEFT);
        } else if (align == Paint.Align.CENTER) {
            leftAlignButton.setActivated(false);
            centerAlignButton.setActivated(true);
            rightAlignButton.setActivated(false);
            textField.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (align == Paint.Align.RIGHT) {
            leftAlignButton.setActivated(false);
            centerAlignButton.setActivated(false);
            rightAlignButton.setActivated(true);
            textField.setGravity(Gravity.RIGHT);
        }
    }
}
