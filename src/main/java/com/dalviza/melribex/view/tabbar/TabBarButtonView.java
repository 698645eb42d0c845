/*
 * An image button for a tab bar tints its drawable by state and, while activated, draws a bar
 * along its bottom edge. Colors and the bar height come from styled attributes when an attribute
 * set is given; otherwise the field defaults stay. Each change to the enabled or activated state,
 * and each touch event, recomputes the tint through updateIconColor. onDraw reads
 * activatedIconColor and indicatorHeight to draw the bar.
 */
package com.dalviza.melribex.view.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

public class TabBarButtonView extends ImageButton {

    private int disabledIconColor = Color.GRAY;
    private int iconColor = Color.BLACK;
    private int activatedIconColor = Color.RED;
    /**
     * Height of the activated bar in pixels. It stays 0 when the view is built without attributes,
     * since the fallback below runs only inside the attrs branch.
     */
    private int indicatorHeight = 0;

    public TabBarButtonView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public TabBarButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public TabBarButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabBarButtonView, defStyle, 0);
            try {
                disabledIconColor = a.getColor(R.styleable.TabBarButtonView_tabBarButtonA_disabledIconColor, Color.GRAY);
                iconColor = a.getColor(R.styleable.TabBarButtonView_tabBarButtonB_iconColor, Color.BLACK);
                activatedIconColor = a.getColor(R.styleable.TabBarButtonView_tabBarButtonC_activatedIconColor, Color.RED);
                indicatorHeight = a.getDimensionPixelSize(R.styleable.TabBarButtonView_tabBarButtonD_indicatorHeight, 0);
            } finally {
                // The TypedArray is recycled in finally, so it is released even if a lookup
                // throws.
                a.recycle();
            }

            // Fall back to a 5dp indicator when no height was given.
            if (indicatorHeight == 0) {
                final int BASE_INDICATOR_HEIGHT = 5;
                float densityScale = getContext().getResources().getDisplayMetrics().density;
                // Adding 0.5 before the cast rounds to the nearest pixel. For example, density 1.5
                // gives 7.5 + 0.5 = 8, and density 2.625 gives 13.125 + 0.5 = 13.625, which
                // truncates to 13.
                indicatorHeight = (int) (BASE_INDICATOR_HEIGHT * densityScale + 0.5f);
            }

            updateIconColor();
        }
    }

    private void updateIconColor() {
        Drawable d = getDrawable();

        if (d != null) {
            // The disabled state takes priority over activated. Activated and pressed share one
            // color, so the plain icon color applies only to an enabled button that is neither
            // activated nor pressed.
            if (!isEnabled()) {
                Graphics.tintDrawable(d, disabledIconColor);
            } else if (this.isActivated()) {
                Graphics.tintDrawable(d, activatedIconColor);
            } else if (this.isPressed()) {
                Graphics.tintDrawable(d, activatedIconColor);
            } else {
                Graphics.tintDrawable(d, iconColor);
            }

            // The drawable is set back and the view invalidated so the new tint is drawn.
            setImageDrawable(d);
            invalidate();
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        updateIconColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateIconColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.isActivated()) {
            Paint p = new Paint();
            p.setColor(activatedIconColor);
            p.setStrokeWidth(0);
            // The rectangle spans the full width and the bottom indicatorHeight pixels. For
            // example, a height of 48 with an indicator of 10 fills rows 38 to 48.
            canvas.drawRect(new Rect(0, canvas.getHeight() - indicatorHeight,
                    canvas.getWidth(), canvas.getHeight()), p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateIconColor();
        return super.onTouchEvent(event);
    }

    public void setDisabledIconColor(int disabledIconColor) {
        this.disabledIconColor = disabledIconColor;
        invalidate();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        invalidate();
    }

    public void setActivatedIconColor(int activatedIconColor) {
        this.activatedIconColor = activatedIconColor;
        invalidate();
    }
}
