/*
 * Declares the HTTP endpoints for one hashtag, which is addressed by its id in the path. Two
 * form-encoded POSTs mark or unmark the hashtag as a favorite, and a GET fetches it wrapped in a
 * Response.
 */
package com.ss.android.ugc.live.community.model.api;

import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.ss.android.ugc.core.model.Response;
import com.ss.android.ugc.core.model.hashtag.HashTag;
import com.ss.android.ugc.live.hashtag.collection.model.ResponseCode;

import io.reactivex.z;

public interface CommunityHashApi {

    /**
     * The requestBody object is sent as a single form field named request_body.
     */
    @FormUrlEncoded
    @POST("/hotsoon/hashtag/{id}/favorite/")
    z<ResponseCode> markFavorite(@Path("id") long id, @Field(
            "request_body") Object requestBody);

    @FormUrlEncoded
    @POST("/hotsoon/hashtag/{id}/cancel_favorite/")
    z<ResponseCode> cancelFavorite(@Path("id") long id, @Field(
            "request_body") Object requestBody);

    @GET("/hotsoon/hashtag/{id}/")
    z<Response<HashTag>> queryHashTag(@Path("id") long id);

}
