/*
 * A horizontal list row built from an inflated layout: a GridItemView image cell, a title and a
 * description. initViews must run before readAttributes, because the attribute step writes into
 * the views that initViews finds. The one-argument constructor skips attributes entirely. All the
 * image setters reach the ImageView installed as the cell's main view.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;

public class ListItemView extends LinearLayout {

    public GridItemView gridItemView;
    private TextView titleView;
    private TextView descriptionView;

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        readAttributes(context, attrs);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        readAttributes(context, attrs);
    }

    public ListItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(context, R.layout.layout_list_item, this);
        gridItemView = (GridItemView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.txtTitle);
        descriptionView = (TextView) findViewById(R.id.txtInfo);
        // Installing an ImageView here is what lets the setImage methods cast the main view.
        // Replacing it with another view type makes those methods throw ClassCastException.
        gridItemView.setMainView(new ImageView(context));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The indexes map as follows: 1 is the title text, 0 the description text, 2 the image
        // resource, 6 and 3 the text appearances, and 4 and 5 the text sizes in pixels.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ListItemView, 0, 0);
        try {
            titleView.setText(a.getString(1));
            descriptionView.setText(a.getString(0));
            if (a.hasValue(2)) {
                setImageResource(a.getResourceId(2, -1));
            }
            if (a.hasValue(6)) {
                titleView.setTextAppearance(context, a.getResourceId(6, -1));
            }
            if (a.hasValue(3)) {
                descriptionView.setTextAppearance(context, a.getResourceId(3, -1));
            }
            // Sizes are applied after the appearances, so an explicit size overrides any size
            // carried by an appearance style.
            if (a.hasValue(4)) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(4, -1));
            }
            if (a.hasValue(5)) {
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(5, -1));
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the setters throws.
            a.recycle();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        gridItemView.getMainView(ImageView.class).setImageDrawable(drawable);
    }

    public void setImageResource(int resourceId) {
        gridItemView.getMainView(ImageView.class).setImageResource(resourceId);
    }

    public void setImageURI(Uri uri) {
        gridItemView.getMainView(ImageView.class).setImageURI(uri);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setDescriptionText(String text) {
        descriptionView.setText(text);
    }

}
