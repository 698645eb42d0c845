/*
 * Copies the id, album, artist, preview URL and title of a Track into a new AudioInfo, storing the
 * preview URL as originalUri.
 */
package com.dalviza.melribex.api.music;

import android.support.annotation.NonNull;

public class Tracks {

    @NonNull
    public static AudioInfo toAudioInfo(@NonNull Track track) {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.trackId = track.getId();
        audioInfo.albumName = track.getAlbumName();
        audioInfo.artistName = track.getArtistName();
        audioInfo.originalUri = track.getPreviewUrl();
        audioInfo.title = track.getTitle();
        return audioInfo;
    }
}
