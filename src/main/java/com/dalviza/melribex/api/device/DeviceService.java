/*
 * Retrofit declaration of device registration: a form-encoded POST to v2/devices that carries
 * deviceType and deviceToken fields and the X-Melribex-AccessTokenOptional header, returned as an
 * Observable of ApiResponse.
 */
package com.dalviza.melribex.api.device;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface DeviceService {
    @FormUrlEncoded
    @POST("v2/devices")
    @Headers("X-Melribex-AccessTokenOptional: True")
    public Observable<ApiResponse> registerDevice(@Field("deviceType") String deviceType, @Field("deviceToken") String deviceToken);
}
