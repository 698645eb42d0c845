/*
 * Fills its whole bounds rectangle with the plus-button colour and draws the fg_icon_plus bitmap
 * centred on top, untinted. As in HomeButtonDrawable, the icon is decoded and scaled once on the
 * first draw to 45% of the bounds' shorter side, and it keeps that size afterwards.
 */
package com.dalviza.melribex.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class RoundRectDrawable extends Drawable {
    private int iconResId = R.drawable.fg_icon_plus;
    private Paint backgroundPaint;
    private int iconHeight;
    private int iconWidth;
    private Bitmap icon;

    public RoundRectDrawable() {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        // Colour comes from the application context, which must exist before construction.
        this.backgroundPaint.setColor(MelribexApplication.getAppContext().getResources().getColor(R.color.fg_color_plus_button));
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) {
            this.iconWidth = this.iconHeight = ((int) (Math.min(getBounds().width(), getBounds().height()) * 0.45));
            this.icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(MelribexApplication.getAppContext().getResources(), iconResId), iconWidth, iconHeight, false);
        }
        canvas.drawRect(getBounds(), backgroundPaint);
        // Centres using the bitmap's actual size. A null paint draws it with its own colours.
        canvas.drawBitmap(icon, getBounds().left + (getBounds().width() - icon.getWidth()) / 2, getBounds().top + (getBounds().height() - icon.getHeight()) / 2, null);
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
    public boolean isStateful() {
        // Declared stateful, but nothing here reacts to state, so every state draws the same.
        return true;
    }

}
