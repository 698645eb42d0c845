/*
 * Draws watermark text into an offscreen bitmap the size of the output dimension, then scales that
 * bitmap into the view while keeping its aspect ratio. setOutputDimension must run first: it
 * creates the bitmap and source rectangle, and until then onDraw draws nothing. The destination
 * rectangle is recomputed both there and in onSizeChanged, since either the view size or the
 * output size may be known first.
 */
package com.dalviza.melribex.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.api.creation.TextInfos;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.TextGraphics;

public class TranscodeWatermarkView extends View {
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    private Dimension outputDimension;

    String watermarkText;

    public TranscodeWatermarkView(Context context) {
        this(context, null);
    }

    public TranscodeWatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranscodeWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TranscodeWatermarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outputDimension != null) {
            // The bitmap is reused across frames, so it is cleared first or new text would pile on
            // top of old text.
            bitmap.eraseColor(Color.TRANSPARENT);
            TextInfo textInfo = TextInfos.createWatermark(outputDimension.outputWidth, outputDimension.outputHeight);
            TextGraphics.drawText(textInfo, bitmapCanvas);

            if (Strings.isNotBlank(watermarkText)) {
                // The username line is placed using the main watermark's y.
                TextInfo usernameInfo = TextInfos.createUsernameWatermark(outputDimension.outputWidth, outputDimension.outputHeight, textInfo.y, watermarkText);
                TextGraphics.drawText(usernameInfo, bitmapCanvas);
            }

            // srcRect covers the whole bitmap and dstRect its letterboxed place in the view, so
            // the canvas scales the bitmap to fit.
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDstRect(w, h);
    }

    public void setOutputDimension(Dimension outputDimension) {
        this.outputDimension = outputDimension;

        // A new bitmap is made on each call; ARGB_4444 stores two bytes per pixel.
        bitmap = Bitmap.createBitmap(outputDimension.outputWidth, outputDimension.outputHeight, Bitmap.Config.ARGB_4444);
        bitmapCanvas = new Canvas(bitmap);

        srcRect.set(0, 0, outputDimension.outputWidth, outputDimension.outputHeight);

        // Before layout the view size can be 0, so updateDstRect skips and onSizeChanged fills in
        // dstRect later.
        updateDstRect(getWidth(), getHeight());
        invalidate();
    }

    private void updateDstRect(int w, int h) {
        if (w > 0 && h > 0 && srcRect.width() > 0 && srcRect.height() > 0) {
            float ratioH = (float) h / srcRect.height();
            float ratioW = (float) w / srcRect.width();

            // For example, a 1000x500 view and 720x1280 output give ratioH 0.39 < ratioW 1.39, so
            // canvasW is 281, left is 359, and dstRect is (359,0,640,500).
            if (ratioH < ratioW && ratioH > 0) {
                int canvasW = (int) (ratioH * srcRect.width());

                //draw it so that it is centered
                int left = (w - canvasW) / 2;

                dstRect.set(left, 0, left + canvasW, h);
            } else if (ratioW > 0) {
                int canvasH = (int) (ratioW * srcRect.height());
                int top = (h - canvasH) / 2;

                dstRect.set(0, top, w, top + canvasH);
            }
        }
    }
}
