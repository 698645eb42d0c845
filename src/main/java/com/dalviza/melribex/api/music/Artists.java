package com.dalviza.melribex.api.music;

import android.net.Uri;

import com.dalviza.melribex.api.melribex.Asset;

import java.util.List;

public class Artists {

    private Artists() {
    }

    /**
     * The avatar whose shorter side is closest to size; an exact match wins at once and ties keep
     * the earlier avatar. Integer.MAX_VALUE, or an artist without sized avatars, gives the
     * original avatar, which may be null.
     */
    public static Uri getAvatarUrl(Artist artist, int size) {
        final List<Asset> avatars = artist.getAvatars();
        if (avatars == null || avatars.isEmpty() || size == Integer.MAX_VALUE) {
            return artist.getOriginalAvatarUrl();
        }
        Asset closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (Asset avatar : avatars) {
            final int side = Math.min(avatar.getWidth(), avatar.getHeight());
            final int distance = Math.abs(size - side);
            if (closest == null || distance < closestDistance) {
                closest = avatar;
                closestDistance = distance;
            }
            if (side == size) {
                break;
            }
        }
        return closest.getUrl();
    }
}
