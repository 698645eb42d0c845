/*
 * Declares one GET endpoint that sends a share caller's app key, package name, signature, SDK
 * version and caller info as query parameters to the verify path and returns an untyped
 * ApiResponse.
 */
package com.ss.android.ugc.live.tools.share.api;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.ss.android.ugc.live.tools.basic.ApiResponse;

import io.reactivex.Observable;

public interface VideoShareApi {
    @GET("/hotsoon/share/sdk_verify/")
    Observable<ApiResponse>
    doJudgingOpenration(
                        @Query("app_key")
                        String appKey,
                        @Query("pkg_name")
                        String packageName,
                        @Query("signature")
                        String signature,
                        @Query("sdk_version")
                        String versionName,
                        @Query("caller_info")
                        String callerInfo);
}
