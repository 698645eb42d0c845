/*
 * A compound LinearLayout inflates a layout holding one child per empty-profile state and shows
 * one of them at a time. Each enum constant stores the id of its child. setStyle walks all
 * constants, making the chosen child VISIBLE and the rest GONE.
 */
package com.dalviza.melribex.view.profile;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalviza.melribex.R;

public class NoFlipagramsView extends LinearLayout {
    public enum NoFlipagramsStyle {
        LOADING(R.id.loadingLayout),
        PRIVATE(R.id.privateLayout),
        NO_FLIPAGRAMS(R.id.noFlipagramsLayout),
        NO_HIDDEN_FLIPAGRAMS(R.id.noHiddenFlipagramsLayout),
        NO_LIKED_FLIPAGRAMS(R.id.noLikedFlipagramsLayout),
        NO_USER_FLIPAGRAMS(R.id.noUserFlipagramsLayout),
        NO_REFLIPS(R.id.noReflipsLayout),
        NO_USER_REFLIPS(R.id.noUserReflipsLayout);

        @IdRes int resourceId;
        NoFlipagramsStyle(@IdRes int resourceId) {
            this.resourceId = resourceId;
        }
    }

    public NoFlipagramsView(Context context) {
        super(context);
        initView(context);
    }

    public NoFlipagramsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoFlipagramsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating into this view attaches the layout's children directly, so the enum ids are
        // found on this view.
        inflate(context, R.layout.view_no_flipagrams, this);
    }

    public void setStyle(NoFlipagramsStyle style) {
        for (NoFlipagramsStyle s : NoFlipagramsStyle.values()) {
            // Every constant's id must exist in the inflated layout, because a missing one makes
            // findViewById return null. Passing null hides every child.
            findViewById(s.resourceId).setVisibility(style == s ? VISIBLE : GONE);
        }
    }
}
