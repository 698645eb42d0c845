/*
 * Stand-in for melribex.android.widget.PadToSquareRelativeLayout of the app's widget library
 * (no file in the tree): a RelativeLayout that widens its padding so its content area is
 * square and centred, paints the padding in one colour and frames the content with a line.
 */
package melribex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PadToSquareRelativeLayout extends RelativeLayout {
    private final Paint paddingPaint = new Paint();
    private final Paint framePaint = new Paint();

    public PadToSquareRelativeLayout(Context context) {
        this(context, null);
    }

    public PadToSquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PadToSquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paddingPaint.setStyle(Paint.Style.FILL);
        paddingPaint.setColor(0);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0);
        framePaint.setStrokeWidth(0);
        setWillNotDraw(false);
    }

    public void setPaddingColor(int color) {
        paddingPaint.setColor(color);
        invalidate();
    }

    public void setPaddingFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setPaddingFrameWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smallest padding is kept on all sides; the longer side gets the surplus, split evenly.
        int padding = Math.min(Math.min(getPaddingLeft(), getPaddingTop()), Math.min(getPaddingRight(), getPaddingBottom()));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int surplus = Math.abs(width - height) / 2;
        if (width > height) {
            setPadding(padding + surplus, padding, padding + surplus, padding);
        } else {
            setPadding(padding, padding + surplus, padding, padding + surplus);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The padding strips around the content, each pixel painted once.
        canvas.drawRect(0, 0, left, getHeight(), paddingPaint);
        canvas.drawRect(left, 0, right, top, paddingPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paddingPaint);
        canvas.drawRect(left, bottom, right, getHeight(), paddingPaint);
        // The frame line sits in the padding, hugging the content.
        float halfStroke = framePaint.getStrokeWidth() / 2;
        if (halfStroke > 0) {
            canvas.drawRect(left - halfStroke, top - halfStroke, right + halfStroke, bottom + halfStroke, framePaint);
        }
    }
}
