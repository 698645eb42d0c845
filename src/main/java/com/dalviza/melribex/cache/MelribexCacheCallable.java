package com.dalviza.melribex.cache;

import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;

import java.util.concurrent.Callable;

final class MelribexCacheCallable implements Callable {

    private Melribex melribex;
    private int index;

    /**
     * Both URLs are queued with priority, so the thumbnail, added last, is ahead of the branding
     * media.
     */
    public Object call() {
        Asset brandingMedia = Flipagrams.getBrandingMedia(melribex);
        Asset thumbnail = Flipagrams.getThumbnail(melribex, index);
        NetworkCacheService.cacheWithPriority(brandingMedia.getUrl());
        NetworkCacheService.cacheWithPriority(thumbnail.getUrl());
        return null;
    }

}
