/*
 * A fixed album entry named "GooglePhotos" with a localized title, a count of zero, and a cover
 * URI built from the bundled Google Photos drawable.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class GooglePhotosRootAlbum implements Album {
    @Override
    public final String getName() {
        return "GooglePhotos";
    }

    @Override
    public final String getTitle() {
        return MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_google_photos);
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final Optional<Uri> getCoverUri() {
        // get google photos cover image
        Uri uri = Uri.parse("android.resource://" + MelribexApplication.getAppContext().getPackageName() + "/" + R.drawable.fg_icon_album_google_photos);
        return Optional.of(uri);
    }
}
