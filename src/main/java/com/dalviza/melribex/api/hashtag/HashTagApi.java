package com.dalviza.melribex.api.hashtag;

import android.support.annotation.Nullable;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.api.melribex.Melribex;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * A hashtag and its melribexes: the tag itself, its popular page and its recent page.
 */
public class HashTagApi extends AbstractApi {

    public final HashTagService service = ApiServices.getService(HashTagService.class);

    public final Observable<HashTag> getHashTag(String tag) {
        return service.getHashTag(tag)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(extract(HashTag.class, "tag"));
    }

    /**
     * The popular melribexes of the tag, from the given cursor; null asks for the first page.
     */
    public final Observable<Page<List<Melribex>>> getPopular(String tag, @Nullable String cursor) {
        return service.popular(tag, cursor)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(toPage(Melribex.class, "flipagrams"));
    }

    /**
     * The newest melribexes of the tag, from the given cursor; null asks for the first page.
     */
    public final Observable<Page<List<Melribex>>> getRecent(String tag, @Nullable String cursor) {
        return service.recent(tag, cursor)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(toPage(Melribex.class, "flipagrams"));
    }

    /**
     * The top melribexes of the tag: its popular page.
     */
    public final Observable<Page<List<Melribex>>> getTopFlipagrams(String tag, @Nullable String cursor) {
        return getPopular(tag, cursor);
    }
}
