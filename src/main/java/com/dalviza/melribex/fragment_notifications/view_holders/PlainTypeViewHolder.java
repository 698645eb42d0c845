/*
 * Holder for a plain notification row with an emoji image and message text; its views are bound in
 * the constructor, while activity is set from outside and read by the action that opens the detail
 * screen.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.activity.NotificationActivity;

public class PlainTypeViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.emoji_view)
    public ImageView emojiView;
    @Bind(R.id.activity_message)
    public TextView activityMessageView;
    public NotificationActivity activity;

    public PlainTypeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
