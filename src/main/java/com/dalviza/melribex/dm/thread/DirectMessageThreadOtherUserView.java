/*
 * Renders a text or emoticon message from another user. The avatar and name appear only on the
 * first of consecutive messages from the same sender. setDirectMessage compares the sender with
 * the older message using isSameSender, then shows either rich text or the heart image, as the
 * current user's row does. Any message that is not a UserMessage throws.
 */
package com.dalviza.melribex.dm.thread;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.EmoticonMessage;
import com.dalviza.melribex.api.dm.UserMessage;
import com.dalviza.melribex.api.dm.UserTextMessage;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.view.RichTextView;

public class DirectMessageThreadOtherUserView extends DirectMessageThreadView {

    private UserAvatarView avatar;
    RichTextView text;
    private TextView userName;
    private ImageView heart;

    public DirectMessageThreadOtherUserView(Context context) {
        super(context);
    }

    public DirectMessageThreadOtherUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectMessageThreadOtherUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void init(Context context) {
        inflate(context, R.layout.view_direct_message_other_user_view, this);

        this.avatar = (UserAvatarView) findViewById(R.id.avatar);
        this.text = (RichTextView) findViewById(R.id.text);
        this.userName = (TextView) findViewById(R.id.userName);
        this.heart = (ImageView) findViewById(R.id.heart);
    }

    @Override
    public void setDirectMessage(DirectMessage currentMessage, DirectMessage olderMessage) {
        super.setDirectMessage(currentMessage, olderMessage);

        if (currentMessage instanceof UserMessage) {
            final User user = ((UserMessage) currentMessage).getUser();

            // olderMessage is the message the caller passes in as the previous one. Making the
            // avatar INVISIBLE rather than GONE keeps its space, so the text stays aligned with
            // the first message of the run.
            if (isSameSender(currentMessage, olderMessage)) {
                userName.setVisibility(GONE);
                avatar.setVisibility(INVISIBLE);
            } else {
                // The avatar and name are bound again at each run start, replacing whatever the
                // view showed before.
                avatar.setVisibility(VISIBLE);
                this.avatar.setUser(user);
                this.userName.setVisibility(VISIBLE);
                this.userName.setText(Users.getDisplayName(user));
            }

            if (currentMessage instanceof UserTextMessage) {
                final UserTextMessage textMessage = (UserTextMessage) currentMessage;
                text.setRichText(textMessage.getMessage());
                text.setVisibility(VISIBLE);
                heart.setVisibility(GONE);
            } else if (currentMessage instanceof EmoticonMessage) {
                final EmoticonMessage emoticonMessage = (EmoticonMessage) currentMessage;
                // Only this exact value shows the heart image; other emoticons appear as plain
                // text. Both visibilities are set in every branch.
                if (emoticonMessage.getValue().equals("\u2764")) {
                    text.setVisibility(GONE);
                    heart.setVisibility(VISIBLE);
                } else {
                    text.setText(emoticonMessage.getValue());
                    text.setVisibility(VISIBLE);
                    heart.setVisibility(GONE);
                }
            }
        } else {
            // A null message reaches this branch and fails in getClass with a
            // NullPointerException.
            throw new IllegalArgumentException("Message passed was of type " + currentMessage.getClass().getName());
        }
    }

}
