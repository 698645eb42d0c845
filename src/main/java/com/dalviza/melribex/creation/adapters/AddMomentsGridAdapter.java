package com.dalviza.melribex.creation.adapters;

import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.model.album.Album;

import java.util.List;

import rx.Observable;

/**
 * Contract for the add-moments grid: callers push flipagrams, album media and selection state in,
 * and read melribex selections and confirm clicks back as Observables.
 */
public interface AddMomentsGridAdapter {

    void setMelribexLists(Pair<List<CreationMelribex>, List<CreationMelribex>> allAndExportedFlipagrams);

    void setFlipagrams(List<CreationMelribex> flipagrams);

    void setMelribexSelected(CreationMelribex melribex, boolean isSelected);

    void setAlbum(Album album);

    void setAlbumMedia(Album album, List<MediaItem> mediaItems);

    void setAlbumMediaSelection(Album album, List<MediaItem> mediaItem, boolean isSelected);

    Album getAlbum();

    Observable<CreationMelribex> getMelribexSelections();

    Observable<Void> getConfirmClicks();
}
