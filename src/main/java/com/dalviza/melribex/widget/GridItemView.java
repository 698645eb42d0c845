/*
 * A cell container that shows one main view filling it, plus optional views pinned to its four
 * corners. Each setter swaps the view held for one slot: it removes the previous child, stores the
 * new one and adds it with layout rules for that position. A slot therefore holds at most one
 * child, and passing null empties it. Typed getters return the stored views cast to the caller's
 * class. Children are drawn in the order they are added, so the main view should be set before the
 * corner views, or it is drawn over them.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class GridItemView extends RelativeLayout {

    /**
     * The current child for each slot; each setter reads its field to find which view to remove
     * before adding the replacement.
     */
    private View mainView;
    private View topLeftView;
    private View topRightView;
    private View bottomRightView;
    private View bottomLeftView;

    /**
     * The photo slots of a cell that shows up to four photos, laid out by PhotoGridItemUtil. A
     * single-photo cell (the main view with corner views) leaves them null.
     */
    public View firstPhotoView;
    public View secondPhotoView;
    public View thirdPhotoView;
    public View fourthPhotoView;

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItemView(Context context) {
        super(context);
    }

    /**
     * Class.cast returns null when no main view is set, and throws ClassCastException if the
     * stored view is not a viewClass.
     */
    public final <T extends View> T getMainView(Class<T> viewClass) {
        return viewClass.cast(mainView);
    }

    /**
     * The view in the bottom-right corner, as viewClass (null when there is none).
     */
    public final <T extends View> T getBottomRightView(Class<T> viewClass) {
        return viewClass.cast(bottomRightView);
    }

    /**
     * The view in the bottom-left corner, as viewClass (null when there is none).
     */
    public final <T extends View> T getBottomLeftView(Class<T> viewClass) {
        return viewClass.cast(bottomLeftView);
    }

    public void setMainView(View view) {
        if (mainView != null) {
            // Detaching the old view first keeps the layout from holding a stale child next to the
            // new one.
            removeView(mainView);
        }

        mainView = view;

        if (mainView != null) {
            // The main view stretches over the whole cell. The corner views instead wrap their
            // content and are each pinned by two parent-alignment rules.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(view, lp);
        }
    }

    public void setTopLeftView(View view) {
        if (this.topLeftView != null) {
            removeView(topLeftView);
        }

        this.topLeftView = view;

        if (this.topLeftView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Top plus left parent alignment places this view in the upper-left corner whatever
            // its size.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(view, lp);
        }
    }

    public void setTopRightView(View view) {
        if (this.topRightView != null) {
            removeView(topRightView);
        }

        this.topRightView = view;

        if (this.topRightView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(view, lp);
        }
    }

    public void setBottomRightView(View view) {
        if (this.bottomRightView != null) {
            removeView(bottomRightView);
        }

        this.bottomRightView = view;

        if (this.bottomRightView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(view, lp);
        }
    }

    public void setBottomLeftView(View view) {
        if (this.bottomLeftView != null) {
            removeView(bottomLeftView);
        }

        this.bottomLeftView = view;

        if (this.bottomLeftView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(view, lp);
        }
    }

}
