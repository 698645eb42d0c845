/*
 * Shows a system notice in the thread as rich text. A PrintableSystemMessage supplies its own
 * text; any other message type shows a localized unknown-message string instead of throwing. Every
 * touch is intercepted, so none reach the text view.
 */
package com.dalviza.melribex.dm.thread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.PrintableSystemMessage;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.view.RichTextView;

public class DirectMessageThreadSystemMessageView extends DirectMessageThreadView {

    private RichTextView text;

    public DirectMessageThreadSystemMessageView(Context context) {
        super(context);
    }

    public DirectMessageThreadSystemMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectMessageThreadSystemMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void init(Context context) {
        inflate(context, R.layout.view_direct_message_system_message_view, this);

        this.text = (RichTextView) findViewById(R.id.text);
    }

    @Override
    public void setDirectMessage(DirectMessage currentMessage, DirectMessage olderMessage) {
        super.setDirectMessage(currentMessage, olderMessage);
        // isInstance is false for null, so a null message also gets the fallback text rather than
        // an exception.
        if (PrintableSystemMessage.class.isInstance(currentMessage)) {
            this.text.setRichText(PrintableSystemMessage.class.cast(currentMessage).getMessage());
        } else {
            text.setRichText(new RichText(getResources().getString(R.string.fg_string_unknown_message_type)));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch away from the child text, so nothing inside it can be
        // tapped. The events go to this view's own onTouchEvent instead.
        return true;
    }

}
