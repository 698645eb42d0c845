/*
 * Declares Retrofit endpoints that read and change the signed-in user's social links: following,
 * followers, blocks and pending follow requests. Each call returns an rx Observable of the generic
 * ApiResponse.
 */
package com.dalviza.melribex.api.user;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface UserRelationshipService {

    @GET("v2/users/self/relationships/following") Observable<ApiResponse> getFollowings();

    @GET("v2/users/self/relationships/followers") Observable<ApiResponse> getFollowers();

    /**
     * Form-encoded, so userId is sent in the POST body, whereas the DELETE calls carry it in the
     * URL path.
     */
    @FormUrlEncoded
    @POST("v2/users/self/relationships/following") Observable<ApiResponse> followUser(@Field("userId") String userId);

    @DELETE("v2/users/self/relationships/following/{userId}") Observable<ApiResponse> unfollowUser(@Path("userId") String userId);

    @DELETE("v2/users/self/relationships/followers/{userId}") Observable<ApiResponse> removeFollower(@Path("userId") String userId);

    @FormUrlEncoded
    @POST("v2/users/self/relationships/blocked") Observable<ApiResponse> blockUser(@Field("userId") String userId);

    @DELETE("v2/users/self/relationships/blocked/{userId}")
    Observable<ApiResponse> unblockUser(@Path("userId") String userId);

    /**
     * The leading slash makes Retrofit resolve this path against the host root instead of the base
     * URL's path, unlike the paths above.
     */
    @PUT("/v2/users/self/relationships/follow-requests/{userId}")
    Observable<ApiResponse> approveFollowRequest(@Path("userId") String userId);

    @DELETE("/v2/users/self/relationships/follow-requests/{userId}")
    Observable<ApiResponse> rejectFollowRequest(@Path("userId") String userId);
}
