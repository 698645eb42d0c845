/*
 * A fixed album entry named "Facebook" with a localized title, a count of zero, and a cover that
 * points at a bundled drawable.
 */
package com.dalviza.melribex.creation.model.album;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class FacebookRootAlbum implements Album {

    @Override
    public final String getName() {
        return "Facebook";
    }

    @Override
    public final String getTitle() {
        return MelribexApplication.getAppContext().getResources().getString(R.string.fg_string_facebook);
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final Optional<Uri> getCoverUri() {
        // get facebook cover image
        Uri uri = Uri.parse("android.resource://" + MelribexApplication.getAppContext().getPackageName() + "/" + R.drawable.fg_icon_album_facebook);
        return Optional.of(uri);
    }
}
