/*
 * Retrofit service with one GET on v2/health returning an ApiResponse stream.
 */
package com.dalviza.melribex.api;

import retrofit2.http.GET;

import rx.Observable;

public interface HealthService
{
    @GET("v2/health")
    Observable<ApiResponse> getHealth();
}
