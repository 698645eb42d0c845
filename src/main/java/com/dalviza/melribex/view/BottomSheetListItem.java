package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

/**
 * A simple list item view to be used in the Material Design {@link android.support.design.widget.BottomSheetDialog}.
 *
 */
public class BottomSheetListItem extends FrameLayout {

    private TextView labelView;
    public ImageView iconView;
    private View iconContainer;
    private int iconTint = Color.WHITE;

    public BottomSheetListItem(final Context context) {
        super(context);
        init(context, null);
    }

    public BottomSheetListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomSheetListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public BottomSheetListItem(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflates with this view as the root, so the label, icon and icon container must exist in the
     * layout. Every setter depends on the fields assigned here.
     */
    private void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.view_bottomsheet_list_item, this);

        labelView = (TextView)findViewById(R.id.label);
        iconView = (ImageView)findViewById(R.id.icon);
        iconContainer = findViewById(R.id.iconContainer);

        // Without attrs, the label, icon and icon container visibility keep whatever the inflated
        // layout gives them.
        if (attrs != null) {
            String label = null;
            Drawable iconDrawable = null;
            boolean showIcon = true;

            final TypedArray a = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.BottomSheetListItem, 0, 0);

            if (a != null) {
                final int attrCount = a.getIndexCount();
                // getIndex yields only the attributes actually set, so an unset attribute keeps
                // the defaults above.
                for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
                    final int attr = a.getIndex(attrIndex);

                    // Attribute indices: icon, label, icon tint, show icon
                    switch (attr) {
                        case R.styleable.BottomSheetListItem_bottomSheetIcon: {
                            iconDrawable = a.getDrawable(attr);
                            break;
                        }
                        case R.styleable.BottomSheetListItem_bottomSheetLabel: {
                            label = a.getString(attr);
                            break;
                        }
                        case R.styleable.BottomSheetListItem_bottomSheetIconTint: {
                            iconTint = a.getColor(attr, Color.WHITE);
                            break;
                        }

                        case R.styleable.BottomSheetListItem_bottomSheetShowIcon: {
                            showIcon = a.getBoolean(attr, true);
                            break;
                        }
                    }
                }

                a.recycle();
            }

            // These are applied after the loop so the tint read from attrs is used whatever order
            // the attributes come in.
            setIconEnabled(showIcon);
            labelView.setText(label);
            iconView.setImageDrawable(iconDrawable);
            applyIconTint();
        }
    }

    /**
     * Toggles whether or not to show the icon.
     *
     * @param showIconContainer False if the icon container should be hidden.
     */
    public void setIconEnabled(final boolean showIconContainer) {
        if (showIconContainer) {
            iconContainer.setVisibility(VISIBLE);
        } else {
            iconContainer.setVisibility(GONE);
        }
    }

    /**
     * Sets the text to the list item label view.
     * @param label String to set.
     */
    public void setLabelText(final String label) {
        labelView.setText(label);
    }

    /**
     * Sets the text to the list item label view.
     * @param labelResId String resource to set.
     */
    public void setLabelText(@StringRes final int labelResId) {
        labelView.setText(getContext().getString(labelResId));
    }

    public void setTextStyle(final int style) {
        labelView.setTypeface(null, style);
    }

    public void setTextColor(final int color) {
        labelView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        labelView.setTextSize(unit, size);
    }

    /**
     * Sets the icon to the list item icon view.
     * @param icon Drawable to set.
     */
    public void setIconDrawable(final Drawable icon) {
        iconView.setImageDrawable(icon);
        applyIconTint();
    }

    public void setIconTint(final int tint) {
        iconTint = tint;
        applyIconTint();
    }

    /**
     * Tints the icon view according to the value set by {@link #setIconTint(int)}.
     */
    private void applyIconTint() {
        final Drawable iconDrawable = iconView.getDrawable();
        if (iconDrawable != null) {
            // Color.WHITE equals -1, so the default white tint, or an explicit white, leaves the
            // icon untinted.
            if (iconTint != -1) {
                Graphics.tintDrawable(iconDrawable, iconTint);
                // The drawable is set again so the view picks up the tinted drawable.
                iconView.setImageDrawable(iconDrawable);
            }
        }
    }

    /**
     * Sets the icon resource to the list item icon view.
     * @param icon Drawable resource to set.
     */
    public void setIcon(final int icon) {
        // Unlike setIconDrawable, this does not reapply the tint.
        iconView.setImageResource(icon);
    }
}
