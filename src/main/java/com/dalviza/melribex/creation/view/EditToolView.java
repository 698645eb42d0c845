/*
 * Tool button that inflates the edit-tool layout into itself, binds its icon and text views, then
 * applies the XML attributes through setUIItems. All of this happens in initAttributes, which
 * BaseToolView is expected to call during construction.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class EditToolView extends BaseToolView {


    @Bind(R.id.icon)
    ImageView icon;
    @Bind(R.id.text)
    TextView text;

    public EditToolView(Context context) {
        super(context, null);
    }

    public EditToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void initAttributes(AttributeSet attrs) {
        // The layout is inflated before binding so the icon and text ids exist. setUIItems then
        // runs with those views already bound.
        inflate(getContext(), R.layout.view_edit_tool, this);
        ButterKnife.bind(this);
        setUIItems(attrs);
    }

}
