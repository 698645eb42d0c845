package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.view.PosterAssetView;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.List;

/**
 * Feed-side hooks keyed by melribex id, plus a relay holding the current list.
 */
public interface FeedContext {
    PosterAssetView getPosterView(String fgId);
    void scrollToMelribex(String fgId);
    BehaviorRelay<List<Melribex>> getFlipagramsRelay();
}
