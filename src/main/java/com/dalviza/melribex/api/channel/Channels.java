package com.dalviza.melribex.api.channel;

import android.net.Uri;

import com.dalviza.melribex.api.melribex.RichText;

/**
 * Helpers for channels: the creation link of a channel and its description as rich text.
 */
public class Channels {

    /**
     * The template ("prefab") creation link of the channel with this slug, e.g.
     * melribex://create/prefab/summer for the slug "summer".
     */
    public static Uri deepLinkForSlug(String slug) {
        return Uri.parse("melribex://create/prefab/" + Uri.encode(slug));
    }

    /**
     * The channel's description as rich text, whose hashtags and links the description view makes
     * tappable; an empty text when the channel has none.
     */
    public static RichText toRichText(Channel channel) {
        String description = channel.getDescription();
        return new RichText(description != null ? description : "");
    }
}
