/*
 * Base view for one message row in a direct-message thread. Every constructor hands off to the
 * subclass's init, and the owner then calls setDirectMessage and setMessageInfo to bind data. The
 * view keeps the current and previous message, so subclasses can compare neighbours, for example
 * with isSameSender to group consecutive messages.
 */
package com.dalviza.melribex.dm.thread;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.UserMessage;

import java.util.UUID;

public abstract class DirectMessageThreadView extends FrameLayout {

    /**
     * Package-private, so subclasses in this package read these ids directly; they stay null until
     * setMessageInfo is called.
     */
    UUID threadId;
    UUID messageId;

    private DirectMessage message;
    private DirectMessage previousMessage;

    /**
     * Each constructor calls init after super returns, but still inside construction, so init runs
     * before any field initializers declared in the subclass.
     */
    public DirectMessageThreadView(Context context) { super(context); init(context); }
    public DirectMessageThreadView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }
    public DirectMessageThreadView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(context); }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public DirectMessageThreadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected abstract void init(Context context);

    /**
     * Subclasses that override this must call super so that message and previousMessage stay set;
     * previous may be null when there is no earlier message.
     */
    @CallSuper
    public void setDirectMessage(final DirectMessage message, final DirectMessage previous) {
        this.message = message;
        previousMessage = previous;
    }

    public void setMessageInfo(final UUID messageId, final UUID threadId) {
        this.messageId = messageId;
        this.threadId = threadId;
    }

    /**
     * Returns true only when both arguments are UserMessage instances whose users have equal ids;
     * a null argument or any other DirectMessage kind gives false.
     */
    protected static boolean isSameSender(final DirectMessage a, final DirectMessage b) {
        if (UserMessage.class.isInstance(a) && UserMessage.class.isInstance(b)) {
            final UserMessage userMessageA = UserMessage.class.cast(a);
            final UserMessage userMessageB = UserMessage.class.cast(b);
            // For example, two messages whose users both have id 42 give true, while ids 42 and 7
            // give false.
            return userMessageA.getUser().getId().equals(userMessageB.getUser().getId());
        }
        return false;
    }
}
