/*
 * Draws an ImageView with up to two extra bitmaps inside the largest square centred in the view.
 * The badge from v_src, or a default drawable, sits at the square's bottom-right corner and is
 * drawn only while the v_able attribute or setVAble turns it on. After setAuthorBitMap(true), an
 * author drawable is centred on the square's bottom edge. The default badge bitmap is kept in a
 * static field and shared by every instance that falls back to it.
 */
package com.ss.android.ugc.live.tools.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ss.android.ugc.cameramodule.R;

public class VHeadView extends ImageView {
    private static int defaultResId = R.drawable.short_video_ic_huoshan_v2;
    /**
     * Decoded by the first instance that needs it, and decoded again only if it is null or
     * recycled.
     */
    private static Bitmap defaultBitmap;
    private static int authorResId = R.drawable.short_video_img_writer_regular;

    private Paint paint;
    private int offsetX = 0;

    private int vResId = defaultResId;
    private Bitmap vBitmap = defaultBitmap;
    private Boolean v = false;
    private Boolean authorVisible = false;

    private Bitmap authorBitmap;
    private boolean author = false;

    public VHeadView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VHeadView);
        vResId = ta.getResourceId(R.styleable.VHeadView_v_src, defaultResId);
        v = ta.getBoolean(R.styleable.VHeadView_v_able, false);
        ta.recycle();

        if (vResId != defaultResId) {
            vBitmap = BitmapFactory.decodeResource(getResources(), vResId);
        }

        // Reached when the custom decode failed or the default id was kept. If even the default
        // can't be decoded, vBitmap stays null and no badge is drawn.
        if (vBitmap == null || vBitmap.isRecycled()) {
            if (defaultBitmap == null || defaultBitmap.isRecycled()) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), defaultResId);
            }
            if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                vBitmap = defaultBitmap;
            }
        }
        paint = new Paint();
    }

    public void setVResId(int resId) {
        if (resId == vResId) {
            return;
        }

        // A failed decode keeps the previous bitmap and id, but the view is still invalidated.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        if (bm != null) {
            vBitmap = bm;
            vResId = resId;
        }
        invalidate();
    }

    public void setVAble(boolean able) {
        if (v == able) {
            return;
        }

        v = able;
        invalidate();
    }

    public void setAuthorBitMap(boolean flag) {
        // authorVisible ends false only when the old and new flags are both false. Going from true
        // to false leaves it true, so onDraw passes its early return but draws no author bitmap
        // because authorBitmap is null.
        if(this.author != flag || flag){
            this.authorVisible = true;
        }
        else {
            this.authorVisible = false;
        }
        // A new bitmap is decoded on every call with true.
        if (flag) {
            this.authorBitmap = BitmapFactory.decodeResource(this.getResources(), authorResId);
        } else {
            this.authorBitmap = null;
        }
        this.author = flag;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((vBitmap == null || !v) && !authorVisible) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        int startLen = Math.min(width, height);
        // Example: a 200x100 view with a 20x20 badge and offsetX 0 gives startLen 100 and a start
        // of (80, 80). The width branch then adds 50, placing the badge at (130, 80), the
        // bottom-right corner of the square spanning x 50 to 150.
        int startX = startLen - vBitmap.getWidth() - offsetX;
        int startY = startLen - vBitmap.getHeight();

        if (width > height) {
            startX = startX + (width - height) / 2;
        } else {
            startY = startY + (height - width) / 2;
        }

        if (vBitmap != null && v) {
            canvas.drawBitmap(vBitmap, startX, startY, paint);
        }

        if (authorBitmap != null && author) {
            // Computed from startLen plus the centring offset. The badge's bottom edge
            // sits on the centred square's bottom edge.
            startX = (startLen - authorBitmap.getWidth()) / 2 + (width - startLen) / 2;
            canvas.drawBitmap(authorBitmap, startX, startLen - authorBitmap.getHeight() + (height - startLen) / 2, paint);
        }
    }

    public boolean isAuthor() {
        return author;
    }

    /**
     * Only the flag changes here: nothing is decoded and no redraw is requested, so the author
     * badge draws only if setAuthorBitMap(true) has already loaded it.
     */
    public void setAuthor(boolean author) {
        this.author = author;
    }
}
