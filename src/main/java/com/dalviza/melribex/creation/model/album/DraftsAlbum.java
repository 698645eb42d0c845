/*
 * Presents a list of draft creations as an album named "Drafts". Its count is the number of
 * drafts, and its cover comes from the first moment of the first draft.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;

import java.util.List;

public class DraftsAlbum implements Album {
    /**
     * Kept by reference, so later changes the caller makes to the list show up in getCount and
     * getCoverUri.
     */
    private final List<CreationMelribex> drafts;

    public DraftsAlbum(final List<CreationMelribex> drafts) {
        this.drafts = drafts;
    }

    @Override
    public final String getName() {
        return "Drafts";
    }

    @Override
    public final String getTitle() {
        return MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_drafts);
    }

    @Override
    public final int getCount() {
        return drafts.size();
    }

    @Override
    public final Optional<Uri> getCoverUri() {
        // get(0) needs at least one draft, so an empty list throws here. A first draft with no
        // moments gives an empty cover instead.
        final CreationMelribex draft = drafts.get(0);

        if (draft.getMomentCount() > 0) {
            return Optional.ofNullable(draft.getMoment(0).getMediaItem().getSourceUri());
        }
        else {
            return Optional.empty();
        }
    }
}
