/*
 * Builds, once in the constructor, an ordered array of media providers: Facebook first, Instagram
 * in some cases, and the gallery last.
 */
package com.dalviza.melribex.media;

import com.dalviza.melribex.media.impl.FacebookMediaProvider;
import com.dalviza.melribex.media.impl.GalleryMediaProvider;
import com.dalviza.melribex.media.impl.InstagramMediaProvider;
import com.dalviza.melribex.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class MediaManager {

    private MediaProvider[] providers;

    public MediaManager() {
        List<MediaProvider> providerList = new ArrayList<MediaProvider>();
        providerList.add(new FacebookMediaProvider());
        // Instagram is added only when the policy-change check returns false and a stored
        // Instagram access token exists; otherwise the array holds two providers.
        if (!Prefs.hasOkInstagramPolicyChange() && Prefs.hasIgAccessToken()) {
            providerList.add(new InstagramMediaProvider());
        }
        providerList.add(new GalleryMediaProvider());

        providers = providerList.toArray(new MediaProvider[providerList.size()]);
    }

}
