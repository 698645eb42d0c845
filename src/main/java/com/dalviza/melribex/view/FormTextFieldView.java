/*
 * A form row that inflates a layout with a label, an icon and an EditText, and configures them
 * once from XML attributes. init reads the FormTextFieldView styleable, collects values into
 * locals, and then applies them in a fixed order: label, text and hint, input type, IME action,
 * line limits, length filter, then icon. After construction, the public setters write straight to
 * the child views. Callers can also reach the EditText directly through the public field.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;

public class FormTextFieldView extends FrameLayout {

    private ImageView icon;
    /**
     * Color.WHITE also means "no tint": when the attribute leaves it white, the icon is shown
     * untinted.
     */
    private int iconTint = Color.WHITE;

    private boolean labelEnabled;
    private TextView label;
    public EditText editText;

    public FormTextFieldView(Context context) {
        super(context);
        init(context, null);
    }

    public FormTextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormTextFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FormTextFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here. The layout is inflated into this FrameLayout, so findViewById
     * resolves its children. When attrs is null (the code-only constructor), the children keep
     * their layout defaults.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_form_text_field, this);

        label = (TextView) findViewById(R.id.label);
        icon = (ImageView) findViewById(R.id.icon);
        editText = (EditText) findViewById(R.id.editText);

        if (attrs != null) {
            // Starts true, so the label shows unless formLabelVisible is set to false.
            boolean labelVisible = true;

            String labelText = null;
            String textText = null;
            String hintText = null;

            // Default values
            int inputType = editText.getInputType();
            int imeOptions = editText.getImeOptions();

            int maxLines = 1;
            int minLines = 1;
            int maxLength = Integer.MAX_VALUE;
            // -1 means "not given" for both the IME action id and the line count; the later checks
            // skip those setters when the value is still -1.
            int imeActionId = -1;
            int lines = -1;
            boolean focusable = true;

            // Used as the IME action label only when imeActionId is set and no imeActionLabel
            // attribute overrides it.
            String doneLabel = context.getString(R.string.fg_string_done);

            Drawable iconDrawable = null;

            TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FormTextFieldView, 0, 0);
            if (arr != null) {

                int n = arr.getIndexCount();
                // getIndexCount and getIndex cover only the attributes that actually carry a
                // value, so unset attributes keep the defaults above.
                for (int i = 0; i < n; i++) {
                    int attr = arr.getIndex(i);

                    // Indices into R.styleable.FormTextFieldView
                    switch (attr) {
                        case R.styleable.FormTextFieldView_android_icon:
                            iconDrawable = arr.getDrawable(attr);
                            break;
                        case R.styleable.FormTextFieldView_formIconTint:
                            iconTint = arr.getColor(attr, iconTint);
                            break;
                        case R.styleable.FormTextFieldView_formLabelText:
                            labelText = arr.getString(attr);
                            break;
                        case R.styleable.FormTextFieldView_formLabelVisible:
                            // The fallback looks at labelText, which is set only if formLabelText
                            // came earlier in this loop.
                            labelVisible = arr.getBoolean(attr, !Strings.isEmpty(labelText));
                            break;
                        case R.styleable.FormTextFieldView_formText:
                            textText = arr.getString(attr);
                            break;
                        case R.styleable.FormTextFieldView_formHint:
                            hintText = arr.getString(attr);
                            break;
                        case R.styleable.FormTextFieldView_formMaxLength:
                            maxLength = arr.getInt(attr, maxLength);
                            break;
                        case R.styleable.FormTextFieldView_android_maxLines:
                            maxLines = arr.getInt(attr, maxLines);
                            break;
                        case R.styleable.FormTextFieldView_android_minLines:
                            minLines = arr.getInt(attr, minLines);
                            break;
                        case R.styleable.FormTextFieldView_android_inputType:
                            inputType = arr.getInt(attr, inputType);
                            break;
                        case R.styleable.FormTextFieldView_android_imeOptions:
                            imeOptions = arr.getInt(attr, EditorInfo.IME_NULL);
                            break;
                        case R.styleable.FormTextFieldView_android_imeActionLabel:
                            doneLabel = arr.getString(attr);
                            break;
                        case R.styleable.FormTextFieldView_android_imeActionId:
                            imeActionId = arr.getInt(attr, EditorInfo.IME_NULL);
                            break;
                        case R.styleable.FormTextFieldView_android_lines:
                            lines = arr.getInt(attr, lines);
                            break;
                        case R.styleable.FormTextFieldView_android_focusable:
                            focusable = arr.getBoolean(attr, focusable);
                            break;
                    }
                }

                // The TypedArray goes back to the pool here, so all reads must happen inside the
                // loop above.
                arr.recycle();
            }

            label.setText(labelText);
            label.setVisibility(labelVisible ? VISIBLE : GONE);

            editText.setText(textText);
            editText.setHint(hintText);
            editText.setInputType(inputType);
            editText.setFocusable(focusable);

            // When an action id is present, setImeActionLabel is used and the imeOptions value is
            // never applied; imeOptions is set only when no action id was given.
            if (imeActionId != -1) {
                editText.setImeActionLabel(doneLabel, imeActionId);
            } else {
                editText.setImeOptions(imeOptions);
            }

            editText.setMaxLines(maxLines);
            editText.setMinLines(minLines);

            // A filter is added only when formMaxLength was set. It replaces any filters the
            // EditText had, so formMaxLength=40 leaves a single 40-character LengthFilter.
            if (maxLength < Integer.MAX_VALUE) {
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            }

            if (lines != -1) {
                editText.setLines(lines);
            }

            // Tinting is skipped for white, so an explicit white tint attribute leaves the
            // drawable as it is.
            if (iconTint != Color.WHITE) {
                icon.setImageDrawable(Graphics.tintDrawable(iconDrawable, iconTint));
            } else {
                icon.setImageDrawable(iconDrawable);
            }
        }

    }

    /**
     * Changes only the label's visibility; it does not touch the text set through setLabel.
     */
    public void setLabelEnabled(boolean enabled) {
        this.labelEnabled = enabled;

        label.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        icon.setOnClickListener(onClickListener);
        editText.setOnClickListener(onClickListener);
        label.setOnClickListener(onClickListener);
    }

    public void setText(CharSequence text) {
        this.editText.setText(text);
    }

    public void setText(@StringRes int resId) {
        this.editText.setText(resId);
    }

    public void setHintText(CharSequence hint) {
        this.editText.setHint(hint);
    }

    public void setHintText(@StringRes int resId) {
        this.editText.setHint(resId);
    }

    public void setLabel(CharSequence label) {
        this.label.setText(label);
    }

    public void setLabel(@StringRes int resId) {
        this.label.setText(resId);
    }

    /**
     * These setters skip the iconTint from XML, so a drawable set here appears untinted.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        this.icon.setImageDrawable(iconDrawable);
    }

    public void setIconDrawable(@DrawableRes int resId) {
        this.icon.setImageResource(resId);
    }
}
