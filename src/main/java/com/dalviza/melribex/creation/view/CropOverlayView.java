/*
 * Draws a crop overlay: a translucent dark mask over the whole view with a clear window cut into
 * it, a white border around the window and a 3x3 guide grid inside. setAspectRatio computes
 * cropRect, the grid spacing and the mask path from the current size, so it must be called after
 * layout has given the view a width and height; onDraw only paints these stored values. cropRect
 * is public and mutable, which lets callers read the window bounds in view pixels.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.api.creation.Dimension;

public class CropOverlayView extends View {

    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Path clipPath = new Path();
    private float gridColumnWidth;
    private float gridRowHeight;
    public final RectF cropRect = new RectF();

    public CropOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // ARGB black with alpha 0xc0 (192 of 255, about 75% opaque), so the content under the mask
        // stays faintly visible.
        fillPaint.setColor(0xc0000000);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke width of zero draws hairlines one pixel wide at any canvas scale.
        borderPaint.setStrokeWidth(0f);
        borderPaint.setColor(Color.WHITE);
    }

    public void setAspectRatio(Dimension dimension) {
        int width = getWidth();
        int height = getHeight();
        // Starts from the view inset by 10% on every side, then shrinks one axis so the window
        // matches the requested ratio, keeping it centred. Example: a 1000x800 view gives an
        // 800x640 inset rect (aspect 1.25); a ratio of 1.0 takes the else branch, targetWidth is
        // 640 and padding is 80, so left and right become 180 and 820.
        float horizontalPadding = width * 0.1f;
        float verticalPadding = height * 0.1f;
        cropRect.set(horizontalPadding, verticalPadding, width - horizontalPadding, height - verticalPadding);
        float windowAspect = cropRect.width() / cropRect.height();
        // When the target ratio is wider than the inset rect, the full width is kept and the
        // height is trimmed equally at top and bottom.
        if (dimension.aspectRatio > windowAspect) {
            float targetHeight = cropRect.width() / dimension.aspectRatio;
            float padding = (cropRect.height() - targetHeight) / 2f;
            cropRect.top += padding;
            cropRect.bottom -= padding;
        } else {
            float targetWidth = cropRect.height() * dimension.aspectRatio;
            float padding = (cropRect.width() - targetWidth) / 2f;
            cropRect.left += padding;
            cropRect.right -= padding;
        }

        gridColumnWidth = (cropRect.right - cropRect.left) / 3f;
        gridRowHeight = (cropRect.bottom - cropRect.top) / 3f;

        // Create the mask path
        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(width, 0);
        clipPath.lineTo(width, height);
        clipPath.lineTo(0, height);
        clipPath.close();
        // The inner contour mirrors left and top around the view centre, which matches cropRect
        // only because the window is centred. With EVEN_ODD filling, this inner rectangle is left
        // unfilled, which cuts the clear window out of the full-view mask.
        clipPath.moveTo(cropRect.left, cropRect.top);
        clipPath.lineTo(cropRect.left, height - cropRect.top);
        clipPath.lineTo(width - cropRect.left, height - cropRect.top);
        clipPath.lineTo(width - cropRect.left, cropRect.top);
        clipPath.close();
        clipPath.setFillType(Path.FillType.EVEN_ODD);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips painting in layout-editor previews and while the view has no size yet.
        if (isInEditMode() || getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        canvas.drawPath(clipPath, fillPaint);

        canvas.drawRect(cropRect, borderPaint);

        // Draw a crop grid
        canvas.drawLine(cropRect.left, cropRect.top + gridRowHeight, cropRect.right, cropRect.top + gridRowHeight, borderPaint);
        canvas.drawLine(cropRect.left, cropRect.top + gridRowHeight * 2, cropRect.right, cropRect.top + gridRowHeight * 2, borderPaint);
        canvas.drawLine(cropRect.left + gridColumnWidth, cropRect.top, cropRect.left + gridColumnWidth, cropRect.bottom, borderPaint);
        canvas.drawLine(cropRect.left + gridColumnWidth * 2, cropRect.top, cropRect.left + gridColumnWidth * 2, cropRect.bottom, borderPaint);
    }
}
