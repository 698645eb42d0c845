/*
 * Retrofit interface of three GET endpoints, relative to the service's base URL, for a channel and
 * its featured and trending feeds.
 */
package com.dalviza.melribex.api.channel;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit 2 service for communicating with the {@link ChannelApi}.
 */
public interface ChannelService {
    /**
     * Retrofit omits a query parameter whose value is null, so a null afterCursor or limit drops
     * it from the URL.
     */
    @GET("v2/channels/{channelId}/featured")
    Observable<ApiResponse> getFeaturedFlipagrams(@Path("channelId") long channelId, @Query("afterCursor") String afterCursor, @Query("limit") Integer limit);

    @GET("v2/channels/{channelId}/trending")
    Observable<ApiResponse> getTrendingFlipagrams(@Path("channelId") long channelId, @Query("afterCursor") String afterCursor, @Query("limit") Integer limit);

    @GET("v2/channels/{channelId}")
    Observable<ApiResponse> getChannel(@Path("channelId") long channelId);
}
