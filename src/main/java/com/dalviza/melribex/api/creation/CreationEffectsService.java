/*
 * Declares a Retrofit GET whose full URL comes from the caller, with the body streamed rather than
 * buffered in memory.
 */
package com.dalviza.melribex.api.creation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CreationEffectsService {
    @GET @Streaming
    Call<ResponseBody> downloadSenseTimeLicense(@Url String url);
}
