/*
 * Renders one comment as a swipeable row and turns its taps into events. Body and reply taps emit
 * the creator's username on usernameClicks, and avatar and name taps emit the creator on
 * userClicks. The view subscribes to both relays itself to forward them to an optional Listener.
 * setComment stores the comment that every handler later reads and picks which action buttons
 * show.
 */
package com.dalviza.melribex.activity.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.user.User;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MelribexCommentView extends FrameLayout {

    @Bind(R.id.user_comment_container) SwipeLayout swipeLayout;
    @Bind(R.id.user_comment_delete_comment) public View deleteButton;
    @Bind(R.id.user_comment_report_comment) public View reportButton;

    public PublishRelay<String> usernameClicks = PublishRelay.create();
    public PublishRelay<User> userClicks = PublishRelay.create();


    private UserAvatarView avatarView;
    private TextView       nameView;
    private TextView       timeView;
    private RichTextView commentTextView;
    private ImageView      verifiedBadge;

    public MelribexComment comment;

    public MelribexCommentView(Context context) {
        this(context, null);
    }

    public MelribexCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an RxBaseActivity, since the constructor casts it to stop the tap stream
     * when the activity is destroyed.
     */
    public MelribexCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come first, because ButterKnife and every findViewById below search the
        // inflated children.
        inflate(context, R.layout.view_user_comment, this);
        ButterKnife.bind(this);

        avatarView = (UserAvatarView) findViewById(R.id.imgAvatar);
        nameView = (TextView)findViewById(R.id.txtName);
        timeView = (TextView)findViewById(R.id.txtTime);
        commentTextView = (RichTextView) findViewById(R.id.txtCommentDisplay);
        verifiedBadge = (ImageView) findViewById(R.id.verified_badge);

        // Taps on the comment body or the reply button emit the commenter's username
        Observable.merge(
                RxView.clicks(findViewById(R.id.user_comment_foreground)),
                RxView.clicks(findViewById(R.id.txtCommentReply))
        ).compose(((RxBaseActivity)context).bindUntilEvent(ActivityEvent.DESTROY)).throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    // Runs for at most one tap per 200 ms window, on the main thread. If there is
                    // no comment, no creator or no username, nothing is emitted.
                    Optional.ofNullable(comment)
                            .map(MelribexComment::getCreatedBy)
                            .map(User::getUsername)
                            .ifPresent(username -> usernameClicks.call(username));
                }
        );

        // The swipe library's LayDown mode.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // A listener, when set, hears of the same taps: the profile, a reply (a mention of the
        // commenter) and the delete or report actions, which ask for the comment's options.
        userClicks.subscribe(user -> {
            // The listener is read when each event arrives, so setListener may run at any time
            // after construction.
            if (listener != null) {
                listener.openProfile(user);
            }
        });
        usernameClicks.subscribe(username -> {
            if (listener != null) {
                // The emitted username is ignored, and the comment's creator is passed instead.
                listener.mentionUser(comment.getCreatedBy());
            }
        });
        // Delete and report both open the same options for the current comment. Before any comment
        // is set, they do nothing.
        OnClickListener optionsClick = v -> {
            if (listener != null && comment != null) {
                listener.showCommentOptions(comment);
            }
        };
        deleteButton.setOnClickListener(optionsClick);
        reportButton.setOnClickListener(optionsClick);
    }

    /**
     * Told of the taps on a comment row by hosts that don't subscribe to the relays.
     */
    public interface Listener {
        void showCommentOptions(MelribexComment melribexComment);

        void openProfile(User user);

        void mentionUser(User user);
    }

    /**
     * While this is null, events still reach relay subscribers but go no further.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the comment; delete is offered on the user's own comments only.
     */
    public void setComment(MelribexComment comment) {
        // With canDelete false, delete shows only on the current user's own comments.
        setComment(comment, false);
    }

    @OnClick({R.id.imgAvatar, R.id.txtName})
    public void profileClicked() {
        // Unlike the relay path above, comment is not null-checked, so setComment must run before
        // these views are tapped.
        userClicks.call(comment.getCreatedBy());
    }

    public void setComment(MelribexComment comment, boolean canDelete) {
        this.comment = comment;

        boolean isOwnComment = false;
        // Both branches read getDateCreated, so every comment needs a creation date. A missing
        // creator shows the unknown-name string, no avatar and no badge.
        if (comment.getCreatedBy() != null) {
            timeView.setText(Strings.getTimeAgo(comment.getDateCreated().getTime()));
            nameView.setText(Users.getDisplayName(comment.getCreatedBy()));
            commentTextView.setRichText(comment.getComment());

            avatarView.setUser(comment.getCreatedBy());
            verifiedBadge.setVisibility(comment.getCreatedBy().getVerified() ? View.VISIBLE : View.GONE);
            isOwnComment = Users.isCurrentUser(comment.getCreatedBy());
        } else {
            timeView.setText(Strings.getTimeAgo(comment.getDateCreated().getTime()));
            nameView.setText(getContext().getString(R.string.fg_string_unknown));
            commentTextView.setRichText(comment.getComment());
            avatarView.setUser(null);
            verifiedBadge.setVisibility(View.GONE);
        }

        // For the user's own comment, report is hidden and delete is shown. For someone else's
        // comment with canDelete true, both are shown; with canDelete false, only report is shown.
        ViewUtil.setVisible(reportButton, !isOwnComment);
        ViewUtil.setVisible(deleteButton, isOwnComment || canDelete);
    }

    /**
     * Taps on items inside the rich text go to this listener, not to Listener or the relays.
     */
    public void setRichTextCommentClickListener(final RichTextView.OnRichTextItemClickedListener listener) {
        commentTextView.setOnRichTextItemClickedListener(listener);
    }
}
