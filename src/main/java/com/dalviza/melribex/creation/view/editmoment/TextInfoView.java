/*
 * Text overlay placed inside a RatioDynamicLayout: its text size is a fraction of the height it is
 * offered, and its measured size is exactly the size of the text. It starts as a placeholder
 * prompt half way across and down, and becomes real text through setTextInfo or setTextProperties.
 * setTextProperties merges only the fields flagged as set into a snapshot from getTextProperties
 * and then reapplies the whole snapshot, so unflagged fields keep their current values. The
 * rotation field is applied to the view on every draw, and RotationCallback exposes it for reading
 * and writing.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.Gravity;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.view.RatioDynamicLayout;
import com.dalviza.melribex.view.StyledTextView;

public class TextInfoView extends StyledTextView {
    public final EditMomentTextHolderLayout.ViewCallbacks callbacks;
    public Font font;
    public float rotation;
    /**
     * Reads and writes the rotation field; a new value takes effect at the next onDraw.
     */
    RotationCallback rotationCallback;
    public boolean placeholder;
    private PointF measureSize = new PointF();

    public TextInfoView(Context context, final EditMomentTextHolderLayout.ViewCallbacks callbacks) {
        super(context, null, 0);
        this.callbacks = callbacks;
        // setPlaceholder casts to RatioDynamicLayout.LayoutParams, so these params must be set
        // before it runs.
        setLayoutParams(new RatioDynamicLayout.LayoutParams(0, 0));
        setPlaceholder(true);
        rotationCallback = new RotationCallback() {
            @Override
            public void updateRotation(float rotation) {
                TextInfoView.this.rotation = rotation;
            }

            @Override
            public float getRotation() {
                return rotation;
            }
        };
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RatioDynamicLayout.LayoutParams layoutParams = (RatioDynamicLayout.LayoutParams) getLayoutParams();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: an offered height of 1000 px with the placeholder weight 0.1 gives a text size
        // of 100.
        setTextSize(height * layoutParams.weight);
        PointF size = measureText(measureSize);
        // Both specs are replaced with EXACTLY at the measured text size, so the parent's offer
        // sets only the text size, not the bounds.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) size.x, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) size.y, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        // The text is also stored as the view's tag, on every setText including the placeholder
        // prompt.
        setTag(text);
    }

    public void setTextInfo(TextInfo textInfo) {
        // setPlaceholder(false) only records the flag and leaves the layout params alone; the
        // setters below overwrite the prompt's text, color, alignment and font.
        setPlaceholder(false);
        setText(textInfo.text);
        setDropShadow(textInfo.dropShadow);
        setAlign(textInfo.alignment);
        setTextColor(textInfo.color);
        setFont(FontManager.getInstance().findFont(textInfo.fontName));
        rotation = textInfo.rotation;
    }

    public void setTextProperties(TextProperties textProperties) {
        // centered is set only while the params are still RatioDynamicLayout's type, and is true
        // only when a placeholder receives non-plain text.
        if (RatioDynamicLayout.LayoutParams.class.isAssignableFrom(getLayoutParams().getClass())) {
            ((RatioDynamicLayout.LayoutParams) getLayoutParams()).centered = placeholder && !textProperties.plain;
        }
        // Example: properties with only alignSet true change the alignment and reapply the current
        // text, size and font unchanged.
        TextProperties currentProperties = getTextProperties();
        if (textProperties.textSet) {
            currentProperties.text = textProperties.getText();
            currentProperties.plain = textProperties.plain;
        }
        if (textProperties.alignSet) {
            currentProperties.align = textProperties.align;
        }
        if (textProperties.sizeSet) {
            currentProperties.size = textProperties.size;
        }
        if (textProperties.fontSet) {
            currentProperties.font = textProperties.font;
        }
        setText(currentProperties.getText());
        setPlaceholder(currentProperties.plain);
        setAlign(currentProperties.align);
        setTextColor(currentProperties.size);
        setFont(currentProperties.font);
        requestLayout();
    }

    public final TextProperties getTextProperties() {
        TextProperties textProperties = new TextProperties();
        textProperties.setText(text, placeholder);
        textProperties.setSize(paint.getColor());
        textProperties.setAlign(paint.getTextAlign());
        textProperties.setFont(font);
        // Flags are cleared so the snapshot counts as holding no pending changes if passed back to
        // setTextProperties.
        textProperties.textSet = false;
        textProperties.alignSet = false;
        textProperties.sizeSet = false;
        textProperties.fontSet = false;
        return textProperties;
    }

    public void setFont(Font font) {
        this.font = font;
        setTypeface(font.typeface);
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
        // Turning placeholder off keeps the current params and text; only turning it on resets
        // position, weight 0.1, gravity, prompt text, white color, center alignment and default
        // font.
        if (!placeholder) return;
        final RatioDynamicLayout.LayoutParams layoutParams = ((RatioDynamicLayout.LayoutParams) getLayoutParams());
        final Context context = MelribexApplication.getAppContext();
        final Resources resources = context.getResources();
        layoutParams.horizontalRatio = 0.5f;
        layoutParams.verticalRatio = 0.5f;
        layoutParams.weight = 0.1f;
        layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
        setText(context.getString(R.string.fg_string_tap_to_add_text));
        setTextColor(resources.getColor(android.R.color.white));
        setAlign(Paint.Align.CENTER);
        // Edit mode (layout preview) uses Font.DEFAULT instead of asking FontManager.
        setFont(isInEditMode() ? Font.DEFAULT : FontManager.getInstance().defaultFont);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rotation is reapplied on each draw, so changes made through the field or
        // RotationCallback show at the next redraw.
        setRotation(rotation);
        super.onDraw(canvas);
    }

    public interface RotationCallback {
        void updateRotation(float rotation);
        float getRotation();
    }
}
