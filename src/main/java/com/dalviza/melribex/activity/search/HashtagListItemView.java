/*
 * A list row for one hashtag search result. The view inflates its layout into itself, binds the
 * name TextView, and then shows the name part of a (String, Long) pair with a leading "#".
 */
package com.dalviza.melribex.activity.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class HashtagListItemView extends FrameLayout {
    @Bind(R.id.hashtag_search_text_name) TextView textName;
    private Pair<String, Long> pair;
    private int index;

    public HashtagListItemView(Context context) {
        super(context);
        initView(context);
    }

    public HashtagListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HashtagListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here, so textName is bound before any setter can be called.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_hashtag_search, this);
        // This must come after inflate, because the bound id only exists once the layout has been
        // added as a child of this FrameLayout.
        ButterKnife.bind(this);
    }

    public void setPair(Pair<String, Long> pair) {
        this.pair = pair;
        // Only pair.first is shown; for the pair ("music", 12L) the text is "#music". A null pair
        // throws here.
        textName.setText("#" + pair.first);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
