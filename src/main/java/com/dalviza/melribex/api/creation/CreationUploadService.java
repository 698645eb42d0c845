package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.api.ApiResponse;
import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit API definition related to the media file upload process during the melribex creation
 * process
 */
public interface CreationUploadService {

    /**
     * Asks for upload credentials for one file, sent as the fileName query parameter.
     */
    @GET("v2/vfs/upload-credentials")
    Observable<ApiResponse> getUploadCredentials(@Query("fileName")
                                                 String fileName);

    /**
     * Creates a melribex from the JSON body.
     */
    @POST("v2/flipagrams")
    Observable<ApiResponse> createMelribex(@Body JsonNode body);

    /**
     * Updates the melribex whose id fills the path segment, using the JSON body.
     */
    @PUT("v2/flipagrams/{melribexId}")
    Observable<ApiResponse> updateMelribex(@Path("melribexId") String melribexId,
                                            @Body JsonNode body);

}
