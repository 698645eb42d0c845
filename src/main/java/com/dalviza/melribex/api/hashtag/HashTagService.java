package com.dalviza.melribex.api.hashtag;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Hashtag endpoints of the platform API.
 */
public interface HashTagService {

    /**
     * The trending hashtags, in the order the server ranks them; data.result lists them.
     */
    @GET("v2/tags/trending")
    Observable<ApiResponse> trending(@Query("version") Integer version, @Query("limit") Integer limit);

    /**
     * One hashtag, under data.tag.
     */
    @GET("v2/tags/{tag}")
    Observable<ApiResponse> getHashTag(@Path("tag") String tag);

    /**
     * The most popular melribexes of a hashtag, a page at a time: data.cursor and data.flipagrams.
     */
    @GET("v2/tags/{tag}/popular")
    Observable<ApiResponse> popular(@Path("tag") String tag, @Query("afterCursor") String cursor);

    /**
     * The newest melribexes of a hashtag, a page at a time: data.cursor and data.flipagrams.
     */
    @GET("v2/tags/{tag}/search")
    Observable<ApiResponse> recent(@Path("tag") String tag, @Query("afterCursor") String cursor);
}
