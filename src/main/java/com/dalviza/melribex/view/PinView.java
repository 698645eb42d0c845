/*
 * Draws a thin vertical bar over the view's full height, with an optional circle centred on its
 * top edge, at a horizontal position given as a fraction from 0 to 1 of the width. Colour, bar
 * width and circle radius come from theme attributes, with density-scaled defaults. setPosition
 * clamps and stores the fraction, and each draw recomputes the bar through updateRect.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.Styleable;

public class PinView extends View {
    float position = 0;
    boolean pressed = false;
    OnPinPositionChangeListener listener = null;

    int touchSize;

    private int pinWidth;

    private int pinRadius;
    private int pinColor;

    Rect pinRect = null;
    private Paint paint = null;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        float dpToPx = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0 the defaults
        // are 4 px wide, 10 px radius and a 66 px touch size.
        int defaultPinWidth = (int)(2f*dpToPx+0.5f);
        int defaultRadius = (int)(5f*dpToPx+0.5f);
        touchSize = (int)(33f*dpToPx+0.5f);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, Styleable.PIN_VIEW, 0, 0);
        try{
            pinColor = a.getColor(R.styleable.PinView_pinViewA_color, Color.argb(255, 232, 79, 60));
            pinWidth = a.getDimensionPixelSize(R.styleable.PinView_pinViewB_width, defaultPinWidth);
            pinRadius = a.getDimensionPixelSize(R.styleable.PinView_pinViewC_radius, defaultRadius);
        }finally{
            a.recycle();
        }

        setOnTouchListener(new PinTouchListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The Paint is created on the first draw and then kept, so pinColor is read only once.
        if(paint == null) {
            paint = new Paint();
            paint.setColor(pinColor);
        }
        updateRect();
        canvas.drawRect(pinRect, paint);
        if(pinRadius > 0) {
            // The centre sits at y 0, so only the lower half of the circle falls inside the view.
            canvas.drawCircle(pinRect.left + (float)pinWidth / 2, 0, pinRadius, paint);
        }
    }

    final void updateRect() {
        // top and bottom are set only when the Rect is first created, using the height at that
        // draw.
        if(pinRect == null) {
            pinRect = new Rect();
            pinRect.top = 0;
            pinRect.bottom = getHeight();
        }
        pinRect.left = (int)(position * getWidth());
        // Keeps the bar inside the view: width 300 and position 1.0 give left 300, which is pulled
        // back to 296 for a 4 px bar.
        if(pinRect.left + pinWidth > getWidth()) {
            pinRect.left = getWidth()-pinWidth;
        }
        pinRect.right = pinRect.left + pinWidth;
    }

    public final void setPosition(float pos) {
        // The change check runs before clamping, so 1.5 against a stored 1.0 still clamps and
        // invalidates; the listener is not called here.
        if(pos != position) {
            if(pos>1) {
                pos = 1;
            } else if(pos < 0) {
                pos = 0;
            }
            position = pos;
            invalidate();
        }
    }

    public final void setOnPositionChangeListener(OnPinPositionChangeListener listener) {
        this.listener = listener;
    }
}
