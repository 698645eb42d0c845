/*
 * Draws several layers onto the incoming bitmap: a translucent bar across its bottom quarter, a
 * badge icon overlapping the bar's top edge, the artist name centred with a verified icon beside
 * it, and the handle beneath. The constructor decodes both icons and builds the paints once, from
 * the context's resources and screen density. transform reuses them for each bitmap.
 * getTransformationId folds the name and handle into the disk cache key.
 */
package com.dalviza.melribex.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.dalviza.melribex.R;

/**
 * Places a bar with a name and verification mark on top of an image.
 */
public class InstagramArtistInteractionTransformation extends GlideV3BitmapTransformation {
    private Paint backgroundPaint;
    private Paint namePaint;
    private Paint handlePaint;
    private String artistName;
    private String handle;
    private Bitmap badgeBitmap;
    private Bitmap verifiedBitmap;

    /**
     * artistName is the bold first line, handle the second; the bar is translucent black with
     * white text.
     */
    public InstagramArtistInteractionTransformation(Context context, String artistName, String handle) {
        super();
        final Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;
        this.artistName = artistName;
        this.handle = handle;
        backgroundPaint = new Paint();
        // Alpha 0xB3 is 179 of 255, so the bar lets about 30% of the image show through.
        backgroundPaint.setColor(0xB3000000);
        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.WHITE);
        namePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text sizes are scaled by display density; at density 2.0 the name is drawn at 36 px and
        // the handle at 28 px.
        namePaint.setTextSize(18 * density);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.LTGRAY);
        handlePaint.setTextSize(14 * density);
        // Both icons are decoded once here and drawn at their decoded pixel size in every
        // transform call.
        badgeBitmap = BitmapFactory.decodeResource(res, R.drawable.fg_icon_brag_loop_insta);
        verifiedBitmap = BitmapFactory.decodeResource(res, R.drawable.fg_icon_verified_colored);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Canvas needs toTransform to be mutable. The drawing changes the input bitmap in place,
        // the pool is not used, and outWidth and outHeight are ignored.
        Canvas canvas = new Canvas(toTransform);
        // The bar starts three quarters of the way down. For a height of 400, marginTop is 400 -
        // 100 = 300, so the bar covers y 300 to 400.
        int marginTop = toTransform.getHeight() - toTransform.getHeight() / 4;
        int centerWidth = toTransform.getWidth() / 2;
        canvas.drawRect(0,marginTop, toTransform.getWidth(), toTransform.getHeight(), backgroundPaint);

        int badgeWidth = badgeBitmap.getWidth();
        int badgeHeight = badgeBitmap.getHeight();
        int left = (toTransform.getWidth() / 2) - (badgeWidth / 2);
        // Raising the badge by badgeHeight / 1.5 leaves two thirds of it above the bar. For a 60
        // px badge and marginTop 300, top is 260.
        int top = marginTop - (int) (badgeHeight / 1.5);
        canvas.drawBitmap(badgeBitmap, left, top, null);

        final Rect nameBounds = new Rect();
        namePaint.getTextBounds(artistName, 0, artistName.length(), nameBounds);

        float nameLength = namePaint.measureText(artistName);
        float nameLeft = centerWidth - (nameLength / 2) ;
        // Despite its name, handleTop is the baseline of the artist name. Both halvings are
        // integer divisions, so odd heights round down.
        float handleTop = (badgeHeight / 2) + marginTop + nameBounds.height() / 2;
        canvas.drawText(artistName, nameLeft, handleTop, namePaint);
        // The verified icon starts at nameLength / 1.7 right of centre, just past the name's right
        // end at nameLength / 2. For a 170 px name, that is 100 px against 85 px. Its top is set
        // one text height above the name's baseline.
        canvas.drawBitmap(verifiedBitmap, centerWidth + (int) (nameLength / 1.7), handleTop - nameBounds.height(), null);

        final Rect handleBounds = new Rect();
        handlePaint.getTextBounds(this.handle, 0, this.handle.length(), handleBounds);

        float handleLength = handlePaint.measureText(this.handle);
        float handleLeft = centerWidth - (handleLength / 2);
        // The handle's baseline sits one name height plus one handle height below the line where
        // the name's layout starts.
        canvas.drawText(this.handle, handleLeft, (badgeHeight / 2) + marginTop + nameBounds.height() + handleBounds.height(), handlePaint);
        return toTransform;
    }

    @Override
    public final String getTransformationId() {
        // The length prefix keeps keys distinct when a comma moves between fields. Name "a,b" with
        // handle "c" gives "3:a,b,c", while name "a" with handle "b,c" gives "1:a,b,c".
        return "InstagramArtistInteractionTransformation(" + artistName.length() + ":" + artistName + "," + handle + ")";
    }
}
