/*
 * A mutable album record whose name, title, count and cover are public fields filled in after
 * construction. The getters return them unchanged.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;

public class GooglePhotosAlbum implements Album {
    /**
     * Only the id is fixed. Name and title stay null and count stays zero until assigned.
     */
    public final String albumId;
    public String name;
    public String title;
    public int count;
    /**
     * Starts as an empty Optional, so getCoverUri returns non-null unless the field is reassigned
     * to null.
     */
    public Optional<Uri> coverUri = Optional.empty();

    public GooglePhotosAlbum(final String albumId) {
        this.albumId = albumId;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Optional<Uri> getCoverUri() {
        return coverUri;
    }
}
