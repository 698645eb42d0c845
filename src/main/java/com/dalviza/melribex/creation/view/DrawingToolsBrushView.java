/*
 * Square, clickable brush button. It draws a white disc, an icon taken from the BaseToolView
 * styled attributes, and a white ring while selected. Each click pushes the view's id into
 * selectionRelay, which DrawingToolsBrushesView merges with its sibling buttons to track which
 * brush is chosen. Sizes derived in onSizeChanged feed onDraw, so drawing relies on layout having
 * happened first.
 */
package com.dalviza.melribex.creation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Rects;
import com.jakewharton.rxrelay.BehaviorRelay;

public class DrawingToolsBrushView extends View {
    /**
     * Emits this view's id on every click. As a BehaviorRelay it replays the latest id to new
     * subscribers.
     */
    BehaviorRelay<Integer> selectionRelay = BehaviorRelay.create();
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private float centerX;
    private float centerY;
    private float radius;
    private float selectionRadius;

    private Bitmap bitmap;
    private Rect sourceRect;
    private Rect targetRect;

    /**
     * Gap in pixels between the view edge and both the fill disc and the icon rectangle.
     */
    private static final int inset = Graphics.dpToPx(8);

    public DrawingToolsBrushView(Context context) {
        this(context, null);
    }

    public DrawingToolsBrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingToolsBrushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawingToolsBrushView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Common initialization
     */
    private void init(AttributeSet attrs) {
        setOnClickListener(v -> {
            // Only the id is sent. Turning it into a brush and updating selection state is left to
            // subscribers.
            selectionRelay.call(getId());
        });


        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);

        // The icon resource id is read from index 0 of the styled array, with 0 as the fallback
        // when the attribute is absent.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BaseToolView, 0, 0);
        try {
            final int resID = a.getResourceId(0, 0);
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), resID);
            // decodeResource returns null when the icon is missing or cannot be decoded
            if (bitmap != null) {
                // sourceRect spans the whole bitmap, so the full icon is scaled into targetRect.
                sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        } finally {
            // Recycled in finally so the typed array goes back to the pool even if decoding
            // throws.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to equal the measured width, so the parent's width decides the
        // button size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The brush view should be square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;
        // With a 200px square and an 8dp inset of 16px, centre 100 gives a fill radius of 84 and a
        // selection radius of 100 minus 5dp (10px), so 90. The ring therefore sits just outside
        // the disc.
        radius = Math.min(centerX, centerY) - DrawingToolsBrushView.inset;
        selectionRadius = Math.min(centerX, centerY) - Graphics.dpToPx(5);

        // The icon box uses the same inset as the disc, so the icon is drawn inside the circle's
        // bounding square.
        targetRect = new Rect(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // The rect checks skip drawing before sizing or when the decoded image is empty.
        if (bitmap != null && Rects.isNotEmptyRect(sourceRect) && Rects.isNotEmptyRect(targetRect)) {
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
        }

        // Selection is set from outside through setSelected, and the ring appears on the next
        // draw.
        if (isSelected()) {
            canvas.drawCircle(centerX, centerY, selectionRadius, strokePaint);
        }
    }

}
