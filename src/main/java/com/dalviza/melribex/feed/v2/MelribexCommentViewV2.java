/*
 * A swipeable row for one comment that shows author name, avatar, verified badge, relative time
 * and rich text. Delete and report buttons are revealed by swiping. ButterKnife binds the swipe
 * container and the two buttons, while the other views are looked up directly. setComment fills
 * the row and chooses which buttons to show. Taps on the reply view push the comment author's
 * username to usernameClicks.
 */
package com.dalviza.melribex.feed.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.widget.ViewUtil;
import com.daimajia.swipe.SwipeLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class MelribexCommentViewV2 extends FrameLayout {

    @Bind(R.id.user_comment_container)
    SwipeLayout swipeLayout;

    @Bind(R.id.user_comment_delete_comment)
    View deleteButton;

    @Bind(R.id.user_comment_report_comment)
    View reportButton;

    MelribexComment comment;

    private ImageView verifiedBadge;
    private TextView nameView;
    private TextView timeView;
    private RichTextView commentView;
    private UserAvatarView avatarView;

    /**
     * Subscribers receive usernames from reply taps. A PublishRelay never errors or completes and
     * delivers only to current subscribers.
     */
    PublishRelay<String> usernameClicks = PublishRelay.create();

    public MelribexCommentViewV2(Context context) {
        this(context, null);
    }

    public MelribexCommentViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexCommentViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_user_comment, this);
        ButterKnife.bind(this);

        avatarView = (UserAvatarView) findViewById(R.id.imgAvatar);
        nameView = (TextView) findViewById(R.id.txtName);
        timeView = (TextView) findViewById(R.id.txtTime);
        commentView = (RichTextView) findViewById(R.id.txtCommentDisplay);
        verifiedBadge = (ImageView) findViewById(R.id.verified_badge);

        // The cast requires the context to be an RxBaseActivity, and the subscription ends when
        // that activity is destroyed. throttleFirst passes the first tap and drops others within
        // 200 ms, so taps 100 ms apart emit once.
        RxView.clicks(findViewById(R.id.txtCommentReply))
                .compose(((RxBaseActivity) context).<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noop -> {
                    // The comment is read at tap time, so the last setComment wins. A comment with
                    // no creator emits nothing.
                    if (comment.getCreatedBy() != null) {
                        usernameClicks.call(comment.getCreatedBy().getUsername());
                    }
                });

        // LayDown mode keeps the delete and report buttons in place beneath the row while it
        // slides.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    }

    public void setComment(MelribexComment comment, boolean canModerate) {
        this.comment = comment;

        boolean isCommentCreator;
        // Both branches set the time and the comment text, so getDateCreated must be non-null
        // either way. Only a known creator supplies name, avatar and badge.
        if (comment.getCreatedBy() != null) {
            timeView.setText(Strings.getTimeAgo(comment.getDateCreated().getTime()));
            nameView.setText(Users.getDisplayName(comment.getCreatedBy()));
            commentView.setRichText(comment.getComment());
            avatarView.setUser(comment.getCreatedBy());

            verifiedBadge.setVisibility(comment.getCreatedBy().getVerified() ? View.VISIBLE : View.GONE);

            isCommentCreator = Users.isCurrentUser(comment.getCreatedBy());
        } else {
            timeView.setText(Strings.getTimeAgo(comment.getDateCreated().getTime()));
            nameView.setText(getContext().getString(R.string.fg_string_unknown));
            commentView.setRichText(comment.getComment());
            avatarView.setUser(null);
            verifiedBadge.setVisibility(View.GONE);

            isCommentCreator = false;
        }

        // For your own comment, report is hidden and delete is shown. For someone else's comment,
        // report is shown and delete appears only when canModerate is true. A comment with no
        // creator counts as someone else's.
        ViewUtil.setVisible(reportButton, !isCommentCreator);
        ViewUtil.setVisible(deleteButton, isCommentCreator || canModerate);
    }

    public void setRichTextCommentClickListener(RichTextView.OnRichTextItemClickedListener listener) {
        commentView.setOnRichTextItemClickedListener(listener);
    }
}
