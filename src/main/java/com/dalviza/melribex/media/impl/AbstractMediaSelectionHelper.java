/*
 * Gives selection helpers null-tolerant access to the items of an Android adapter, returning null
 * or zero when no adapter is set.
 */
package com.dalviza.melribex.media.impl;

import android.widget.Adapter;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.media.MediaSelectionHelper;

public abstract class AbstractMediaSelectionHelper implements MediaSelectionHelper {

    Adapter adapter;

    protected final MediaItem getItem(int position) {
        // A position at or past the count yields null instead of an adapter call; items are cast
        // to MediaItem, so the adapter has to hold MediaItem objects.
        return adapter != null && position < adapter.getCount() ? (MediaItem)adapter.getItem(position) : null;
    }

    protected final int getItemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

}
