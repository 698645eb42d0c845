package com.dalviza.melribex.api.melribex;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface MelribexService {

    /**
     * Gets a Melribex by its unique identifier.
     */
    @GET("v2/flipagrams/{id}")
    Observable<ApiResponse> getMelribexById(@Path("id") String melribexId);


    @GET("v2/bytedance/parameters")
    Observable<ApiResponse> getByteDanceABTest();

    /**
     * Gets a feed of popular Flipagrams
     * @param cursor Continuation token
     * @param took Number of Flipagrams to return for this page
     * @return a feed of Flipagrams
     */
    @GET("v2/flipagrams/popular")
    Observable<ApiResponse> getPopularFeed(@Query("afterCursor") String cursor,
                                           @Query("limit") @Nullable Integer took);

    /**
     * Get a feed of recommended Flipagrams.
     *
     * @param cursor Continuation token
     * @param took Number of Flipagrams to return for this page
     * @return a feed of Flipagrams
     */
    @GET("v2/flipagrams/recommended")
    Observable<ApiResponse> getRecommendedFeed(@Query("afterCursor") String cursor,
                                               @Query("limit") @Nullable Integer took);

    /**
     * Get the "home" feed of the current user.
     *
     * @param cursor Continuation token
     * @param took Number of Flipagrams to return for this page
     * @return a feed of Flipagrams
     */
    @GET("v2/users/self/feed")
    Observable<ApiResponse> getHomeFeed(@Query("afterCursor") String cursor,
                                        @Query("limit") @Nullable Integer took);

    /**
     * Gets a feed of suggested Flipagrams
     * @param cursor Continuation token
     * @param took Number of Flipagrams to return for this page
     * @return a feed of Flipagrams
     */
    @GET("v2/flipagrams/suggested")
    Observable<ApiResponse> getSuggestedFeed(@Query("afterCursor") String cursor,
                                        @Query("limit") @Nullable Integer took);

    /**
     * Get a feed of Flipagrams from a user's profile
     * @param userId id of the user's profile to fetch
     * @param cursor Continuation token
     * @param took Number of Flipagrams to return for this page
     * @return a feed of Flipagrams
     */
    @GET("v2/flipagrams/users/{userId}")
    Observable<ApiResponse> getUserProfileFeed(@Path("userId") String userId,
                                               @Query("afterCursor") String cursor,
                                               @Query("limit") @Nullable Integer took);

    /**
     * Increment the duration count for a Melribex
     * @param melribexId id of the Melribex to increment
     * @param totalMs duration played
     */
    @FormUrlEncoded
    @POST("v2/flipagrams/{melribexId}/ping")
    Observable<ApiResponse> incrementDuration(@Path("melribexId") String melribexId,
                                              @Field("duration") long totalMs);

    /**
     * Record a play of the melribex.
     * @param melribexId id of the melribex to increment
     */
    @POST("v2/flipagrams/{melribexId}/plays")
    Observable<ApiResponse> incrementPlayCount(@Path("melribexId") String melribexId);

    @GET("v2/promotions/random")
    Observable<ApiResponse> getRandomPromotion();

    /**
     * The caller supplies the full URL. Cursor and limit are appended as query parameters.
     */
    @GET
    Observable<ApiResponse> getArbitraryMelribexFeed(@Url String url, @Query("afterCursor") String cursor, @Query("limit") @Nullable Integer took);

    @GET("v2/tags/search")
    Observable<ApiResponse> searchMelribexHashTags(@Query("tag") String tagToSearchFor, @Query("limit") @Nullable Integer took);

    @GET("v2/users/{userId}/likes")
    Observable<ApiResponse> getLikedFlipagrams(@Path("userId") String userId, @Query("afterCursor") String cursor, @Query("limit") @Nullable Integer took);

    /**
     * The posts the user reflipped, one page; the reply lists them under "flipagrams".
     */
    @GET("v2/users/{userId}/reflips")
    Observable<ApiResponse> getUserReflips(@Path("userId") String userId, @Query("afterCursor") String cursor, @Query("limit") @Nullable Integer took);

    /**
     * status is passed as a plain string, and a null value leaves the parameter out.
     */
    @GET("v2/users/{userId}/flipagrams")
    Observable<ApiResponse> getUserFlipagrams(@Path("userId") String userId, @Query("status") String status, @Query("afterCursor") String cursor, @Query("limit") @Nullable Integer took);

    @PUT("v2/flipagrams/{melribexId}/downvote")
    Observable<ApiResponse> downvote(@Path("melribexId") String melribexId);

    @FormUrlEncoded
    @POST("v2/facebook/report")
    Observable<ApiResponse> reportFacebookDeeplink(@Field("data") String deeplinkUrl);

    /**
     * Report a Melribex.
     */
    @PUT("v2/flipagrams/{melribexId}/report")
    Observable<ApiResponse> reportMelribex(@Path("melribexId") String melribexId);

    /**
     * Sets a Melribex's visibility status
     */
    @FormUrlEncoded
    @PUT("v2/flipagrams/{id}/privacy")
    Observable<ApiResponse> setMelribexStatus(@Path("id") String melribexId,
                                               @Field("status") MelribexStatus status);

    @FormUrlEncoded
    @PUT("v2/flipagrams/{id}/caption")
    Observable<ApiResponse> updateCaption(@Path("id") String melribexId,
                                          @Field("caption") String caption);

    @POST("v2/flipagrams/{melribexId}/likes")
    Observable<ApiResponse> likeMelribex(@Path("melribexId") String melribexId);

    @DELETE("v2/flipagrams/{melribexId}/likes")
    Observable<ApiResponse> unlike(@Path("melribexId") String melribexId);

    @DELETE("v2/flipagrams/{melribexId}")
    Observable<ApiResponse> delete(@Path("melribexId") String melribexId);

    @GET("v2/flipagrams/{melribexId}/comments")
    Observable<ApiResponse> getComments(@Path("melribexId") String melribexId, @Query("afterCursor") @Nullable String afterCursor, @Query("limit") @Nullable Integer took);

    /**
     * With a leading slash, Retrofit resolves this path from the host root, not relative to any
     * path in the base URL.
     */
    @GET("/v2/flipagrams/{melribexId}/comments/{commentId}")
    Observable<ApiResponse> getComment(@Path("melribexId") String melribexId, @Path("commentId") String commentId);

    /**
     * Declares UTF-8 explicitly so that non-ASCII comment text is sent with a stated charset.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("v2/flipagrams/{melribexId}/comments")
    Observable<ApiResponse> sendComment(@Path("melribexId") String melribexId, @NonNull @Field("comment") String comment);

    /**
     * Inform the server that a Melribex was shared to a network.
     */
    @FormUrlEncoded
    @POST("v2/flipagrams/{melribexId}/shares")
    Observable<ApiResponse> melribexShared(@Path("melribexId") String melribexId, @Field("network") String network);

    @DELETE("v2/flipagrams/{melribexId}/comments/{commentId}")
    Observable<ApiResponse> deleteComment(@Path("melribexId") String melribexId, @Path("commentId") String commentId);

    @POST("v2/flipagrams/{melribexId}/comments/{commentId}/likes")
    Observable<ApiResponse> likeComment(@Path("melribexId") String melribexId, @Path("commentId") String commentId);

    @DELETE("v2/flipagrams/{melribexId}/comments/{commentId}/likes")
    Observable<ApiResponse> unlikeComment(@Path("melribexId") String melribexId, @Path("commentId") String commentId);

    @PUT("v2/flipagrams/{melribexId}/comments/{commentId}/report")
    Observable<ApiResponse> reportComment(@Path("melribexId") String melribexId, @Path("commentId") String commentId);

    @GET("v2/users/self/relationships/follow-requests")
    Observable<ApiResponse> getFollowRequests(@Query("afterCursor") String cursor,
                                              @Query("limit") @Nullable Integer took);

    @GET("v2/users/self/relationships/follow-requests/count")
    Observable<ApiResponse> getFollowRequestsCount();

    @GET("v2/users/self/activity/notifications")
    Observable<ApiResponse> getNotifications(@Query("afterCursor") String cursor,
                                             @Query("limit") @Nullable Integer took);

    /**
     * Leading slash: resolved from the host root, as for getComment.
     */
    @GET("/v2/users/{userId}/relationships/following")
    Observable<ApiResponse> getFollowing(@Path("userId") String userId,
                                         @Query("afterCursor") String cursor,
                                         @Query("limit") @Nullable Integer took);

    @GET("/v2/users/{userId}/relationships/followers")
    Observable<ApiResponse> getFollowers(@Path("userId") String userId,
                                         @Query("afterCursor") String cursor,
                                         @Query("limit") @Nullable Integer took);

    /**
     * Reflips the melribex for the current user; the reply holds the melribex under "melribex".
     */
    @POST("v2/flipagrams/{melribexId}/reflips")
    Observable<ApiResponse> reflip(@Path("melribexId") String melribexId);

    /**
     * Takes the current user's reflip of the melribex back; the reply holds the melribex under
     * "melribex".
     */
    @DELETE("v2/flipagrams/{melribexId}/reflips")
    Observable<ApiResponse> unReflip(@Path("melribexId") String melribexId);
}
