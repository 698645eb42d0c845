/*
 * A LocalAlbum with the fixed internal name "All Moments" and a localized title read from app
 * resources when constructed.
 */
package com.dalviza.melribex.creation.model.album;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class AllMomentsAlbum extends LocalAlbum {
    public static final String ALL_MOMENTS_ALBUM_NAME = "All Moments";

    public AllMomentsAlbum() {
        super(ALL_MOMENTS_ALBUM_NAME,
              MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_all_moments));
    }
}
