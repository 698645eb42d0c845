/*
 * Declares the HTTP endpoints for hashtag search, lookup by id, a user's favorite hashtags, search
 * recommendations and hashtag creation, each returning a reactive stream of an ApiResponse
 * wrapper. Paged calls take offset and count query parameters, and both create calls post the name
 * in the form field named query.
 */
package com.ss.android.ugc.live.tools.hashtag.api;

import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.Query;
import com.ss.android.ugc.live.shortvideo.model.HashTag;
import com.ss.android.ugc.live.tools.basic.ApiResponse;
import com.ss.android.ugc.live.tools.hashtag.model.HashtagSearchModel;

import io.reactivex.z;

import java.util.List;

public interface IHashtagSearchApi {
    /**
     * Returns one page of search hits for the query text, starting at offset and holding up to
     * count entries.
     */
    @GET("/hotsoon/hashtag/search/")
    z<ApiResponse<List<HashtagSearchModel>>> search(
            @Query("query") String query,
            @Query("offset") int offset,
            @Query("count") int count
    );

    @GET("/hotsoon/hashtag/{hashtag_id}/?")
    z<ApiResponse<HashTag>> getHashTagById(
            @Path("hashtag_id") long hashtagId
    );

    @GET("/hotsoon/hashtag/user/{user_id}/favorites/")
    z<ApiResponse<List<HashTag>>> getMyCollectionTag(
            @Path("user_id") long userId,
            @Query("offset") int offset,
            @Query("count") int count
    );

    @GET("/hotsoon/hashtag/search/recommend/")
    z<ApiResponse<List<HashTag>>> getSearchRecommend();

    /**
     * Both create endpoints send the same form field; HashtagViewModel calls create in I18N
     * environments and createNew otherwise.
     */
    @FormUrlEncoded
    @POST("/hotsoon/hashtag/create/")
    z<ApiResponse<HashTag>> create(
            @Field("query") String hashTagName
    );

    @FormUrlEncoded
    @POST("/hotsoon/hashtag/create_new/")
    z<ApiResponse<HashTag>> createNew(
            @Field("query") String hashTagName
    );
}
