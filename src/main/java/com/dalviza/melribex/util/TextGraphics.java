package com.dalviza.melribex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws the text overlays (user texts, titles, watermarks) onto a canvas the way the editor shows
 * them (view/StyledTextView): each "\n" line anchored at x by the alignment, the first line's top
 * at y, and a shadow copy under the text when dropShadow is set.
 *
 * Two models are drawn. model.TextInfo (the legacy editor) gives size, x and y as fractions of
 * the frame width (size), width (x) and height (y), and the color as a string. api.creation
 * TextInfo gives x and y as fractions of the frame, the size either relative to the frame height
 * (relativeSize, as the editor's layout weight) or, when that is 0, in pixels (absoluteSize, as
 * the watermarks), the color as an int, its own shadow offsets and color, and a rotation in
 * degrees about the text's centre.
 */
public final class TextGraphics {

    /**
     * Shadow colour of the legacy texts: black at half opacity.
     */
    private static final int LEGACY_SHADOW_COLOR = 0x80000000;

    /**
     * Width of the frame the legacy watermark bitmap is drawn for; the renderer scales it.
     */
    private static final int WATERMARK_REFERENCE_WIDTH = 640;

    private TextGraphics() {
    }

    /**
     * How far the shadow of a text of the given size (in pixels) is drawn from it, right and
     * down: 1/24 of the size, at least one pixel.
     */
    public static float getShadowOffset(float textSize) {
        return Math.max(1f, textSize / 24f);
    }

    /**
     * The size of the legacy text when drawn on a frame of the given width, as a rect at 0,0.
     */
    public static Rect getTextBounds(com.dalviza.melribex.model.TextInfo info, int width) {
        final Paint paint = legacyPaint(info, width);
        final float[] size = measure(paint, info.text);
        return new Rect(0, 0, (int) Math.ceil(size[0]), (int) Math.ceil(size[1]));
    }

    /**
     * The legacy text alone, drawn into a transparent bitmap just large enough for it and its
     * shadow, at the size it has on a frame 640 pixels wide.
     */
    public static Bitmap createBitmap(com.dalviza.melribex.model.TextInfo info) {
        final Paint paint = legacyPaint(info, WATERMARK_REFERENCE_WIDTH);
        final float[] size = measure(paint, info.text);
        final float shadow = info.dropShadow ? getShadowOffset(paint.getTextSize()) : 0f;
        final int width = Math.max(1, (int) Math.ceil(size[0] + shadow));
        final int height = Math.max(1, (int) Math.ceil(size[1] + shadow));
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final float anchorX = anchor(paint.getTextAlign(), 0f, size[0]);
        drawLines(canvas, paint, info.text, anchorX, 0f,
                info.dropShadow, shadow, shadow, LEGACY_SHADOW_COLOR);
        return bitmap;
    }

    /**
     * Draws a legacy text onto the canvas, sized and placed for the canvas's size.
     */
    public static void drawText(com.dalviza.melribex.model.TextInfo info, Canvas canvas) {
        if (info == null || Strings.isEmpty(info.text)) {
            return;
        }
        final Paint paint = legacyPaint(info, canvas.getWidth());
        final float shadow = getShadowOffset(paint.getTextSize());
        drawLines(canvas, paint, info.text, info.x * canvas.getWidth(), info.y * canvas.getHeight(),
                info.dropShadow, shadow, shadow, LEGACY_SHADOW_COLOR);
    }

