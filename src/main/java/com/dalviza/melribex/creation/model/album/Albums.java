/*
 * Helpers that find the album named "All Videos" in a list and test whether it holds any items.
 */
package com.dalviza.melribex.creation.model.album;

import java.util.List;

public class Albums {
    /**
     * Returns false when that album is absent or its count is zero or negative.
     */
    public static boolean hasVideos(List<Album> albums) {
        final Album allVideosAlbum = findAllVideosAlbum(albums);

        if (allVideosAlbum == null ||
            allVideosAlbum.getCount() <= 0) {
            return false;
        }
        else {
            return true;
        }
    }

    public static Album findAllVideosAlbum(final List<Album> albums) {
        final Album allVideos;
        Album allVideosAlbum = null;

        // Returns the first album whose name matches, or null if none does.
        for (final Album album : albums) {
            if (AllVideosAlbum.ALL_VIDEOS_ALBUM_NAME.equals(album.getName())) {
                allVideosAlbum = album;
                break;
            }
        }

        allVideos = allVideosAlbum;

        return allVideos;
    }
}
