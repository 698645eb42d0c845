/*
 * Builds a settings row that shows the current comment permission as text and opens
 * CommentPermissionActivity when its description view is tapped. The label is set once from the
 * current user. It is set again on each user state change, so a change saved elsewhere reaches the
 * row without rebuilding it.
 */
package com.ss.android.ugc.live.manager.privacy.block;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.UIUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.ugc.core.depend.user.IUserCenter;
import com.ss.android.ugc.core.lightblock.BaseViewBlock;
import com.ss.android.ugc.core.model.user.api.IUser;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.manager.privacy.CommentPermissionActivity;
import com.ss.android.ugc.live.widget.RedDotTextView;

import javax.inject.Inject;

public class CommentPermissionBlock extends BaseViewBlock {

    @BindView(R.id.text_one)
    RedDotTextView commentPermissionTitle;
    @BindView(R.id.text_two)
    TextView currentCommentPermission;

    @Inject
    IUserCenter userCenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.setting_layout_text_arrow_block, container, false);
    }

    @Override
    protected void onViewCreated() {
        ButterKnife.bind(this, rootView);
        commentPermissionTitle.setText(R.string.who_can_comment);
        // The value label is limited to one line at a fixed width of 128 dp converted to pixels,
        // ellipsized at the end and aligned to the end. A long option name is therefore cut short
        // instead of widening the row.
        int maxWidth = (int) UIUtils.dip2Px(getActivity(), 128);
        currentCommentPermission.setMaxLines(1);
        currentCommentPermission.setEllipsize(TextUtils.TruncateAt.END);
        currentCommentPermission.setWidth(maxWidth);
        currentCommentPermission.setGravity(Gravity.END);
        currentCommentPermission.setText(getCommentPermissionText(userCenter.currentUser()));
        // Each state change event is mapped to its user and the label is recomputed. Errors are
        // printed, and the subscription is registered through addDisposable.
        addDisposable(userCenter.currentUserStateChange().map(event -> event.getUser()).subscribe(
                user -> currentCommentPermission.setText(getCommentPermissionText(user)), ThrowableExtension::printStackTrace));
    }

    @OnClick({R.id.text_desc})
    protected void onClickDesc() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, CommentPermissionActivity.class);
        startActivity(intent);
    }

    /**
     * Returns a string resource id, not text. Codes 2, 3 and 4 map to the following, follower and
     * mutual labels. Code 1 and any other value fall through to the everyone label. For example, a
     * restrict of 0 reads as everyone here, while the activity checks no box for it.
     */
    private int getCommentPermissionText(IUser user) {

        int result;
        switch (user.getCommentRestrict()) {
            case 2:
                result = R.string.allow_my_following_comment_only;
                break;
            case 3:
                result = R.string.allow_my_follower_comment_only;
                break;
            case 4:
                result = R.string.allow_my_comment_mutual_follow;
                break;
            default:
                result = R.string.allow_my_comment_all;
                break;
        }
        return result;
    }
}
