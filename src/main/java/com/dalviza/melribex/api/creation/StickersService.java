/*
 * Retrofit interface whose two GET calls each return an RxJava Observable of the API response: one
 * lists stickers for an engine and engine version, the other pages through a sticker's feed by
 * cursor.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Endpoints for stickers.
 */
public interface StickersService {

	@GET(value = "v2/stickers")
	Observable<ApiResponse> getStickers(@Query("engine") String engine, @Query("engineVersion") int engineVersion);

	@GET(value = "v2/stickers/{faceFilterName}/flipagrams/top")
	Observable<ApiResponse> getStickerFeed(@Path("faceFilterName") String filterName, @Query("afterCursor") String cursor);
}
