/*
 * Provides a text editing panel with cancel, done, clear and three alignment buttons, editing the
 * TextProperties given by setTextProperties and reporting the result to a Listener.
 * setTextProperties and setListener must both be called before any button is tapped, since the
 * click handlers use those fields directly. Visibility changes move focus to the input and show or
 * hide the keyboard. Text in the logo font is mapped between the single letter A and the typed
 * word Melribex in both directions.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.KeyboardUtil;

public class TextEntryView extends FrameLayout {

    /**
     * When true, typing Melribex and tapping done stores the logo text instead of the typed word.
     */
    private boolean watermarkMode = false;

    public interface Listener {
        void onCancel();
        void onDone(TextProperties textProperties);
    }

    private TextView cancelButton;
    private TextView doneButton;

    private EditText textInput;
    private View clearButton;
    private ImageButton alignLeftButton;
    private ImageButton alignCenterButton;
    private ImageButton alignRightButton;

    private TextProperties textProperties;
    private Listener listener;

    @SuppressWarnings("unused")
    public TextEntryView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public TextEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and wires each button; the two shorter constructors
     * delegate here.
     */
    public TextEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_text_entry, this);

        cancelButton = (TextView) findViewById(R.id.cancel);
        doneButton = (TextView) findViewById(R.id.done);
        textInput = (EditText) findViewById(R.id.user_text);
        clearButton = findViewById(R.id.clear_button);
        alignLeftButton = (ImageButton) findViewById(R.id.justify_left);
        alignCenterButton = (ImageButton) findViewById(R.id.justify_center);
        alignRightButton = (ImageButton) findViewById(R.id.justify_right);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();

                FontManager fontManager = FontManager.getInstance();

                // In watermark mode the exact text Melribex becomes A in the logo font; any other
                // text in the logo font switches to the default font. Example: typing Melribex
                // again keeps the logo, while Melribex2 is stored in the default font.
                if (watermarkMode) {
                    // Typing the watermark text restores the logo
                    if ("Melribex".equals(text)) {
                        text = "A";
                        textProperties.setFont(fontManager.flipaFont);
                    }
                    else if (textProperties.font.equals(fontManager.flipaFont)) {
                        // Replace the logo font with the default font
                        textProperties.setFont(fontManager.defaultFont);
                    }
                }
                else if (textProperties.font.equals(fontManager.flipaFont)) {
                    // Replace the logo font with the default font
                    textProperties.setFont(fontManager.defaultFont);
                }

                // Text and font are committed together only here; cancel leaves the text
                // untouched, though alignment taps have already changed textProperties.
                textProperties.setText(text, false);
                listener.onDone(textProperties);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the input; textProperties changes only when done is tapped.
                textInput.setText("");
            }
        });

        alignLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlign(Paint.Align.LEFT);
            }
        });

        alignCenterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlign(Paint.Align.CENTER);
            }
        });

        alignRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlign(Paint.Align.RIGHT);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // The input's visibility follows the panel's, and showing the panel focuses it.
        super.setVisibility(visibility);
        textInput.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            textInput.requestFocus();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Runs when this view or an ancestor changes visibility, so the keyboard also follows a
        // parent being shown or hidden.
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            textInput.requestFocus();
            KeyboardUtil.showKeyboard(textInput);
        }
        else {
            KeyboardUtil.hideKeyboard(textInput);
        }
    }

    public void setTextProperties(TextProperties textProperties) {
        this.textProperties = textProperties;

        FontManager fontManager = FontManager.getInstance();

        CharSequence text = textProperties.getText();
        // Plain properties open with an empty input; otherwise A in the logo font is shown as
        // Melribex, the reverse of the mapping on done.
        if (textProperties.plain) {
            text = "";
        }
        else {
            // The logo in the logo font is edited as the watermark text
            if (text.equals("A") && textProperties.font.equals(fontManager.flipaFont)) {
                text = "Melribex";
            }
        }
        textInput.setText(text);
        // The cursor goes to the end of the text.
        textInput.setSelection(text.length(), text.length());

        // Also writes the alignment back to textProperties and syncs the buttons.
        setAlign(textProperties.align);
    }

    public void setListener(TextEntryView.Listener listener) {
        this.listener = listener;
    }

    public void setWatermark(boolean watermark) {
        this.watermarkMode = watermark;
    }

    /**
     * Exactly one button is activated and tinted white, the other two black, and the input's
     * gravity matches the alignment.
     */
    private void setAlign(Paint.Align align) {
        textProperties.setAlign(align);

        if (align == Paint.Align.LEFT) {
            alignLeftButton.setActivated(true);
            alignCenterButton.setActivated(false);
            alignRightButton.setActivated(false);

            Graphics.tint(alignLeftButton.getDrawable(), Color.WHITE);
            Graphics.tint(alignCenterButton.getDrawable(), Color.BLACK);
            Graphics.tint(alignRightButton.getDrawable(), Color.BLACK);
            textInput.setGravity(Gravity.LEFT);
        }
        else if (align == Paint.Align.CENTER) {
            alignLeftButton.setActivated(false);
            alignCenterButton.setActivated(true);
            alignRightButton.setActivated(false);

            Graphics.tint(alignLeftButton.getDrawable(), Color.BLACK);
            Graphics.tint(alignCenterButton.getDrawable(), Color.WHITE);
            Graphics.tint(alignRightButton.getDrawable(), Color.BLACK);
            textInput.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else if (align == Paint.Align.RIGHT) {
            alignLeftButton.setActivated(false);
            alignCenterButton.setActivated(false);
            alignRightButton.setActivated(true);

            Graphics.tint(alignLeftButton.getDrawable(), Color.BLACK);
            Graphics.tint(alignCenterButton.getDrawable(), Color.BLACK);
            Graphics.tint(alignRightButton.getDrawable(), Color.WHITE);
            textInput.setGravity(Gravity.RIGHT);
        }
    }
}
