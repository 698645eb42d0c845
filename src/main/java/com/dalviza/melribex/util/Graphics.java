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
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Tints the drawable itself (not a wrapped copy), so the view showing it changes color.
     */
    public static void tint(Drawable drawable, @ColorInt int color) {
        DrawableCompat.setTint(drawable, color);
    }

    /**
     * Decodes the image at uri (a file or content URI) and caches it in the app's memory cache
     * under key. Returns the cached drawable.
     */
    public static uk.co.senab.bitmapcache.CacheableBitmapDrawable read(android.content.Context context, android.net.Uri uri, String key) throws java.io.IOException {
        java.io.InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            final Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new java.io.IOException("Cannot decode " + uri);
            }
            return MelribexApplication.getApplication(context).getBitmapCache().put(key, bitmap);
        } finally {
            IO.closeQuietly(in);
        }
    }

    /**
     * Reads the cached image of frame made under key (e.g. "preview"), caching it in memory under
     * the same file's URI.
     */
    public static uk.co.senab.bitmapcache.CacheableBitmapDrawable read(android.content.Context context, com.dalviza.melribex.model.PhotoData frame, String key) throws java.io.IOException {
        final java.io.File file = frame.cacheFile(context, key);
        return read(context, android.net.Uri.fromFile(file), android.net.Uri.fromFile(file).toString());
    }

    /**
     * The MediaStore thumbnail of the photo photoId, cached in the app's bitmap cache under key;
     * null when the store has none.
     */
    public static com.dalviza.melribex.cache.CachedBitmapDrawable loadPhotoThumbnail(long photoId, String key) {
        final android.content.Context context = MelribexApplication.getAppContext();
        final Bitmap bitmap = android.provider.MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photoId,
                android.provider.MediaStore.Images.Thumbnails.MINI_KIND, null);
        return cacheThumbnail(context, bitmap, key);
    }

    /**
     * The MediaStore thumbnail of the video videoId, decoded with the given options (sampleSize
     * applies when no options are given), cached under key; null when the store has none.
     */
    public static com.dalviza.melribex.cache.CachedBitmapDrawable loadVideoThumbnail(long videoId, int sampleSize, android.graphics.BitmapFactory.Options decodeOptions, String key) {
        final android.content.Context context = MelribexApplication.getAppContext();
        android.graphics.BitmapFactory.Options options = decodeOptions;
        if (options == null) {
            options = new android.graphics.BitmapFactory.Options();
            options.inSampleSize = Math.max(1, sampleSize);
        }
        final Bitmap bitmap = android.provider.MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
                android.provider.MediaStore.Video.Thumbnails.MINI_KIND, options);
        return cacheThumbnail(context, bitmap, key);
    }

    private static com.dalviza.melribex.cache.CachedBitmapDrawable cacheThumbnail(android.content.Context context, Bitmap bitmap, String key) {
        if (bitmap == null) {
            return null;
        }
        final com.dalviza.melribex.cache.CachedBitmapDrawable drawable = new com.dalviza.melribex.cache.CachedBitmapDrawable(context.getResources(), bitmap);
        return MelribexApplication.getInstance().bitmapCache.put(key, drawable);
    }

    /**
     * Whether the image at uri can be decoded (its size is readable and not empty).
     */
    public static boolean isValidBitmap(android.content.Context context, android.net.Uri uri) {
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        java.io.InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            android.graphics.BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException | SecurityException e) {
            return false;
        } finally {
            IO.closeQuietly(in);
        }
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Readies a drawable for drawing scaled: bitmap drawables get filtering, so a scaled photo
     * stays smooth. Returns the same drawable.
     */
    public static Drawable prepare(Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            ((android.graphics.drawable.BitmapDrawable) drawable).setFilterBitmap(true);
            ((android.graphics.drawable.BitmapDrawable) drawable).setAntiAlias(true);
        }
        return drawable;
    }

    /**
     * Draws the drawable, within its bounds, on the canvas.
     */
    public static void draw(android.graphics.Canvas canvas, Drawable drawable) {
        drawable.draw(canvas);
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
        drawable = tintDrawable(drawable, color);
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
        if (compoundDrawables[0] != null) compoundDrawables[0] = tintDrawable(compoundDrawables[0], color);
        if (compoundDrawables[1] != null) compoundDrawables[1] = tintDrawable(compoundDrawables[1], color);
        if (compoundDrawables[2] != null) compoundDrawables[2] = tintDrawable(compoundDrawables[2], color);
        if (compoundDrawables[3] != null) compoundDrawables[3] = tintDrawable(compoundDrawables[3], color);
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

        // Width-bound shrinking applies only when the frame is wider, relative to the canvas, than
        // tall. A 200x100 frame on a 100x100 canvas becomes 100x50.
        if (scaledWidth * canvasHeight > scaledHeight * canvasWidth && scaledWidth > canvasWidth) {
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
        } else if (scaledWidth * canvasHeight > scaledHeight * canvasWidth) {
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
     * Draws a 1dp outline of the colour around the view's content, inside its bounds.
     */
    public static void setOutlineColor(android.view.View view, @ColorInt int color) {
        int width = dpToPx(1);
        android.graphics.drawable.GradientDrawable outline = new android.graphics.drawable.GradientDrawable();
        outline.setStroke(width, color);
        view.setBackground(outline);
        view.setPadding(width, width, width, width);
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

    /**
     * The picture in the file, or null when it can't be decoded.
     */
    public static Bitmap loadBitmap(java.io.File file) {
        return file == null ? null : android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Writes the picture of input to output as a JPEG of exactly width by height, scaled to fill
     * and cropped around the centre.
     */
    public static void scaleImage(java.io.File input, java.io.File output, int width, int height) throws java.io.IOException {
        final android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(input.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new java.io.IOException("Can't decode " + input);
        }
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Decode at the smallest power-of-two reduction that still covers the target size.
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        final Bitmap source = android.graphics.BitmapFactory.decodeFile(input.getAbsolutePath(), options);
        if (source == null) {
            throw new java.io.IOException("Can't decode " + input);
        }
        final Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            drawCentreCropped(new Canvas(scaled), source, width, height);
            writeJpeg(scaled, output);
        } finally {
            source.recycle();
            scaled.recycle();
        }
    }

    /**
     * Writes the cover of a melribex being made to output: its first frame filling width by
     * height on the background colour, with its title and watermark.
     */
    public static void drawCover(java.io.File output, com.dalviza.melribex.model.LocalMelribex melribex, int width, int height) throws java.io.IOException {
        final Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            final Canvas canvas = new Canvas(cover);
            canvas.drawColor(Prefs.getBackgroundColor());
            final Bitmap frame = melribex.frameCount() > 0 && melribex.getFrame(0).info != null
                    ? loadBitmap(melribex.getFrame(0).info.file) : null;
            if (frame != null) {
                drawCentreCropped(canvas, frame, width, height);
                frame.recycle();
            }
            if (melribex.hasTitle()) {
                TextGraphics.drawText(melribex.title, canvas);
            }
            if (melribex.hasWatermark()) {
                TextGraphics.drawText(melribex.watermark, canvas);
            }
            writeJpeg(cover, output);
        } finally {
            cover.recycle();
        }
    }

    /**
     * The colour as "#AARRGGBB", e.g. "#FF000000" for black.
     */
    public static String toHexString(@ColorInt int color) {
        return String.format("#%08X", color);
    }

    /**
     * Width of the frame that title and watermark sizes are given for; other frames scale them.
     */
    private static final float TEXT_REFERENCE_WIDTH = 640f;

    /**
     * Draws a slideshow title in white, with a shadow, centred on the canvas. The size is in
     * pixels of a frame 640 pixels wide.
     */
    public static void renderTitle(String text, int size, android.graphics.Typeface typeface, Canvas canvas) {
        if (Strings.isEmpty(text)) {
            return;
        }
        final android.graphics.Paint paint = textPaint(size, typeface, canvas);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final float x = canvas.getWidth() / 2f;
        final float y = canvas.getHeight() / 2f - bounds.exactCenterY();
        drawShadowedText(canvas, text, x, y, paint);
    }

    /**
     * Draws a slideshow watermark in white, with a shadow, in the given corner of the canvas. The
     * size is in pixels of a frame 640 pixels wide.
     */
    public static void renderWatermark(String text, int size, com.dalviza.melribex.model.Slideshow.WatermarkLocation location,
                                       android.graphics.Typeface typeface, Canvas canvas) {
        if (Strings.isEmpty(text)) {
            return;
        }
        final android.graphics.Paint paint = textPaint(size, typeface, canvas);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final float margin = paint.getTextSize() / 2f;
        final boolean left = location == com.dalviza.melribex.model.Slideshow.WatermarkLocation.TOP_LEFT
                || location == com.dalviza.melribex.model.Slideshow.WatermarkLocation.BOTTOM_LEFT;
        final boolean top = location == com.dalviza.melribex.model.Slideshow.WatermarkLocation.TOP_LEFT
                || location == com.dalviza.melribex.model.Slideshow.WatermarkLocation.TOP_RIGHT;
        paint.setTextAlign(left ? android.graphics.Paint.Align.LEFT : android.graphics.Paint.Align.RIGHT);
        final float x = left ? margin : canvas.getWidth() - margin;
        final float y = top ? margin - bounds.top : canvas.getHeight() - margin - bounds.bottom;
        drawShadowedText(canvas, text, x, y, paint);
    }

    private static android.graphics.Paint textPaint(int size, android.graphics.Typeface typeface, Canvas canvas) {
        final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTypeface(typeface != null ? typeface : android.graphics.Typeface.DEFAULT);
        paint.setTextSize(size * canvas.getWidth() / TEXT_REFERENCE_WIDTH);
        return paint;
    }

    private static void drawShadowedText(Canvas canvas, String text, float x, float y, android.graphics.Paint paint) {
        final float offset = TextGraphics.getShadowOffset(paint.getTextSize());
        final android.graphics.Paint shadow = new android.graphics.Paint(paint);
        shadow.setColor(0x80000000);
        canvas.drawText(text, x + offset, y + offset, shadow);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Gives back the memory of pictures no longer drawn: the decoded-image cache is trimmed and a
     * collection is asked for.
     */
    public static void releaseMemory() {
        MelribexApplication.getApplication(MelribexApplication.getAppContext()).getBitmapCache().trimMemory();
        System.gc();
    }

    private static void drawCentreCropped(Canvas canvas, Bitmap source, int width, int height) {
        final float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        final float left = (width - source.getWidth() * scale) / 2f;
        final float top = (height - source.getHeight() * scale) / 2f;
        final android.graphics.RectF dest = new android.graphics.RectF(left, top,
                left + source.getWidth() * scale, top + source.getHeight() * scale);
        canvas.drawBitmap(source, null, dest, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
    }

    private static void writeJpeg(Bitmap bitmap, java.io.File output) throws java.io.IOException {
        final java.io.FileOutputStream out = new java.io.FileOutputStream(output);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
