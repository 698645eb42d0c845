/*
 * Google Photos media provider holding the login helper and the access token that its sign-in
 * listener stores.
 */
package com.dalviza.melribex.media.impl.googlePhotos;

import com.dalviza.melribex.media.MediaProvider;
import com.dalviza.melribex.util.GoogleLoginHelper;
import com.dalviza.melribex.view.ActivityCallback;

public class GooglePhotosMediaProvider implements MediaProvider, ActivityCallback {
    GoogleLoginHelper loginHelper = null;
    String token = null;
}
