/*
 * An ImageView that keeps CachedBitmapDrawable display counts in step with what it shows. Setting
 * a new drawable marks it as displayed and the old one as no longer displayed, which lets the old
 * one schedule its recycle; the resource and URI setters release the old one too. On detach the
 * view remembers its drawable and clears it, which releases it. On attach it shows that drawable
 * again, unless it is a cached drawable whose bitmap was recycled meanwhile.
 */
package com.dalviza.melribex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CachedImageView extends ImageView {

    /**
     * Holds the drawable between detach and the next attach; null otherwise.
     */
    private Drawable pendingDrawable = null;

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static void releaseDrawable(Drawable drawable) {
        if (drawable instanceof CachedBitmapDrawable) {
            ((CachedBitmapDrawable) drawable).setDisplayed(false);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable previous = getDrawable();
        // The super call comes first, so the view already shows the new drawable before the old
        // one is released.
        super.setImageDrawable(drawable);
        // Mark the new drawable as displayed and release the previous one
        if (drawable != previous) {
            // Setting the same drawable again changes no counts, so each display is counted once.
            if (drawable instanceof CachedBitmapDrawable) {
                ((CachedBitmapDrawable) drawable).setDisplayed(true);
            }
            releaseDrawable(previous);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Keep track of previous drawable to release it afterwards
        Drawable previous = getDrawable();
        super.setImageResource(resId);
        // Only a release here, since the drawable built from a resource or URI is not counted.
        releaseDrawable(previous);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Keep track of previous drawable to release it afterwards
        Drawable previous = getDrawable();
        super.setImageURI(uri);
        releaseDrawable(previous);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A plain BitmapDrawable is not counted, but going through setImageDrawable still releases
        // a previous cached drawable.
        setImageDrawable(new BitmapDrawable(getResources(), bm));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Other drawables are always restored; a cached one only if its bitmap still exists,
        // because detaching dropped its display count and it may have been recycled.
        if (pendingDrawable != null && !CachedBitmapDrawable.class.isInstance(pendingDrawable)) {
            setImageDrawable(pendingDrawable);
        } else if (pendingDrawable != null && CachedBitmapDrawable.class.isInstance(pendingDrawable)) {
            final CachedBitmapDrawable drawable = CachedBitmapDrawable.class.cast(pendingDrawable);
            if (drawable.isBitmapValid()) {
                setImageDrawable(drawable);
            }
        }

        // Cleared either way, so a recycled drawable is not kept until the next attach.
        pendingDrawable = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The drawable is saved before the clear because setImageDrawable(null) lowers its display
        // count, which lets the bitmap be recycled while the view is off screen.
        pendingDrawable = getDrawable();
        setImageDrawable(null);
    }

}
