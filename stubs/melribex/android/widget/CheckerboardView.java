/*
 * Stand-in for melribex.android.widget.CheckerboardView of the app's widget library (no file in
 * the tree): the checkerboard shown behind transparent content, in light and darker grey
 * squares, so many across and down, with grid lines of a given colour and width.
 */
package melribex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CheckerboardView extends View {
    private static final int LIGHT = Color.rgb(0xF2, 0xF2, 0xF2);
    private static final int DARK = Color.rgb(0xCC, 0xCC, 0xCC);

    private final Paint squarePaint = new Paint();
    private final Paint linePaint = new Paint();
    private int horizontalSquares = 3;
    private int verticalSquares = 3;

    public CheckerboardView(Context context) {
        this(context, null);
    }

    public CheckerboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckerboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        squarePaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(0);
    }

    public void setHorizontalSquares(int count) {
        horizontalSquares = Math.max(1, count);
        invalidate();
    }

    public void setVerticalSquares(int count) {
        verticalSquares = Math.max(1, count);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float squareWidth = width / horizontalSquares;
        float squareHeight = height / verticalSquares;
        for (int row = 0; row < verticalSquares; row++) {
            for (int column = 0; column < horizontalSquares; column++) {
                squarePaint.setColor((row + column) % 2 == 0 ? LIGHT : DARK);
                canvas.drawRect(left + column * squareWidth, top + row * squareHeight,
                        left + (column + 1) * squareWidth, top + (row + 1) * squareHeight, squarePaint);
            }
        }
        if (linePaint.getStrokeWidth() > 0 && Color.alpha(linePaint.getColor()) != 0) {
            for (int column = 1; column < horizontalSquares; column++) {
                float x = left + column * squareWidth;
                canvas.drawLine(x, top, x, top + height, linePaint);
            }
            for (int row = 1; row < verticalSquares; row++) {
                float y = top + row * squareHeight;
                canvas.drawLine(left, y, left + width, y, linePaint);
            }
        }
    }
}
