/*
 * A LocalAlbum named "All Videos", which is the name Albums.findAllVideosAlbum searches for, with
 * a localized title read at construction.
 */
package com.dalviza.melribex.creation.model.album;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class AllVideosAlbum extends LocalAlbum {
    public static final String ALL_VIDEOS_ALBUM_NAME = "All Videos";

    public AllVideosAlbum() {
        super(ALL_VIDEOS_ALBUM_NAME,
              MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_videos));
    }
}
