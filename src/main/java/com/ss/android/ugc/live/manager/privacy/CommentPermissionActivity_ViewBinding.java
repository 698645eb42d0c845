/*
 * Connects the activity's fields to views in an inflated hierarchy and sends clicks on the back
 * view and the four option rows to onCommentPermissionItemClick. The constructor does every lookup
 * at once and keeps the clickable views, so unbind can later detach their listeners. unbind then
 * nulls each field it set, and the stored target, after which a second unbind throws.
 */
package com.ss.android.ugc.live.manager.privacy;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.ugc.share.R;

public class CommentPermissionActivity_ViewBinding<T extends CommentPermissionActivity> implements Unbinder {
    /**
     * Cleared in unbind; a null value marks this binding as already released.
     */
    protected T target;

    /**
     * These views are kept only so unbind can remove their listeners; the checkboxes get no
     * listener here.
     */
    private View backView;
    private View checkAllContainer;
    private View checkMyFollowingContainer;
    private View checkMyFollowerContainer;
    private View checkMyMutualContainer;

    public CommentPermissionActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The back view is both a field and a click source, so it is found once, cast to TextView,
        // and then given the listener. A missing view or a wrong type stops binding with an error
        // that names the entry in the description text.
        View backView_ = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onCommentPermissionItemClick'");
        target.back = (TextView) Utils.castView(backView_, R.id.back, "field 'back'", TextView.class);
        backView = backView_;
        // Each debouncing listener passes the clicked view itself, so onCommentPermissionItemClick
        // can tell the sources apart by id.
        backView_.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCommentPermissionItemClick(clickedView);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, com.facebook.R.id.title, "field 'title'", TextView.class);
        target.myFollowerNumber = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.my_follower_number, "field 'myFollowerNumber'", TextView.class);
        target.myFollowingNumber = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.my_following_number, "field 'myFollowingNumber'", TextView.class);
        target.mutualNumber = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.mutual_number, "field 'mutualNumber'", TextView.class);
        target.checkAll = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.check_all, "field 'checkAll'", CheckBox.class);
        target.checkMyFollower = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.check_my_follower, "field 'checkMyFollower'", CheckBox.class);
        target.checkMyFollowing = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.check_my_following, "field 'checkMyFollowing'", CheckBox.class);
        target.checkMyMutual = Utils.findRequiredViewAsType(source, com.ss.android.ugc.live.R.id.check_my_mutual, "field 'checkMyMutual'", CheckBox.class);
        // The containers are only click sources, so they are found untyped and not stored on the
        // target.
        View viewSource = Utils.findRequiredView(source, com.ss.android.ugc.live.R.id.check_all_container, "method 'onCommentPermissionItemClick'");
        checkAllContainer = viewSource;
        viewSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCommentPermissionItemClick(clickedView);
            }
        });
        viewSource = Utils.findRequiredView(source, com.ss.android.ugc.live.R.id.check_my_follower_container, "method 'onCommentPermissionItemClick'");
        checkMyFollowerContainer = viewSource;
        viewSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCommentPermissionItemClick(clickedView);
            }
        });
        View checkMyFollowingSource = Utils.findRequiredView(source, com.ss.android.ugc.live.R.id.check_my_following_container, "method 'onCommentPermissionItemClick'");
        checkMyFollowingContainer = checkMyFollowingSource;
        checkMyFollowingSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCommentPermissionItemClick(clickedView);
            }
        });
        viewSource = Utils.findRequiredView(source, com.ss.android.ugc.live.R.id.check_my_mutual_container, "method 'onCommentPermissionItemClick'");
        checkMyMutualContainer = viewSource;
        viewSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCommentPermissionItemClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time fails here rather than on the listener fields that were
        // already nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.back = null;
        target.title = null;
        target.myFollowerNumber = null;
        target.myFollowingNumber = null;
        target.mutualNumber = null;
        target.checkAll = null;
        target.checkMyFollower = null;
        target.checkMyFollowing = null;
        target.checkMyMutual = null;

        // Each listener is removed before its reference is dropped, so these views no longer call
        // back into the released activity.
        backView.setOnClickListener(null);
        backView = null;
        checkAllContainer.setOnClickListener(null);
        checkAllContainer = null;
        checkMyFollowerContainer.setOnClickListener(null);
        checkMyFollowerContainer = null;
        checkMyFollowingContainer.setOnClickListener(null);
        checkMyFollowingContainer = null;
        checkMyMutualContainer.setOnClickListener(null);
        checkMyMutualContainer = null;

        this.target = null;
    }
}
