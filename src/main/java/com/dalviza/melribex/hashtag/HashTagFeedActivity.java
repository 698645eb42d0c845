/*
 * Shows a feed of posts for one hashtag, optionally narrowed by a sub-tag. onCreate reads the tag
 * and sub-tag from the extras, so it must run before the other methods use them. loadPage fetches
 * pages from HashTagApi, choosing the popular or recent endpoint. onPageLoaded and
 * onMorePageLoaded store the pages through the Melribex API. createQuery and getPositionInFeed
 * read that store back under the same tag and sub-tag pair. Pull-to-refresh is turned off.
 */
package com.dalviza.melribex.hashtag;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.hashtag.HashTagApi;
import com.dalviza.melribex.feed.AbstractFeedActivity;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;

public class HashTagFeedActivity extends AbstractFeedActivity {
    private static final String tagNameKey = ActivityConstants.extraName("TAG_NAME");
    private static final String subTagKey = ActivityConstants.extraName("SUB_TAG");
    String tagName;
    String subTag;
    HashTagApi hashTagApi;

    public final Optional<String> getFeedName() {
        return Optional.of("HashTagFeed");
    }

    public final Optional<String> getTagName() {
        return Optional.ofNullable(tagName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_public_flipagrams);
        // Without intent extras, the values come from Bundles.getActivityExtras with the saved
        // state; otherwise the intent extras are merged with the saved state.
        Bundle bundle = getIntent().getExtras() == null ? Bundles.getActivityExtras(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        // A missing key yields null, which makes getTagName return an empty Optional.
        this.tagName = bundle.getString(tagNameKey, null);
        this.subTag = bundle.getString(subTagKey, null);
        this.hashTagApi = new HashTagApi();
    }

    @Override
    public final QueryObservable createQuery() {
        return getMelribexApi().queryHashTagFeed(tagName, subTag);
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String startCursor) {
        // Because the API call sits inside flatMap, it is made when the observable is subscribed,
        // not when loadPage is called. Only the exact sub-tag "popular" selects getPopular; any
        // other value, including null, loads recent posts. bindToLifecycle ties the request to the
        // activity's lifecycle.
        return Observable.just(null)
                         .flatMap((v) -> "popular".equals(subTag) ? hashTagApi.getPopular(tagName, startCursor) : hashTagApi.getRecent(tagName, startCursor))
                         .compose(bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(Page<List<Melribex>> melribexPage) {
        // A first page replaces the stored tag feed, while onMorePageLoaded appends to it; both
        // are keyed by the same tagName and subTag pair.
        getMelribexApi().saveHashTagPage(tagName, subTag, melribexPage);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> melribexPage) {
        getMelribexApi().appendHashTagPage(tagName, subTag, melribexPage);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String fg, PaginatedData<Melribex> pData) {
        // Looks up post fg in the current user's stored feed under the hashTagFeedKey built from
        // tagName and subTag.
        return getMelribexApi().feedDao.positionOf(MelribexApi.requireUserId(), MelribexFeedDao.hashTagFeedKey(tagName, subTag), fg);
    }

    public final boolean supportsPullRefresh() {
        return false;
    }
}
