/*
 * A LocalAlbum with the internal name "SnapChat", titled with the same all-moments string resource
 * that AllMomentsAlbum uses.
 */
package com.dalviza.melribex.creation.model.album;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class SnapchatAlbum extends LocalAlbum {
    public static final String SNAPCHAT_ALBUM_ID = "SnapChat";

    public SnapchatAlbum() {
        super(SNAPCHAT_ALBUM_ID,
              MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_all_moments));
    }
}
