/*
 * Retrofit interface with a single tag search endpoint, whose result arrives as an Observable of
 * the raw ApiResponse.
 */
package com.dalviza.melribex.api.tags;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface TagService {

    @Headers("Content-Type: text/plain;charset=utf-8")
    @GET("v2/tags/{tag}/search")
    Observable<ApiResponse> search(@Path("tag") String tag, @Query("afterCursor") String cursor);
}
