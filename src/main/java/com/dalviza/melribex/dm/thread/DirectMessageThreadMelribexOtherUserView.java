package com.dalviza.melribex.dm.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.MelribexMessage;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;

/**
 * Row for a melribex shared by another user: the sender's avatar and name next to an embedded
 * DirectMessageThreadMelribexView. Only MelribexMessage is accepted.
 */
public class DirectMessageThreadMelribexOtherUserView extends DirectMessageThreadView {

    private UserAvatarView avatar;
    private DirectMessageThreadMelribexView melribexView;
    private TextView userName;

    public DirectMessageThreadMelribexOtherUserView(Context context) {
        super(context);
    }

    public DirectMessageThreadMelribexOtherUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectMessageThreadMelribexOtherUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected final void init(Context context) {
        inflate(context, R.layout.view_direct_message_melribex_other_user, this);
        this.avatar = (UserAvatarView) findViewById(R.id.avatar);
        this.melribexView = (DirectMessageThreadMelribexView) findViewById(R.id.melribexView);
        this.userName = (TextView) findViewById(R.id.userName);
    }

    @Override
    public void setDirectMessage(DirectMessage currentMessage, DirectMessage olderMessage) {
        super.setDirectMessage(currentMessage, olderMessage);
        if (currentMessage instanceof MelribexMessage) {
            final User user = MelribexMessage.class.cast(currentMessage).getUser();
            final Melribex melribex = MelribexMessage.class.cast(currentMessage).getMelribex();

            avatar.setUser(user);
            melribexView.setMelribex(melribex);
            // In a run of messages from the same sender, the name is hidden and the avatar made
            // INVISIBLE rather than GONE. It keeps its space, so the melribex stays aligned with
            // the first message of the run.
            if (isSameSender(currentMessage, olderMessage)) {
                userName.setVisibility(GONE);
                avatar.setVisibility(INVISIBLE);
            } else {
                avatar.setVisibility(VISIBLE);
                this.avatar.setUser(user);
                this.userName.setVisibility(VISIBLE);
                this.userName.setText(Users.getDisplayName(user));
            }
        } else {
            throw new IllegalArgumentException("Message passed was of type "
                    + currentMessage.getClass().getName());
        }
    }
}
