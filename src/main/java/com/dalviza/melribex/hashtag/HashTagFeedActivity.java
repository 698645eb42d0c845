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

/**
 * Feed for one hashtag. The optional sub tag chooses popular or recent results, and the pair keys
 * both the query and the stored pages.
 */
public class HashTagFeedActivity extends AbstractFeedActivity {
    private static final String tagNameKey = ActivityConstants.extraKey("TAG_NAME");
    private static final String subTagKey = ActivityConstants.extraKey("SUB_TAG");
    String tagName;
    String subTag;
    HashTagApi hashTagApi;

    @Override
    public final Optional<String> getFeedName() {
        return Optional.a("HashTagFeed");
    }

    @Override
    public final Optional<String> getTagName() {
        return Optional.b(tagName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_public_flipagrams);
        // Intent extras are merged with saved state when present; otherwise saved state alone is
        // used. Missing keys leave tagName and subTag null.
        Bundle bundle = getIntent().getExtras() == null ? Bundles.forActivity(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        this.tagName = bundle.getString(tagNameKey, null);
        this.subTag = bundle.getString(subTagKey, null);
        this.hashTagApi = new HashTagApi();
    }

    @Override
    protected final QueryObservable createQuery() {
        return getMelribexApi().queryHashTagFeed(tagName, subTag);
    }

    @Override
    protected final Observable<Page<List<Melribex>>> loadPage(String startCursor) {
        return Observable.c()
                         .e((v) -> "popular".equals(subTag) ? hashTagApi.getPopular(tagName, startCursor) : hashTagApi.getRecent(tagName, startCursor))
                         .a(feedTransformer());
    }

    @Override
    protected final void onPageLoaded(Page<List<Melribex>> melribexPage) {
        // Saved under the same tag and sub tag that createQuery reads, so loaded pages reach the
        // query. Later pages go through append instead.
        getMelribexApi().saveHashTagPage(tagName, subTag, melribexPage);
    }

    @Override
    protected final void onMorePageLoaded(Page<List<Melribex>> melribexPage) {
        getMelribexApi().appendHashTagPage(tagName, subTag, melribexPage);
    }

    @Override
    protected final int getPositionInFeed(@Nonnull String fg, PaginatedData<Melribex> pData) {
        // The position comes from the feed DAO under the hashtag key; pData is not consulted.
        return getMelribexApi().feedDao.indexOf(MelribexApi.defaultFeedKey(), MelribexFeedDao.hashTagKey(tagName, subTag), fg);
    }

    @Override
    public final boolean supportsPullRefresh() {
        return false;
    }
}
