package com.dalviza.melribex.api.tags;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The posts of one tag (v2/tags/{tag}/search), one page at a time, and their copy in the feed
 * cache, kept per viewer under the tag's feed key.
 */
public class TagApi extends AbstractApi {

    final TagService service = ApiServices.getService(TagService.class);
    final MelribexFeedDao feedDao;

    public TagApi(Context context) {
        this.feedDao = new MelribexFeedDao(context);
    }

    private static String feedKey(@NonNull String tag) {
        return MelribexFeedDao.hashTagFeedKey(tag, "search");
    }

    /**
     * The page of the tag's posts after the cursor; null asks for the first page.
     */
    public final Observable<Page<List<Melribex>>> fetchPage(@NonNull String tag, @Nullable String cursor) {
        return service.search(tag, cursor)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(toPage(Melribex.class, "flipagrams"));
    }

    /**
     * Same as fetchPage.
     */
    public final Observable<Page<List<Melribex>>> fetchTagFeed(@NonNull String tag, @Nullable String cursor) {
        return fetchPage(tag, cursor);
    }

    /**
     * The cached posts of the tag, re-emitted whenever the cache changes.
     */
    public final QueryObservable queryTag(@NonNull String tag) {
        return feedDao.watchFeed(getUserIdOrDeviceId(), feedKey(tag));
    }

    /**
     * Same as queryTag.
     */
    public final QueryObservable observeTagFeed(@NonNull String tag) {
        return queryTag(tag);
    }

    /**
     * Replaces the cached posts of the tag with this first page.
     */
    public final boolean saveFirstPage(@NonNull String tag, Page<List<Melribex>> page) {
        return feedDao.replaceFeedFlipagrams(getUserIdOrDeviceId(), feedKey(tag), page.items);
    }

    /**
     * Adds a later page to the cached posts of the tag.
     */
    public final boolean saveNextPage(@NonNull String tag, Page<List<Melribex>> page) {
        return feedDao.setFeedFlipagrams(getUserIdOrDeviceId(), feedKey(tag), page.items);
    }

    /**
     * Same as saveFirstPage.
     */
    public final boolean savePage(@NonNull String tag, Page<List<Melribex>> page) {
        return saveFirstPage(tag, page);
    }

    /**
     * Same as saveNextPage.
     */
    public final boolean appendPage(@NonNull String tag, Page<List<Melribex>> page) {
        return saveNextPage(tag, page);
    }
}
