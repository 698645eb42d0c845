package com.dalviza.melribex.home;

import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.MelribexApi;


import rx.functions.Action1;

/**
 * Action1 that captures the MelribexApi, not the fragment. It hands each Page to storeFeaturedNextPage.
 */
final class StaggeredFeedFragmentV3$$Lambda$16 implements Action1 {
    private final MelribexApi api;

    private StaggeredFeedFragmentV3$$Lambda$16(MelribexApi melribexApi) {
        this.api = melribexApi;
    }

    public static Action1 lambdaFactory$(MelribexApi melribexApi) {
        return new StaggeredFeedFragmentV3$$Lambda$16(melribexApi);
    }

    @Override
    public final void call(Object obj) {
        // A non-Page argument throws ClassCastException before the api is called.
        this.api.storeFeaturedNextPage((Page) obj);
    }
}
