/*
 * A base album that keeps an in-memory list of media items, from which its count and cover are
 * derived. Subclasses may override count and cover or add batch methods that append to the same
 * list.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.creation.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbum implements Album {
    protected final String name;
    protected final String title;
    /**
     * getMoments returns this same list, so callers that edit it change the count and the cover
     * too.
     */
    protected List<MediaItem> moments = new ArrayList<>();

    public LocalAlbum(final String name, final String title) {
        this.name = name;
        this.title = title;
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
    public int getCount() {
        return moments.size();
    }

    @Override
    public Optional<Uri> getCoverUri() {
        // The cover is the first item's source URI. An empty list or a null URI gives an empty
        // Optional.
        if (moments.size() > 0) {
            return Optional.ofNullable(moments.get(0).getSourceUri());
        }
        else {
            return Optional.empty();
        }
    }

    public final List<MediaItem> getMoments() {
        return moments;
    }

    public final void addMoment(final MediaItem momentItem) {
        moments.add(momentItem);
    }
}
