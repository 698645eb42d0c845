/*
 * Retrofit interface for the music endpoints. Each method returns an Observable of ApiResponse,
 * which MusicApi's load methods then unwrap into typed lists.
 */
package com.dalviza.melribex.api.music;

import com.dalviza.melribex.api.ApiResponse;
import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MusicService {

    @GET("v2/music/categories")
    Observable<ApiResponse> getMusicCategories();

    @GET("/v2/music/categories/{categoryId}/tracks")
    Observable<ApiResponse> getMusicTracksForCategory(@Path("categoryId") String categoryId);

    @GET("v2/music/tracks/search")
    public Observable<ApiResponse> getTracksForQuery(@Query("countryCode") String countryCode, @Query("terms") String terms);

    @GET("v2/music/tracks/searchtop")
    Observable<ApiResponse> getTopMusicSearches();

    @GET("v2/music/track/{trackId}")
    Observable<ApiResponse> getTrackByTrackId(@Path("trackId") String trackId);

    @GET("v2/music/feed/{trackId}/flipagrams/recent")
    Observable<ApiResponse> getTrackListByTrackId(@Path("trackId") String trackId, @Query("afterCursor") String cursor);

    @POST("/v2/events/tracking/musicsearch")
    Observable<ApiResponse> sendMusicSearchTrackingEvent(@Body JsonNode event);
}
