/*
 * One list row for a hashtag: it inflates its layout into itself, shows the tag with a leading '#'
 * and a formatted post count, and keeps the pair and list position for a click handler to read.
 */
package com.dalviza.melribex.activity.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;

import java.text.DecimalFormat;

public class SearchHashtagView extends FrameLayout {

    /**
     * Groups thousands and keeps up to two decimals, so a count of 1234567 shows as 1,234,567
     * where the default locale groups with commas.
     */
    private DecimalFormat countFormat = new DecimalFormat("###,###,###,###,###.##");

    private TextView nameText;
    private TextView countText;
    private TextView postsText;

    /**
     * Package-private so the fragment's click listener can read the tag and the row position.
     */
    Pair<String, Long> pair;
    int index;

    public SearchHashtagView(Context context) {
        super(context);
        initViews(context);
    }

    public SearchHashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchHashtagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_hashtag_search, this);
        nameText = (TextView) findViewById(R.id.txtName);
        countText = (TextView) findViewById(R.id.txtCount);
        postsText = (TextView) findViewById(R.id.txtPosts);
    }

    public void setIsTrendingHashtag(boolean isTrendingHashtag) {
        // Trending rows hide both count labels, although setPair still fills in the count text.
        countText.setVisibility(isTrendingHashtag ? View.GONE : View.VISIBLE);
        postsText.setVisibility(isTrendingHashtag ? View.GONE : View.VISIBLE);
    }

    public void setPair(Pair<String, Long> pair) {
        this.pair = pair;
        nameText.setText("#" + pair.first);
        countText.setText(this.countFormat.format(pair.second) + " ");
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
