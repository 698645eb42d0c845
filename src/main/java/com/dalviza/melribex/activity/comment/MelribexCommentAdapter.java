/*
 * Backs a swipeable comment list where all comment rows come first and one header row sits last,
 * showing the melribex and a load-more control. Callers feed it through setMelribex and
 * appendComments, and each page's cursor is kept so the header's load-more click can publish it on
 * loadMoreRelay. The adapter does not act on what users do in the rows; it pushes those events out
 * through relays: rich-text taps, delete and report taps carrying the row's comment, and username
 * clicks. Comment rows need a context that is an RxBaseActivity, because their username
 * subscription is tied to its lifecycle.
 */
package com.dalviza.melribex.activity.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class MelribexCommentAdapter extends RecyclerSwipeAdapter<BasicViewHolder> {
    private Context context;

    Melribex melribex;

    /**
     * Cursor from the last appended page. It stays null until the first page arrives, which keeps
     * load-more hidden.
     */
    ApiCursor cursor;
    List<MelribexComment> comments = new ArrayList<>();

    /**
     * These relays only republish view events, and whoever subscribes to them decides what
     * happens.
     */
    PublishRelay<ApiCursor> loadMoreRelay = PublishRelay.create();
    PublishRelay<RichTextItem> richTextClickRelay = PublishRelay.create();
    PublishRelay<MelribexComment> deleteRelay = PublishRelay.create();
    PublishRelay<MelribexComment> reportRelay = PublishRelay.create();
    PublishRelay<String> textRelay = PublishRelay.create();

    public MelribexCommentAdapter(Context context) {
        this.context = context;
    }

    public final void setMelribex(Melribex melribex) {
        this.melribex = melribex;
        // A full refresh is used because the header row displays the melribex.
        notifyDataSetChanged();
    }

    public final void appendComments(Page<List<MelribexComment>> data) {
        cursor = data.cursor;
        // Pages accumulate: nothing is cleared or deduplicated, and the cursor is replaced by the
        // newest page's cursor.
        comments.addAll(data.items);
        notifyDataSetChanged();
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout view;
        switch (viewType) {
            case 0:
                MelribexCommentHeaderView headerView = new MelribexCommentHeaderView(context);
                view = headerView;
                headerView.setRichTextCaptionClickListener(richTextClickRelay::call);
                // The cursor field is read at click time, so this publishes the newest page's
                // cursor, not the one present when the view was created.
                headerView.setLoadMoreOnClickListener(header -> loadMoreRelay.call(cursor));
                break;
            case 1:
                MelribexCommentView commentView = new MelribexCommentView(context);
                view = commentView;
                commentView.setRichTextCommentClickListener(richTextClickRelay::call);
                // commentView.comment is read at click time, so a recycled row emits the comment
                // currently bound to it.
                commentView.deleteButton.setOnClickListener(clicked -> deleteRelay.call(commentView.comment));
                commentView.reportButton.setOnClickListener(clicked -> reportRelay.call(commentView.comment));
                // Throws ClassCastException unless context is an RxBaseActivity. The subscription
                // ends at the activity's DESTROY event and forwards username text on the main
                // thread.
                commentView.usernameClicks.compose(((RxBaseActivity) context).bindUntilEvent(ActivityEvent.DESTROY))
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(textRelay::call);
                break;
            default:
                throw new IllegalArgumentException("unexpected viewType");
        }

        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                MelribexCommentHeaderView headerView = (MelribexCommentHeaderView) viewHolder.view;
                headerView.setMelribex(melribex);
                // Shown only after a page has arrived and its cursor reports more. Before the
                // first page the cursor is null, so the control stays hidden.
                headerView.setLoadMoreEnabled(cursor != null && cursor.getHasMore());
                break;
            case 1:
                MelribexCommentView view = (MelribexCommentView) viewHolder.view;
                // Because the header is last, a comment row's position equals its index in
                // comments. The second argument depends only on the melribex, not on this comment.
                view.setComment(comments.get(position), Flipagrams.isCreatedByCurrentUser(melribex));
                mItemManger.bindView(viewHolder.itemView, position);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the header row, which follows the comments and so moves when one is removed.
     */
    public final void updateCommentsLayout() {
        notifyItemChanged(comments.size());
    }

    /**
     * Every comment row swipes on the same layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.user_comment_container;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows it at position 0.
        return comments.size() + 1;
    }

    // The header comes after the last comment.
    @Override
    public int getItemViewType(int position) {
        // With 3 comments, positions 0 to 2 are comment rows (type 1) and position 3 is the header
        // (type 0).
        return (position == comments.size()) ? 0 : 1;
    }
}
