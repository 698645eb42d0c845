/*
 * Renders a message sent by the current user as rich text or as a heart image, and reports long
 * presses with the message and thread ids. The base class calls init to inflate the layout, and
 * setDirectMessage then fills it for each message. Touches are watched in onInterceptTouchEvent by
 * a GestureDetector without being consumed, so child views still get their own taps.
 */
package com.dalviza.melribex.dm.thread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.EmoticonMessage;
import com.dalviza.melribex.api.dm.UserMessage;
import com.dalviza.melribex.api.dm.UserTextMessage;
import com.dalviza.melribex.view.RichTextView;

import java.util.UUID;

public class DirectMessageThreadCurrentUserView extends DirectMessageThreadView {

    RichTextView text;
    private ImageView heart;
    private ImageView failedToSend;
    private OnLongPressListener longPressListener;

    /**
     * The long-press callback reads messageId and threadId from the base view at the moment of the
     * press. It reports the message bound most recently, and does nothing while no listener is
     * set.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressListener != null) {
                longPressListener.onLongPress(messageId, threadId);
            }
        }
    });

    public DirectMessageThreadCurrentUserView(Context context) {
        super(context);
    }

    public DirectMessageThreadCurrentUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectMessageThreadCurrentUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void init(Context context) {
        inflate(context, R.layout.view_direct_message_current_user_view, this);

        this.text = (RichTextView) findViewById(R.id.text);
        this.heart = (ImageView) findViewById(R.id.heart);
        this.failedToSend = (ImageView) findViewById(R.id.failedToSend);
    }

    @Override
    public void setDirectMessage(DirectMessage currentMessage, DirectMessage olderMessage) {
        super.setDirectMessage(currentMessage, olderMessage);
        // Only UserMessage is accepted. Any other type ends in the exception below, and a null
        // message fails inside getClass with a NullPointerException.
        if (currentMessage instanceof UserMessage) {
            if (currentMessage instanceof UserTextMessage) {
                text.setRichText(((UserTextMessage) currentMessage).getMessage());
                text.setVisibility(VISIBLE);
                heart.setVisibility(GONE);
            } else if (currentMessage instanceof EmoticonMessage) {
                final EmoticonMessage emoticonMessage = (EmoticonMessage) currentMessage;
                // Only this exact value swaps the text for the heart image; any other emoticon is
                // shown as plain text. Each branch sets both visibilities, so nothing from a
                // previously bound message stays visible.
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
            throw new IllegalArgumentException("Message passed was of type "
                    + currentMessage.getClass().getName());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return false;
    }

    public interface OnLongPressListener {
        void onLongPress(UUID messageId, UUID threadId);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }
}
