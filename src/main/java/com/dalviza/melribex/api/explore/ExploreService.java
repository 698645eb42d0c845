package com.dalviza.melribex.api.explore;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Retrofit 2 service for communicating with the {@link ExploreApi}.
 */
public interface ExploreService {

    /**
     * The rows of the Explore tab (banners, challenges), in display order, under data.rows.
     */
    @GET("v2/explore")
    Observable<ApiResponse> explore();
}
