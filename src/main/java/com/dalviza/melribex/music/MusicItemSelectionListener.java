package com.dalviza.melribex.music;

import android.view.View;

import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicTrack;

/**
 * Callbacks between music item views and the owner of selection, preview playback, search and edit
 * modes.
 */
public interface MusicItemSelectionListener {

    String getSelectedTrackId();

    void onTrackSelected(MusicTrack musicTrack, String musicSectionId, int position);

    void onPositionSelected(String source, int position, boolean preview);

    void onItemSelected(String itemId, String itemName, MusicItem.ItemType itemType, boolean isCheckbox);

    void setSelectionEnabled(boolean enabled);

    void clearSelection();

    void setPlayingVisible(boolean visible);

    void setSearching(boolean searching);

    void setEditable(boolean editable);

    void setTrackViewState(View view, TrackViewState state);
}
