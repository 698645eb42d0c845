/*
 * A LocalAlbum whose count and cover are fixed at construction rather than derived from its
 * moments. getCount and getCoverUri therefore stay the same however many moments are added or
 * cleared.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.creation.MediaItem;
import com.facebook.GraphRequest;

import java.util.List;

public class FacebookAlbum extends LocalAlbum {
    protected final int count;
    protected final Optional<Uri> coverUri;
    public GraphRequest graphRequest;

    public FacebookAlbum(final String albumName,
                         final String title,
                         final Uri coverUri,
                         final int count) {
        super(albumName, title);

        // A null cover URI becomes an empty Optional, so getCoverUri never returns null.
        this.coverUri = Optional.ofNullable(coverUri);
        this.count = count;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Optional<Uri> getCoverUri() {
        return coverUri;
    }

    public final void addMoments(final List<MediaItem> momentList) {
        moments.addAll(momentList);
    }

    public final void clearMoments() {
        moments.clear();
    }
}
