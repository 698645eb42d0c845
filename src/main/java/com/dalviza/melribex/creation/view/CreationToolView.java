/*
 * A tool button built on BaseToolView that inflates an icon-and-label layout, binds the two views,
 * applies attribute-driven settings through setUIItems and tints the icon white. All of this
 * happens in the final initAttributes, which no constructor here calls directly, so icon and text
 * stay null until that method has run.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

public class CreationToolView extends BaseToolView {

    @Bind(R.id.icon) ImageView icon;
    @Bind(R.id.text) TextView text;


    public CreationToolView(Context context) {
        this(context, null);
    }

    public CreationToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreationToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void initAttributes(AttributeSet attrs) {
        // Binding has to follow inflation, and the tint has to follow binding because it reads
        // icon; the icon is tinted white whatever attrs contains.
        inflate(getContext(), R.layout.view_creation_tool, this);
        ButterKnife.bind(this);
        setUIItems(attrs);

        // Tint the image view.
        Graphics.tintImageView(icon, getResources().getColor(android.R.color.white));
    }

    /**
     * Set the visibility of the text label.
     */
    public void setTextVisibility(int visibility) {
        text.setVisibility(visibility);
    }
}
