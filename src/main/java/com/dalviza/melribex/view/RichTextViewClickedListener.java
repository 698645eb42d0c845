/*
 * Opens the screen that matches a clicked rich text item's type: URL items start
 * BasicWebViewActivity with the item text as the data URI, MENTION items go to
 * ProfileActivity.startByUsername with the item token, and HASHTAG items go to
 * HashtagActivity.launch with the item text. Any other type does nothing.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.BasicWebViewActivity;
import com.dalviza.melribex.activity.channel.ChannelInfo;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.profile.ProfileActivity;

/** Handles a {@link RichTextItem} click by determining how to handle it */
public class RichTextViewClickedListener implements RichTextView.OnRichTextItemClickedListener {
    private Context context;

    /** Where the text was shown, when it belongs to a channel list; may be null. */
    protected ChannelInfo channelInfo;

    /**
     * channelInfo stays null with this constructor.
     */
    public RichTextViewClickedListener(Context context) {
        this.context = context;
    }

    public RichTextViewClickedListener(Context context, ChannelInfo channelInfo) {
        this.context = context;
        this.channelInfo = channelInfo;
    }

    @Override
    public void onItemClicked(RichTextItem item) {
        // Comparing from the constant tolerates a null type, which falls through every branch.
        if ("URL".equals(item.getTextType())) {
            Intent webBrowserIntent = new Intent(context, BasicWebViewActivity.class);
            webBrowserIntent.setData(Uri.parse(item.getText()));
            context.startActivity(webBrowserIntent);
        } else if ("MENTION".equals(item.getTextType())) {
            ProfileActivity.startByUsername(context, item.getToken());
        } else if ("HASHTAG".equals(item.getTextType())) {
            HashtagActivity.launch(context, item.getText());
        }
    }
}
