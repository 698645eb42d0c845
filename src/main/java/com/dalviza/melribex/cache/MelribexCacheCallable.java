/*
 * Asks NetworkCacheService to cache one melribex's video asset and its cover asset, both with
 * priority. precache submits this callable to the app executor, and call() returns null because
 * only the side effect matters.
 */
package com.dalviza.melribex.cache;

import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;

import java.util.concurrent.Callable;

final class MelribexCacheCallable implements Callable {

    private Melribex melribex;
    private int index;

    /**
     * index is the width the cover is wanted at (the closest cover size is picked).
     */
    MelribexCacheCallable(Melribex melribex, int index) {
        this.melribex = melribex;
        this.index = index;
    }

    public Object call() {
        Asset brandingMedia = Flipagrams.getVideoAsset(melribex);
        Asset thumbnail = Flipagrams.getCoverAsset(melribex, index);
        // Each URL is sent as its own cacheUriAction intent with the priority flag set.
        NetworkCacheService.cacheWithPriority(brandingMedia.getUrl());
        NetworkCacheService.cacheWithPriority(thumbnail.getUrl());
        return null;
    }

}
