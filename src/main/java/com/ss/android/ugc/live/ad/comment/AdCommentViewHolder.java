/*
 * Row view holder for an ad entry in a detail comment list. The constructor inflates the
 * detail_comment_ad layout for the parent and keeps none of its other arguments. bind and
 * onViewAttachedToWindow have empty bodies, and getDetailCommentItem returns the detailCommentItem
 * field.
 */
package com.ss.android.ugc.live.ad.comment;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ss.android.ugc.core.rxutils.rxlifecycle.LifecycleEvent;
import com.ss.android.ugc.core.viewholder.BaseViewHolder;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.detail.comment.CommentAdListener;
import com.ss.android.ugc.live.detail.comment.vm.CommentViewModel;
import com.ss.android.ugc.live.detail.model.DetailCommentItem;

public class AdCommentViewHolder extends BaseViewHolder<DetailCommentItem> {
    private DetailCommentItem detailCommentItem;

    public AdCommentViewHolder(FragmentActivity activity, ViewGroup parent, CommentViewModel viewModel, CommentAdListener listener, rx.subjects.a<LifecycleEvent> lifecycleEvents) {
        // Passing the parent with attachToRoot false lets the inflated root take layout params
        // suited to the parent without adding the view to it.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_comment_ad, parent, false));
    }

    @Override
    public void bind(DetailCommentItem item, int position) {
    }


    @Override
    public void onViewAttachedToWindow() {
    }

    public DetailCommentItem getDetailCommentItem() {
        return this.detailCommentItem;
    }
}
