/*
 * Footer for a comment list whose load-more container shows only while load-more is enabled and a
 * load is in progress; each setter stores its flag and reapplies that rule.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;

public class MelribexCommentFooterView extends FrameLayout {
    private View loadMoreContainer;
    private boolean loadMoreEnabled;
    private boolean loading;

    public MelribexCommentFooterView(Context context) {
        this(context, null);
    }

    public MelribexCommentFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexCommentFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, so the setters must not run before this, or the container is
        // still null.
        loadMoreContainer = findViewById(R.id.loadMoreContainer);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        updateVisibility();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateVisibility();
    }

    private void updateVisibility() {
        // Either flag being false hides the container; e.g. enabled but not loading gives GONE.
        if (!loading || !loadMoreEnabled) {
            loadMoreContainer.setVisibility(GONE);
        } else {
            loadMoreContainer.setVisibility(VISIBLE);
        }
    }

}
