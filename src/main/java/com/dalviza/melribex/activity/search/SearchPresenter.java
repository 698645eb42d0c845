package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.user.UserApi;

/**
 * Holds the activity and the user, hashtag and music APIs. The melribex and music APIs are built
 * from the same activity.
 */
public class SearchPresenter {
    final RxBaseActivity activity;
    final MelribexApi melribexApi;
    final UserApi userApi;
    final MusicApi musicApi;

    public SearchPresenter(RxBaseActivity activity) {
        this.activity = activity;
        this.melribexApi = new MelribexApi(activity);
        this.userApi = new UserApi();
        this.musicApi = new MusicApi(activity);
    }
}
