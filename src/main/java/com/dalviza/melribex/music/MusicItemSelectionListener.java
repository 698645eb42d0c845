/*
 * Callback contract from the music list to its host: it supplies the search text, reports track
 * selection, track use and generic item choices, and lets the list toggle the no-results,
 * no-your-music, no-network and loading states and set a track view's state.
 */
package com.dalviza.melribex.music;

import android.view.View;

import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicTrack;

public interface MusicItemSelectionListener {

    String getSearchText();

    void onTrackSelected(MusicTrack musicTrack, String musicSectionId, int position);

    void onTrackUsed(String source, int position, boolean preview);

    void onItemSelected(String itemId, String itemName, MusicItem.ItemType itemType, boolean isCheckbox);

    void setNoSearchResultsVisible(boolean visible);

    void clearSelection();

    void setNoYourMusicVisible(boolean visible);

    void setNoNetworkVisible(boolean visible);

    void setLoadingVisible(boolean visible);

    void setTrackViewState(View view, TrackViewState state);
}
