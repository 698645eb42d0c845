/*
 * Draws a square icon centred in its bounds. The icon is tinted grey normally, and white when the
 * owning view's state includes pressed, focused or selected, with a white bar along the bottom
 * edge in that case. The bitmap is decoded and scaled once, on the first draw, so the bounds must
 * be set before then. onStateChange reads the state set into one flag and requests a redraw, and
 * draw picks the paint from that flag.
 */
package com.dalviza.melribex.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.dalviza.melribex.MelribexApplication;

public class HomeButtonDrawable extends Drawable {
    private Paint selectedPaint;
    private Paint normalPaint;
    private Paint barPaint;
    private boolean pressed;
    private Bitmap bitmap;
    private int iconHeight;
    private int iconWidth;
    private int iconResId;

    public HomeButtonDrawable(int icon) {
        this.iconResId = icon;
        this.pressed = false;
        this.barPaint = new Paint();
        this.barPaint.setAntiAlias(true);
        this.barPaint.setColor(Color.WHITE);
        this.normalPaint = new Paint();
        this.normalPaint.setAntiAlias(true);
        // SRC_IN keeps only the icon's alpha shape and fills it with this fixed grey, so the
        // icon's own colours never show.
        this.normalPaint.setColorFilter(new PorterDuffColorFilter(0xFFA2A2A4, PorterDuff.Mode.SRC_IN));
        this.selectedPaint = new Paint();
        this.selectedPaint.setAntiAlias(true);
        // The highlighted tint is taken from the application context's resources, so that context
        // must exist before construction.
        this.selectedPaint.setColorFilter(new PorterDuffColorFilter(MelribexApplication.getAppContext().getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            // The icon is sized on first draw at 45% of the bounds' shorter side, e.g. 200x120
            // gives a 54px square, and the cached bitmap keeps that size afterwards.
            this.iconWidth = this.iconHeight = ((int) (Math.min(getBounds().width(), getBounds().height()) * 0.45));
            this.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(MelribexApplication.getAppContext().getResources(), iconResId), iconWidth, iconHeight, false);
        }
        if (pressed) {
            // Integer centring, e.g. a 200px wide drawable with a 54px icon puts the icon 73px
            // from the left edge.
            canvas.drawBitmap(bitmap, getBounds().left + (getBounds().width() - iconWidth) / 2, getBounds().top + (getBounds().height() - iconHeight) / 2, selectedPaint);
            // The bar is 1/15 of the bounds' height, e.g. 10px on a 150px high drawable.
            canvas.drawRect(getBounds().left, getBounds().bottom - (getBounds().height() / 15.0f), getBounds().right, getBounds().bottom, barPaint);
        }
        else {
            // The bottom bar is drawn only in the highlighted branch, so it disappears as soon as
            // the flag clears.
            canvas.drawBitmap(bitmap, getBounds().left + (getBounds().width() - iconWidth) / 2, getBounds().top + (getBounds().height() - iconHeight) / 2, normalPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The flag becomes true at the first matching state, and the loop then stops. Each
        // non-matching entry before it sets false. An empty state set skips the loop and keeps the
        // previous value.
        for (int state : stateSet) {
            if ((state == android.R.attr.state_pressed) || (state == android.R.attr.state_focused) || (state == android.R.attr.state_selected)) {
                pressed = true;
                break;
            } else {
                pressed = false;
            }
        }
        invalidateSelf();
        // Reports a change every time, even when the flag is unchanged, so the framework always
        // redraws.
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
