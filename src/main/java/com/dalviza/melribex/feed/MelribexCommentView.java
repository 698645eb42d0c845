/*
 * Shows a single comment: author name, avatar, verified badge, relative time, rich text, like
 * count, and delete and report buttons revealed by swiping. The constructors inflate the standard
 * or the fullscreen layout and then look up every child, so all view fields are set before any
 * public method runs. setComment stores the comment that the click listeners from setupRelay read
 * at click time, so a click always acts on the comment set most recently. Callers supply the like
 * count, the like icon's selected state and the rich-text click handling separately.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.widget.ViewUtil;
import com.daimajia.swipe.SwipeLayout;
import com.jakewharton.rxrelay.PublishRelay;

public class MelribexCommentView extends FrameLayout {
    @Bind(R.id.user_comment_container)
    SwipeLayout swipeLayout;

    @Bind(R.id.user_comment_delete_comment)
    View deleteButton;

    @Bind(R.id.user_comment_report_comment)
    View reportButton;

    @Bind(R.id.likeheartIcon)
    View likeIcon;

    @Bind(R.id.likeheartTouch)
    View likeButton;

    @Bind(R.id.dot)
    TextView dot;

    private UserAvatarView avatarView;
    private TextView nameView;
    private TextView timeView;
    RichTextView commentText;
    private ImageView verifiedBadge;
    MelribexComment comment;

    private TextView likedCountView;

    public MelribexCommentView(Context context) {
        this(context, null);
    }

    // The byte argument only selects this constructor, which inflates the fullscreen layout.
    public MelribexCommentView(Context context, byte fullscreen) {
        this(context, null, 0, R.layout.view_user_comment_vfullscreen);
    }

    public MelribexCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.layout.view_user_comment);
    }

    /**
     * All public constructors end here. Inflating into this before ButterKnife.bind is required,
     * because binding looks up children that only exist once the layout is attached.
     */
    private MelribexCommentView(Context context, AttributeSet attrs, int defStyleAttr, int layoutResourceId) {
        super(context, attrs, defStyleAttr);

        inflate(context, layoutResourceId, this);
        ButterKnife.bind(this);

        this.avatarView = (UserAvatarView) findViewById(R.id.imgAvatar);
        this.nameView = (TextView) findViewById(R.id.txtName);
        this.timeView = (TextView) findViewById(R.id.txtTime);
        this.commentText = (RichTextView) findViewById(R.id.txtCommentDisplay);
        this.verifiedBadge = (ImageView) findViewById(R.id.verified_badge);
        this.likedCountView = (TextView) findViewById(R.id.commentLikedCount);

        // LayDown keeps the revealed buttons lying beneath the surface view rather than pulling
        // them in beside it.
        this.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    }

    /**
     * An empty string hides the count but keeps its space (INVISIBLE, not GONE). Any other text
     * must parse as an integer, e.g. "3" selects the plural form for 3 and formats "3" into it;
     * non-numeric text throws NumberFormatException.
     */
    public void setCountOnCommentsLiked(String text) {
        if (text.isEmpty()) {
            this.likedCountView.setVisibility(View.INVISIBLE);
        } else {
            this.likedCountView.setVisibility(View.VISIBLE);
            this.likedCountView.setText(getResources().getQuantityString(R.plurals.fg_string_likes, Integer.valueOf(text), text));
        }
    }

    /**
     * A null relay skips wiring its listeners, so the matching views stay unclickable by this
     * code.
     */
    public void setupRelay(@Nullable PublishRelay<String> replyRelay, @Nullable PublishRelay<User> userRelay) {
        if (replyRelay != null) {
            findViewById(R.id.txtCommentReply).setOnClickListener(v -> {
                // The reply fires only when commentText has no selection (both ends negative), so
                // tapping reply while text is selected does nothing. The Optional maps drop out
                // silently when the creator or username is null.
                Optional.of(comment)
                        .filter(comment1 -> (commentText.getSelectionStart() < 0) && (commentText.getSelectionEnd() < 0))
                        .map(MelribexComment::getCreatedBy)
                        .map(User::getUsername)
                        .ifPresent(replyRelay::call);
            });
        }
        if (userRelay != null) {
            // Emits the creator as is, which may be null for a comment without a creator.
            avatarView.setOnClickListener(v -> userRelay.call(comment.getCreatedBy()));
            nameView.setOnClickListener(v -> userRelay.call(comment.getCreatedBy()));
        }
    }

    /**
     * isYou decides the swipe buttons: report hides for the current user's own comment, and delete
     * shows for own comments or whenever enableDelete is set. E.g. another user's comment with
     * enableDelete true shows both buttons.
     */
    public void setComment(MelribexComment comment, boolean enableDelete) {
        this.comment = comment;
        boolean isYou;
        if (comment.getCreatedBy() != null) {
            this.nameView.setText(Users.getDisplayName(comment.getCreatedBy()));
            avatarView.setUser(comment.getCreatedBy());
            verifiedBadge.setVisibility(comment.getCreatedBy().getVerified().booleanValue() ? VISIBLE : GONE);
            isYou = Users.isCurrentUser(comment.getCreatedBy());
        } else {
            this.nameView.setText(getContext().getString(R.string.fg_string_unknown));
            avatarView.setUser(null);
            verifiedBadge.setVisibility(GONE);
            isYou = false;
        }
        // getDateCreated() must be non-null; its millisecond time is turned into a relative "time
        // ago" string.
        String created_at = Strings.getTimeAgo(comment.getDateCreated().getTime());
        this.timeView.setText(created_at);
        this.commentText.setRichText(comment.getComment());

        ViewUtil.setVisible(reportButton, !isYou);
        ViewUtil.setVisible(deleteButton, isYou || enableDelete);


    }

    public void setRichTextCommentClickListener(RichTextView.OnRichTextItemClickedListener richTextCommentClickListener) {
        commentText.setOnRichTextItemClickedListener(richTextCommentClickListener);
    }

    /**
     * Only the like icon's selected state changes; the liked count is set separately through
     * setCountOnCommentsLiked.
     */
    public void setLikeIconSelectable(boolean isSelected) {
        likeIcon.setSelected(isSelected);
    }
}
