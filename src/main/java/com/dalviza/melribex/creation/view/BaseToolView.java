/*
 * An abstract tool button that pairs an icon with a text label. Both constructors that take
 * attributes call the subclass's initAttributes, which has to inflate and bind the icon and label
 * before setUIItems, setTintColor, setTextColor or setIcon touch them.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

public abstract class BaseToolView extends LinearLayout {

    @Bind(R.id.icon)
    ImageView icon;
    @Bind(R.id.text)
    TextView label;


    public BaseToolView(Context context) {
        this(context, null);
    }

    public BaseToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BaseToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }


    /**
     * Called from the constructor, before any subclass field initialisers or constructor bodies
     * run.
     */
    public abstract void initAttributes(AttributeSet attrs);

    public void setUIItems(AttributeSet attrs) {
        // Reads index 1 as the label text and index 0 as the icon resource of the styleable; a
        // missing string gives null text and a missing icon gives resource id 0.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BaseToolView, 0, 0);
        try {
            label.setText(array.getString(1));
            icon.setImageResource(array.getResourceId(0, 0));
        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            array.recycle();
        }
    }

    public final void setTintColor(int color) {
        // Tints the icon through Graphics and gives the label the same colour.
        Graphics.tintImageView(icon, color);
        label.setTextColor(color);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setIcon(@DrawableRes int iconRes) {
        icon.setImageResource(iconRes);
    }

}
