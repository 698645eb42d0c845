/*
 * Shows one pending direct-message invite: the room's avatar and name, how long ago it arrived,
 * accept and decline buttons, and a block prompt that starts hidden. Each constructor runs
 * initView, which inflates the layout, caches the child views and routes clicks to three optional
 * listeners. setChatRoomInvite fills the views from a ChatRoomInvite. The listener setters may be
 * called before or after it, because each click looks up its listener only when the click happens.
 */
package com.dalviza.melribex.dm.invites;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.ChatRoomInvite;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;

public class DirectMessagePendingInviteView extends FrameLayout {

    private UserAvatarView avatar;
    private TextView       title;
    private View blockControls;
    private View           inviteControls;
    private TextView       timestamp;
    private TextView       blockText;
    private ImageView      acceptButton;
    private ImageView      declineButton;
    /**
     * Package-visible and nullable. While a listener is null, the matching click does nothing.
     */
    OnAcceptedListener acceptedListener;
    OnDeclinedListener  declinedListener;
    OnBlockedListener   blockedListener;
    private Animation      slideInAnimation;

    public DirectMessagePendingInviteView(Context context) {
        super(context);
        initView(context);
    }

    public DirectMessagePendingInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DirectMessagePendingInviteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        inflate(context, R.layout.view_direct_message_pending_invite, this);

        inviteControls = findViewById(R.id.inviteControls);
        blockControls = findViewById(R.id.blockControls);
        avatar = (UserAvatarView) findViewById(R.id.userAvatar);
        title = (TextView) findViewById(R.id.title);
        timestamp = (TextView) findViewById(R.id.timestamp);
        blockText = (TextView) findViewById(R.id.blockText);
        acceptButton = (ImageView) findViewById(R.id.acceptButton);
        declineButton = (ImageView) findViewById(R.id.declineButton);
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.fg_slide_in_from_right);

        // The lambdas read the listener fields at click time rather than capturing them here. A
        // listener set later, or cleared with null, therefore applies from the next click.
        acceptButton.setOnClickListener(v -> {
            if (acceptedListener != null) {
                acceptedListener.onAccepted();
            }
        });
        declineButton.setOnClickListener(v -> {
            if (declinedListener != null) {
                declinedListener.onDeclined();
            }
        });
        blockText.setOnClickListener(v -> {
            if (blockedListener != null) {
                blockedListener.onBlocked();
            }
        });
        // Starting state: the invite controls are shown and the block prompt is hidden. Anything
        // that shows the block prompt must set both visibilities itself.
        inviteControls.setVisibility(VISIBLE);
        blockControls.setVisibility(GONE);
    }

    /**
     * The invite and its room are dereferenced without checks, so both must be non-null.
     */
    public void setChatRoomInvite(ChatRoomInvite invite) {
        final ChatRoom room = invite.getRoom();
        // Builds the avatar from the room's members, keeping only those for whom
        // Users.isNotCurrentUser holds.
        avatar.setAvatarFromUsers(room.getMembers(), Users::isNotCurrentUser);
        title.setText(invite.getRoom().getName());
        // Relative time at second resolution with abbreviated units. Invites older than seven days
        // (DAY_IN_MILLIS * 7) switch to a date-and-time form. For example, an invite from 90
        // seconds ago reads as about one minute ago, and one from 10 days ago shows its date.
        timestamp.setText(DateUtils.getRelativeDateTimeString(getContext(),
                invite.getDateInvited().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 7,
                DateUtils.FORMAT_ABBREV_ALL));
        // The inviter's display name is placed into the block prompt. When displayName() is empty,
        // the localized unknown string is used instead.
        blockText.setText(getContext().getString(R.string.fg_string_request_removed_ask_to_block,
                invite.displayName().orElse(getContext().getString(R.string.fg_string_unknown))));
    }

    public void setOnAcceptedListener(OnAcceptedListener onAcceptedListener) {
        this.acceptedListener = onAcceptedListener;
    }

    public void setOnDeclinedListener(OnDeclinedListener onDeclinedListener) {
        this.declinedListener = onDeclinedListener;
    }

    public void setOnBlockedListener(OnBlockedListener onBlockedListener) {
        this.blockedListener = onBlockedListener;
    }

    @com.annimon.stream.function.FunctionalInterface
    public interface OnAcceptedListener {
        void onAccepted();
    }

    @com.annimon.stream.function.FunctionalInterface
    public interface OnDeclinedListener {
        void onDeclined();
    }

    @com.annimon.stream.function.FunctionalInterface
    public interface OnBlockedListener {
        void onBlocked();
    }
}
