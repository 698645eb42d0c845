/*
 * Implements AdFragmentFactory by handing video ad fragment creation to VideoAdFragment.newInst,
 * with the feed key, media id and extra string passed through unchanged.
 */
package com.ss.android.ugc.live.ad.factory;

import android.support.v4.app.Fragment;

import com.ss.android.ugc.core.model.feed.FeedDataKey;
import com.ss.android.ugc.live.ad.AdFragmentFactory;
import com.ss.android.ugc.live.ad.detail.VideoAdFragment;

public class AdFragmentFactoryImpl implements AdFragmentFactory {

    @Override
    public Fragment createVideoAdFragment(FeedDataKey feedDataKey, long mediaId, String extra) {
        return VideoAdFragment.newInst(feedDataKey, mediaId, extra);
    }
}
