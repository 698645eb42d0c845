/*
 * A footer view below the comments that shows its load-more container only while a load is running
 * and load-more is enabled. Each setter stores its flag and then recomputes visibility from both
 * flags.
 */
package com.dalviza.melribex.feed.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;

public class MelribexCommentFooterViewV2 extends FrameLayout {
    private View loadMoreContainer;
    private boolean loadMoreEnabled;
    private boolean loading;

    public MelribexCommentFooterViewV2(Context context) {
        this(context, null);
    }

    public MelribexCommentFooterViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexCommentFooterViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // updateVisibility dereferences this view, so setLoadMoreEnabled and setLoading must only
        // be called after inflation has finished.
        loadMoreContainer = findViewById(R.id.loadMoreContainer);
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
        updateVisibility();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateVisibility();
    }

    private void updateVisibility() {
        // For example, enabled with loading true shows the container, while enabled with loading
        // false, or loading with enabled false, hides it.
        if (loading && loadMoreEnabled) {
            loadMoreContainer.setVisibility(VISIBLE);
        } else {
            loadMoreContainer.setVisibility(GONE);
        }
    }
}
