/*
 * Plain holder of options; the constructor sets only feedContext, leaving caption, source and
 * posterAsset null and enabled false until assigned.
 */
package com.dalviza.melribex.feed;

import android.support.annotation.NonNull;

import com.dalviza.melribex.view.PosterAssetView;

public class MelribexDetailStartOptions {
    String caption;
    boolean enabled;
    FeedContext feedContext;
    public PosterAssetView posterAsset;
    String source;

    public MelribexDetailStartOptions(@NonNull FeedContext context) {
        this.feedContext = context;
    }
}
