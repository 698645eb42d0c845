/*
 * An album named "Facebook Videos" whose moments are appended in batches through addMoments, with
 * a count that tracks how many have been added. Its cover is the bundled Facebook icon rather than
 * the first moment.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MediaItem;
import com.facebook.GraphRequest;

import java.util.List;

public class FacebookVideosRootAlbum extends LocalAlbum {
    public GraphRequest graphRequest;

    /**
     * This static factory is the only way to build one because the constructor is private. It
     * reads the localized title each time it is called.
     */
    public static FacebookVideosRootAlbum create() {
        return new FacebookVideosRootAlbum("Facebook Videos",
                                           MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_facebook_videos));
    }

    private FacebookVideosRootAlbum(final String albumName, final String title) {
        super(albumName, title);
    }

    @Override
    public final int getCount() {
        return moments.size();
    }

    @Override
    public final Optional<Uri> getCoverUri() {
        // get facebook cover image
        Uri uri = Uri.parse("android.resource://" + MelribexApplication.getAppContext().getPackageName() + "/" + R.drawable.fg_icon_album_facebook);
        return Optional.of(uri);
    }

    /**
     * Appends without checking for duplicates, so an item added twice counts twice in getCount.
     */
    public final void addMoments(final List<MediaItem> momentList) {
        moments.addAll(momentList);
    }
}
