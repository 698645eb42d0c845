/*
 * Scales its drawable with a matrix so it covers the padded view area without distortion.
 * Horizontal overflow is centred, and the top edge is kept, so vertical overflow is cut off at the
 * bottom. The matrix is computed in setFrame and again in onLayout, the second time with the final
 * size.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArtistProfileImageView extends ImageView {
    public ArtistProfileImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ArtistProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ArtistProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArtistProfileImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // This runs before super.setFrame, so it still sees the old size; onLayout repeats it with
        // the new one.
        updateImageMatrix();
        return super.setFrame(left, top, right, bottom);
    }

    private void updateImageMatrix() {
        if (getDrawable() == null) {
            return;
        }
        Matrix matrix = getImageMatrix();

        int mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int dWidth = getDrawable().getIntrinsicWidth();
        int dHeight = getDrawable().getIntrinsicHeight();

        float scale;
        // A cross-multiplied aspect test picks the scale that lets the tighter side fill the view.
        // A 400x100 drawable in a 200x100 view gives 40000 > 20000, scale 1 and a shift of -100; a
        // 100x100 drawable there gives scale 2 and a height of 200, so the lower 100 pixels fall
        // outside.
        if (dWidth * mHeight > mWidth * dHeight) {
            scale = (float) mHeight / dHeight;
        } else {
            scale = (float) mWidth / dWidth;
        }
        matrix.setScale(scale, scale);

        if (dWidth * scale > mWidth) {
            matrix.postTranslate(-((dWidth * scale - mWidth) / 2), 0f);
        }

        setImageMatrix(matrix);
    }

}