    /**
     * Draws a text of the current model onto the canvas, sized and placed for the canvas's size
     * and turned by its rotation.
     */
    public static void drawText(com.dalviza.melribex.api.creation.TextInfo info, Canvas canvas) {
        if (info == null || Strings.isEmpty(info.text)) {
            return;
        }
        final Paint paint = basePaint(info.fontName, info.alignment);
        paint.setColor(info.color);
        paint.setTextSize(info.relativeSize > 0f ? info.relativeSize * canvas.getHeight() : info.absoluteSize);

        final float x = info.x * canvas.getWidth();
        final float y = info.y * canvas.getHeight();
        final int saved = canvas.save();
        if (info.rotation != 0f) {
            final float[] size = measure(paint, info.text);
            final float left = x - anchor(paint.getTextAlign(), 0f, size[0]);
            canvas.rotate(info.rotation, left + size[0] / 2f, y + size[1] / 2f);
        }
        drawLines(canvas, paint, info.text, x, y,
                info.dropShadow, info.shadowOffsetX, info.shadowOffsetY, info.shadowColor);
        canvas.restoreToCount(saved);
    }

    /**
     * Same as drawText: a text overlay of a clip.
     */
    public static void draw(com.dalviza.melribex.api.creation.TextInfo info, Canvas canvas) {
        drawText(info, canvas);
    }

    /**
     * Same as drawText: one of the texts of a moment.
     */
    public static void drawTextInfo(com.dalviza.melribex.api.creation.TextInfo info, Canvas canvas) {
        drawText(info, canvas);
    }

    /**
     * Same as drawText: a watermark made by TextInfos (its size is in pixels).
     */
    public static void drawWatermark(com.dalviza.melribex.api.creation.TextInfo info, Canvas canvas) {
        drawText(info, canvas);
    }

    private static Paint basePaint(String fontName, Paint.Align alignment) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Font font = FontManager.getInstance().findFont(fontName);
        paint.setTypeface(font != null && font.typeface != null ? font.typeface : Typeface.DEFAULT);
        paint.setTextAlign(alignment != null ? alignment : Paint.Align.LEFT);
        return paint;
    }

    private static Paint legacyPaint(com.dalviza.melribex.model.TextInfo info, int frameWidth) {
        final Paint paint = basePaint(info.fontName, info.alignment);
        paint.setColor(Strings.isEmpty(info.color) ? Color.WHITE : info.getColorValue());
        paint.setTextSize(info.size * frameWidth);
        return paint;
    }

    /**
     * Where the anchor of the paint's alignment lies in a box starting at left: its left edge,
     * centre or right edge.
     */
    private static float anchor(Paint.Align align, float left, float width) {
        switch (align) {
            case CENTER:
                return left + width / 2f;
            case RIGHT:
                return left + width;
            default:
                return left;
        }
    }

    /**
     * Width and height of the text's lines, measured as StyledTextView measures them.
     */
    private static float[] measure(Paint paint, String text) {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        final Rect bounds = new Rect();
        // Dots around each line keep leading and trailing spaces in the measure.
        paint.getTextBounds("..", 0, 2, bounds);
        final int dots = bounds.width();
        float width = 0f;
        float height = 0f;
        for (String line : (text == null ? "" : text).split("\n")) {
            final String dotted = "." + line + ".";
            paint.getTextBounds(dotted, 0, dotted.length(), bounds);
            width = Math.max(width, bounds.width() - dots);
            height += -fm.top + fm.leading;
        }
        height += fm.bottom;
        return new float[]{width, height};
    }

    /**
     * Draws the lines with the first one's top at top, each anchored at anchorX, the shadow copy
     * first.
     */
    private static void drawLines(Canvas canvas, Paint paint, String text, float anchorX, float top,
                                  boolean dropShadow, float shadowDx, float shadowDy, int shadowColor) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = top - bounds.top;
        Paint shadowPaint = null;
        if (dropShadow) {
            shadowPaint = new Paint(paint);
            shadowPaint.setColor(shadowColor);
        }
        for (String line : text.split("\n")) {
            if (shadowPaint != null) {
                canvas.drawText(line, anchorX + shadowDx, baseline + shadowDy, shadowPaint);
            }
            canvas.drawText(line, anchorX, baseline, paint);
            baseline += -fm.top + fm.leading;
        }
    }
}
