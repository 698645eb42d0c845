/*
 * Connects MyMusicLoader to a PreviewActivity: when the loader reports its music list, this
 * listener forwards that list to access$4500 with the captured activity.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.loaders.MyMusicLoader;

import java.util.List;

final class PreviewActivity$$Lambda$3 implements MyMusicLoader.OnMusicLoadedListener {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$3(PreviewActivity activity) {
        this.activity = activity;
    }

    public static MyMusicLoader.OnMusicLoadedListener create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$3(activity);
    }

    @Override
    public final void onMusicLoaded(List list) {
        // The list is passed on as received, with no cast or check, so a null or empty list
        // reaches access$4500 unchanged.
        PreviewActivity.access$4500(this.activity, list);
    }

}
