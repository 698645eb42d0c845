package com.dalviza.melribex.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;

/**
 * Static helpers for tinting, sizing and fitting drawables and bitmaps.
 */
@SuppressWarnings("deprecation")
public class Graphics {

    /**
     * Return a tinted drawable.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        // The tint is set on the wrapped drawable, which is the one returned.
        Drawable wrapped = DrawableCompat.g(drawable);
        DrawableCompat.a(wrapped, color);
        return wrapped;
    }

    /**
     * Return a new drawable, wrapped and tinted with a specific color.
     */
    public static Drawable getTintedDrawable(int drawableResId, @ColorInt int color) {
        // The drawable is loaded through the application context, so no activity theme applies to
        // it.
        return tintDrawable(MelribexApplication.getAppContext().getResources().getDrawable(
                drawableResId), color);
    }

    /**
     * Return an ImageView with its src drawable tinted with some color.
     */
    public static ImageView tintImageView(ImageView imageView, @ColorInt int color) {
        Drawable drawable = imageView.getDrawable();
        tintDrawable(drawable, color);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    /**
     * Tint all compound (compat) drawables on a TextView.
     */
    public static void tintCompoundDrawables(TextView textView, @ColorInt int color) {
        // Slots 0 to 3 are left, top, right and bottom. Null slots are skipped and set back as
        // null.
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        if (compoundDrawables[0] != null) tintDrawable(compoundDrawables[0], color);
        if (compoundDrawables[1] != null) tintDrawable(compoundDrawables[1], color);
        if (compoundDrawables[2] != null) tintDrawable(compoundDrawables[2], color);
        if (compoundDrawables[3] != null) tintDrawable(compoundDrawables[3], color);
        textView.setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    /**
     * Gives every present compound drawable the bounds (0, 0, width, height), e.g. 24x24 px.
     * setCompoundDrawables draws with whatever bounds are already set.
     */
    public static void setCompoundDrawableBounds(TextView textView, int width, int height) {
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        if (compoundDrawables[0] != null) setDrawableBounds(compoundDrawables[0], width, height);
        if (compoundDrawables[1] != null) setDrawableBounds(compoundDrawables[1], width, height);
        if (compoundDrawables[2] != null) setDrawableBounds(compoundDrawables[2], width, height);
        if (compoundDrawables[3] != null) setDrawableBounds(compoundDrawables[3], width, height);
        textView.setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    private static Drawable setDrawableBounds(Drawable drawable, int width, int height) {
        Rect bounds = new Rect(0, 0, width, height);
        drawable.setBounds(bounds);
        return drawable;
    }

    /**
     * Only the right slot is replaced, and null removes it. The new drawable must already have
     * bounds.
     */
    public static void setRightDrawable(TextView textView, Drawable drawable) {
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                drawable,
                compoundDrawables[3]);
    }


    /**
     * Resize a Bitmap while keeping its aspect ration, then draw it onto a Canvas, fitted into the center and padded with a colored background.
     *
     * @param canvas             The Canvas on which to draw.
     * @param croppedMiniOverlay The bitmap to resize to fit within the boudns of the canvas.
     * @param frameRect          The portion of the croppedMiniOverlay to pull pixels from to be drawn fitted onto canvas from.
     * @param backgroundColor    An Android color which is drawn as the background of this Canvas. Padding to center the image will be drawn in this color as needed.
     */
    public static void drawBitmapFitted(
            Canvas canvas,
            Bitmap croppedMiniOverlay,
            Rect frameRect,
            @ColorInt int backgroundColor) {
        // The background is drawn first, so the padding around the fitted image shows this color.
        canvas.drawColor(backgroundColor);
        float fitScale;
        float scaledWidth = frameRect.width();
        float scaledHeight = frameRect.height();

        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();

        // Width-bound shrinking applies only when the frame is wider than tall. A 200x100 frame on
        // a 100x100 canvas becomes 100x50.
        if (scaledWidth > scaledHeight && scaledWidth > canvasWidth) {
            // Scale width down to fit
            scaledHeight = scaledHeight * canvasWidth / scaledWidth;
            scaledWidth = canvasWidth;
        } else if (scaledHeight > canvasHeight) {
            // Scale height down to fit
            scaledWidth = scaledWidth * canvasHeight / scaledHeight;
            scaledHeight = canvasHeight;
        } else if ((canvasWidth - scaledWidth) > Integer.MAX_VALUE
                || (canvasHeight - scaledHeight) > Integer.MAX_VALUE) {
            // Gap too large to scale; keep the size as is.
        } else if (scaledWidth > scaledHeight) {
            // Scale width up to fit
            fitScale = (canvasWidth / scaledWidth);
            // Growing to fit, a 50x25 frame on a 100x100 canvas gets fitScale 2 and becomes
            // 100x50.
            scaledHeight *= fitScale;
            scaledWidth = canvasWidth;
        } else {
            // Scale height up to fit
            fitScale = (canvasHeight / scaledHeight);
            scaledWidth *= fitScale;
            scaledHeight = canvasHeight;
        }
        // Centers the scaled size. A 100x50 image on a 100x100 canvas gets left 0, top 25, right
        // 100 and bottom 75. Fractions are truncated by the int casts below.
        float scaledLeft = (canvasWidth / 2.0f) - (scaledWidth / 2.0f);
        float scaledRight = scaledLeft + scaledWidth;
        float scaledTop = (canvasHeight / 2.0f) - (scaledHeight / 2.0f);
        float scaledBottom = scaledTop + scaledHeight;
        Rect scaledRect = new Rect((int) scaledLeft, (int) scaledTop, (int) scaledRight, (int) scaledBottom);
        canvas.drawBitmap(croppedMiniOverlay, frameRect, scaledRect, null);
    }

    /**
     * Convert a value in DP to PX.
     *
     * @param dp The value in DPs.
     * @return The resulting value in PXs.
     */
    public static int dpToPx(int dp) {
        float density = MelribexApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For 3 dp at density 1.5, 4.5 +
        // 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }
}
