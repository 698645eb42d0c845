/*
 * Shows one piece of styled text inside a ratio-based layout and converts it to and from the
 * TextInfo and TextProperties models. setTextInfo loads a saved record. getTextInfo writes the
 * view back out, with its position as fractions of the layout bounds supplied by the callbacks.
 * setTextProperties takes a fresh snapshot from getTextProperties, copies in only the fields the
 * update flags as set, reapplies everything and requests a new layout. Placeholder mode resets the
 * layout params and shows a centered prompt string, and the view starts in that mode.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;

import melribex.android.widget.RatioDynamicLayout;
import com.dalviza.melribex.view.StyledTextView;

public class TextInfoView extends StyledTextView {
    /**
     * Supplies the layout bounds that getTextInfo divides the view's position by.
     */
    private final EditMomentOverlayLayout.ViewCallbacks callbacks;
    /**
     * True while the prompt text is shown; getTextProperties reports it as the plain flag, and
     * setTextProperties feeds that flag back into setPlaceholder.
     */
    boolean placeholder;
    /**
     * Passed to measureText on every measure pass.
     */
    private PointF point = new PointF();
    /**
     * Set only through setFont; getTextInfo reads its title, so it must be set first, which the
     * constructor ensures through setPlaceholder(true).
     */
    private Font font;

    public TextInfoView(final Context context, final EditMomentOverlayLayout.ViewCallbacks callbacks) {
        super(context, null, 0);

        this.callbacks = callbacks;

        // The params must be RatioDynamicLayout.LayoutParams before setPlaceholder runs, because
        // it casts and writes to them; the zero sizes are overridden by onMeasure.
        this.setLayoutParams(new RatioDynamicLayout.LayoutParams(0, 0));
        this.setPlaceholder(true);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final RatioDynamicLayout.LayoutParams layoutParams = (RatioDynamicLayout.LayoutParams) getLayoutParams();

        // These checks run only when Java assertions are enabled; with them off, other modes reach
        // the size math unchecked.
        assert(View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST);
        assert(View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST);

        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Text size is a fraction of the available height.
        final float ratio = layoutParams.aspectRatio;
        // For example, an aspectRatio of 0.1 with 800 available gives a text size of 80.
        this.setTextSize(ratio * height);

        final PointF size = this.measureText(point);
        // Measures exactly to the text's extent; the int casts drop fractional pixels.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)size.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)size.y, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void setText(final CharSequence charSequence) {
        super.setText(charSequence);

        // The tag mirrors the current text.
        this.setTag(charSequence);
    }

    public void setTextInfo(final TextInfo field) {
        // Clears placeholder mode first so its defaults do not override the values set below; the
        // record's size and x/y are not applied here, and Color.parseColor throws
        // IllegalArgumentException on an unparseable color.
        this.setPlaceholder(false);
        this.setText(field.text);
        this.setDropShadow(field.dropShadow);
        this.setAlign(field.alignment);
        this.setTextColor(Color.parseColor(field.color));
        this.setFont(FontManager.getInstance().findFont(field.fontName));
    }

    public final TextInfo getTextInfo() {
        final RatioDynamicLayout.LayoutParams layoutParams = (RatioDynamicLayout.LayoutParams) this.getLayoutParams();
        // A fresh RectF is filled by the callbacks so that x and y can be normalised to the
        // current layout size.
        final RectF bounds = this.callbacks.fillLayoutBounds(new RectF());
        final TextInfo textField = new TextInfo();

        textField.text = this.text.toString();
        textField.fontName = this.font.title;
        textField.alignment = this.paint.getTextAlign();
        textField.size = layoutParams.aspectRatio;
        textField.dropShadow = this.dropShadow;
        // Formats the color as # plus eight uppercase hex digits in ARGB order, so opaque white
        // becomes #FFFFFFFF, which Color.parseColor accepts in setTextInfo.
        textField.color = String.format("#%1$08X", this.paint.getColor());

        // x records the anchor point that matches the alignment; for example, with RIGHT, getX
        // 100, width 200 and bounds width 1000, x is (100+200)/1000 = 0.3.
        switch(this.paint.getTextAlign()) {
            case RIGHT:
                textField.x = (this.getX() + this.getWidth()) / bounds.width();
                break;
            case CENTER:
                textField.x = (this.getX() + this.getWidth() / 2f) / bounds.width();
                break;
            case LEFT:
                textField.x = (this.getX()) / bounds.width();
                break;
        }

        // y is always the top edge, whatever the alignment.
        textField.y = this.getY() / bounds.height();

        return textField;
    }

    public void setTextProperties(TextProperties update) {
        final TextProperties tp = getTextProperties();

        // Each field is copied only when its flag is set; otherwise the current value from the
        // snapshot is reapplied unchanged.
        if (update.textSet) {
            tp.text = update.getText();
            tp.plain = update.plain;
        }
        if (update.alignSet) {
            tp.align = update.align;
        }
        if (update.sizeSet) {
            tp.size = update.size;
        }
        if (update.fontSet) {
            tp.font = update.font;
        }

        setText(tp.getText());
        setPlaceholder(tp.plain);
        setAlign(tp.align);
        setTextColor(tp.size);
        setFont(tp.font);

        // Text and font changes alter the measured size, so the view must be measured and laid out
        // again.
        this.requestLayout();
    }

    public final TextProperties getTextProperties() {
        TextProperties textProperties = new TextProperties();

        textProperties.setText(this.text, placeholder);
        textProperties.setSize(this.paint.getColor());
        textProperties.setAlign(this.paint.getTextAlign());
        textProperties.setFont(font);

        // Flags are cleared so that the snapshot describes the current state with no pending
        // changes.
        textProperties.textSet = false;
        textProperties.alignSet = false;
        textProperties.sizeSet = false;
        textProperties.fontSet = false;

        return textProperties;
    }

    public void setFont(Font font) {
        this.font = font;
        // The font is dereferenced, so passing null throws a NullPointerException.
        this.setTypeface(font.typeface);
    }

    public void setPlaceholder(final boolean placeholder) {
        this.placeholder = placeholder;
        // Turning placeholder mode off only updates the flag; the text and layout params stay as
        // they are.
        if (this.placeholder) {
            final RatioDynamicLayout.LayoutParams layoutParams = (RatioDynamicLayout.LayoutParams) getLayoutParams();
            final Context context = MelribexApplication.getAppContext();
            final Resources resources = context.getResources();

            // Centers the prompt at half the width and half the height, with text one tenth of the
            // height.
            layoutParams.xRatio = 0.5f;
            layoutParams.yRatio = 0.5f;
            layoutParams.aspectRatio = 0.1f;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            this.setText(context.getString(R.string.fg_string_tap_to_add_text));
            this.setTextColor(resources.getColor(android.R.color.white));
            this.setAlign(Paint.Align.CENTER);
            // isInEditMode is true in the layout editor, where Font.DEFAULT is used instead of
            // FontManager.
            this.setFont(this.isInEditMode() ? Font.DEFAULT : FontManager.getInstance().defaultFont);
        }
    }
}
