/*
 * Draws the source bitmap through a shader into a same-sized ARGB_8888 bitmap from the pool,
 * limited to a rounded rectangle whose per-corner radii radii() derives from cornerType. The
 * radius is fixed at construction, in pixels; the context-only constructor uses 3dp scaled by
 * display density, with every corner rounded. The id string carries both settings.
 */
package com.dalviza.melribex.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Rounds some or all corners of a bitmap with a radius in pixels; the corners left square keep
 * the picture as it is.
 */
public class RoundedCornerTransformation extends GlideV3BitmapTransformation {

    /** Which corners are rounded. */
    public enum CornerType {
        ALL,
        TOP,
        LEFT,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /** The radius used when none is given: 3dp, as the list thumbnails use. */
    private static final float DEFAULT_RADIUS_DP = 3f;

    /**
     * Corner radius in pixels, used as both the x and y radius of each rounded corner; 0 leaves
     * every corner square.
     */
    private final int radius;
    private final CornerType cornerType;

    public RoundedCornerTransformation(Context context) {
        // Converts the default to pixels: at density 2.625, 3 x 2.625 = 7.875 rounds to 8.
        this(context, Math.round(DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density), CornerType.ALL);
    }

    public RoundedCornerTransformation(Context context, int radius, CornerType cornerType) {
        super();
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        final int width = toTransform.getWidth();
        final int height = toTransform.getHeight();
        // The result has the source's size whatever outWidth and outHeight say, and ARGB_8888 has
        // room for transparent corners.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Marks the bitmap as having alpha, so the corner areas the path leaves undrawn can show
        // as transparent.
        bitmap.setHasAlpha(true);

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints each source pixel at the same coordinates; CLAMP only matters outside
        // the source bounds, which the path never reaches.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii(), Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Detaches the canvas from the bitmap before the bitmap is returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * The x and y radius of each corner, clockwise from the top left, as Path.addRoundRect takes
     * them.
     */
    private float[] radii() {
        // Example: TOP with radius 8 gives {8,8,8,8,0,0,0,0}; LEFT gives {8,8,0,0,0,0,8,8}.
        final boolean topLeft = cornerType == CornerType.ALL || cornerType == CornerType.TOP
                || cornerType == CornerType.LEFT || cornerType == CornerType.TOP_LEFT;
        final boolean topRight = cornerType == CornerType.ALL || cornerType == CornerType.TOP
                || cornerType == CornerType.TOP_RIGHT;
        final boolean bottomRight = cornerType == CornerType.ALL || cornerType == CornerType.BOTTOM_RIGHT;
        final boolean bottomLeft = cornerType == CornerType.ALL || cornerType == CornerType.LEFT
                || cornerType == CornerType.BOTTOM_LEFT;
        final float tl = topLeft ? radius : 0;
        final float tr = topRight ? radius : 0;
        final float br = bottomRight ? radius : 0;
        final float bl = bottomLeft ? radius : 0;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    @Override
    public final String getTransformationId() {
        // Equal radius and corner type give equal ids, e.g.
        // RoundedCornerTransformation[radius=8,cornerType=TOP].
        return "RoundedCornerTransformation[radius=" + radius + ",cornerType=" + cornerType + "]";
    }
}
