/*
 * Common view of an album: its internal name, display title, item count and optional cover image.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;

public interface Album {
    String getName();
    String getTitle();
    int getCount();
    Optional<Uri> getCoverUri();
}
