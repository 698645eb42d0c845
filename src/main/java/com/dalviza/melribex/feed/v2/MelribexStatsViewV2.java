/*
 * A FrameLayout that inflates a stats layout and shows plural-worded comment and like counts for
 * one Melribex item. Every constructor chains to the three-argument one, which inflates the layout
 * and finds the child views. setMelribex wires the tap handlers and then calls updateCounts, which
 * can also be called alone to refresh the text.
 */
package com.dalviza.melribex.feed.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Ints;
import com.dalviza.melribex.activity.melribex.AbstractUserListActivity;
import com.dalviza.melribex.activity.melribex.MelribexLikesActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.jakewharton.rxbinding.view.RxView;

import rx.functions.Action1;

public class MelribexStatsViewV2 extends FrameLayout {

    /**
     * Package-private and read only when the overflow icon is tapped.
     */
    OnOverflowClickedListener overflowClickedListener;
    private TextView commentsView;
    private TextView likesView;
    /**
     * Holds the comment count from the latest updateCounts call.
     */
    private int commentsCount;
    private ImageView overflowView;

    public MelribexStatsViewV2(Context context) {
        this(context, null);
    }

    public MelribexStatsViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexStatsViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the inflated children to this view, which the
        // findViewById calls below rely on.
        inflate(context, R.layout.view_fg_stats_v2, this);

        commentsView = (TextView) findViewById(R.id.comments_count);
        likesView = (TextView) findViewById(R.id.like_count);
        overflowView = (ImageView) findViewById(R.id.overflow);
    }

    public void setOverflowClickedListener(OnOverflowClickedListener overflowClickedListener) {
        this.overflowClickedListener = overflowClickedListener;
    }

    public void setMelribex(final Melribex melribex) {

        // A null melribex is ignored, so the previous counts and tap handlers stay as they were.
        if (melribex != null) {
            // Tapping the likes count opens the list of users who liked it
            RxView.clicks(likesView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The melribex is captured when the handler is subscribed, so the id passed is
                    // that item's id.
                    AbstractUserListActivity.start(getContext(), MelribexLikesActivity.class,
                            melribex.getId());
                }
            });

            RxView.clicks(overflowView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {

                    // The listener is read at tap time, so one set after setMelribex still
                    // applies; with none set, overflow taps do nothing.
                    if (overflowClickedListener != null) {
                        // The callback takes no arguments, so the listener must track which item
                        // this view shows.
                        overflowClickedListener.onOverflowClicked();
                    }
                }
            });

            updateCounts(melribex);
        }
    }

    /**
     * No null check: the melribex and its counts must be non-null.
     */
    public final void updateCounts(Melribex melribex) {
        // getQuantityString takes an int that both picks the plural form and fills the
        // placeholder, e.g. a count of 1 gives the singular wording with 1 in it.
        commentsCount = Ints.clampToInt(melribex.getCounts().getComments());
        commentsView.setText(getContext().getResources()
                .getQuantityString(R.plurals.fg_string_comments, commentsCount, commentsCount));

        int likesCount = Ints.clampToInt(melribex.getCounts().getLikes());
        likesView.setText(getContext().getResources()
                .getQuantityString(R.plurals.fg_string_likes, likesCount, likesCount));
    }

    /**
     * Implemented by whoever owns this view to handle overflow taps.
     */
    public interface OnOverflowClickedListener {
        void onOverflowClicked();
    }
}
