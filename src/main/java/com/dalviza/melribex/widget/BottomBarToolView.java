/*
 * A tool view with a text label and an icon. initAttributes inflates its layout into this view,
 * binds both fields with ButterKnife, then applies the attributes through setUIItems.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.BaseToolView;

public class BottomBarToolView extends BaseToolView {

    @Bind(R.id.text)
    public TextView text;

    @Bind(R.id.icon)
    public ImageView icon;

    public BottomBarToolView(Context context) {
        this(context, null);
    }

    public BottomBarToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initAttributes(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_bottom_bar_tool, this);
        // Binding must come after inflate, since the text and icon views only exist once the
        // layout has been added.
        ButterKnife.bind(this);
        setUIItems(attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        // The label's selected style is updated before the base selection state is set.
        ViewUtil.setSelectedStyle(text, selected);

        super.setSelected(selected);
    }
}
