/*
 * Binds one inbox row to a chat room. Each constructor inflates the row layout into this
 * FrameLayout and caches its child views, and setChatRoom then fills every child from the room, so
 * one view can be rebound to another room without leftover state. Rooms with new messages get dark
 * text and a bold title, and muted rooms show the muted icon. The cover image is loaded through
 * Glide.
 */
package com.dalviza.melribex.dm.inbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.MelribexMessage;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;

/**
 * One inbox row for a chat room: avatars, name, a preview of the latest message, its time and an
 * optional melribex cover.
 */
public class DirectMessageInboxItemView extends FrameLayout {

    private UserAvatarView avatarView;
    private ImageView mutedIcon;
    private TextView titleView;
    private TextView bodyView;
    private TextView timestampView;
    ImageView coverView;

    public DirectMessageInboxItemView(Context context) {
        super(context);
        initViews(context);
    }

    public DirectMessageInboxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DirectMessageInboxItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews(Context context) {
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below search this row.
        inflate(context, R.layout.view_direct_message_inbox_item, this);
        avatarView  = (UserAvatarView) findViewById(R.id.avatar);
        titleView   = (TextView ) findViewById(R.id.title);
        bodyView    = (TextView ) findViewById(R.id.body);
        timestampView = (TextView )findViewById(R.id.timestamp);
        coverView   = (ImageView) findViewById(R.id.melribexMessageCover);
        mutedIcon   = (ImageView) findViewById(R.id.mutedIcon);
    }

    /**
     * Every child view is assigned on every call, including the cover in both branches; the avatar
     * view gets the room's members with a filter that leaves out the current user.
     */
    public void setChatRoom(ChatRoom room) {

        // Manage the user avatars
        avatarView.setAvatarFromUsers(room.getMembers(), (u) -> Users.isNotCurrentUser(u));

        // Mute toggle
        mutedIcon.setVisibility(room.getNotificationsEnabled() ?
                View.GONE : View.VISIBLE);

        // Manage item tint
        bodyView.setTextColor(room.hasNewMessages() ?
                getResources().getColor(R.color.fg_color_dar_grey_text) :
                getResources().getColor(R.color.fg_color_light_grey_text));
        // The timestamp follows the body colour: dark grey when the room has new messages, light
        // grey otherwise.
        timestampView.setTextColor(room.hasNewMessages()?
                getResources().getColor(R.color.fg_color_dar_grey_text) :
                getResources().getColor(R.color.fg_color_light_grey_text));
        titleView.setText(room.getName());
        // A null typeface means the default family in the given style, bold for rooms with new
        // messages and normal otherwise.
        titleView.setTypeface(null, room.hasNewMessages() ?
                Typeface.BOLD :
                Typeface.NORMAL);

        // getPreviewText yields an Optional, so the map produces an Optional inside an Optional;
        // filter and map unwrap it, and a room with no latest message or no preview shows an empty
        // string.
        bodyView.setText(
            Optional.ofNullable(room.getLatestMessage())
            .map((dm) -> dm.getPreviewText(getContext()))
            .filter(Optional::isPresent).map(Optional::get)
            .orElse(""));

        // The last activity date is used when present, else the creation date; getTime gives epoch
        // milliseconds for Strings.getTimeAgo.
        timestampView.setText(
            Strings.getTimeAgo(
                Optional.ofNullable(room.getLastActivityDate()).orElse(room.getDateCreated()).getTime()));

        // A cover comes only from a melribex message whose melribex is not deleted. The height
        // passed is 0 until the view has been laid out.
        Asset asset = Optional.ofNullable(room.getLatestMessage())
                .filter((m) -> MelribexMessage.class.isInstance(m))
                .map((m) -> MelribexMessage.class.cast(m))
                .filter((m) -> ! m.isMelribexDeleted())
                .map((m) -> m.getMelribex())
                .map((melribex) -> Flipagrams.getCoverAsset(melribex, coverView.getHeight()))
                .orElse(null);

        // Loading a colour into the hidden cover still replaces any earlier Glide request on this
        // view, so a row rebound from a room that had a cover does not later show that old image.
        if ( asset == null ) {
            coverView.setVisibility(View.GONE);
            GlideApp.with(getContext())
                    .load(R.color.fg_color_grey40)
                    .into(coverView);
        } else {
            coverView.setVisibility(View.VISIBLE);
            // The same divider colour is passed for placeholder, error and fallback.
            GlideApp.with(getContext())
                    .load(asset.getUrl())
                    .withPlaceholderId(R.color.fg_color_grey_divider)
                    .withErrorId(R.color.fg_color_grey_divider)
                    .withFallbackId(R.color.fg_color_grey_divider)
                    .into(coverView);
        }
    }

}
