/*
 * Declares Retrofit endpoints for account and user lookups: autocomplete and relationship search,
 * sign-in and sign-out, registration, email and password actions, reporting, and two token or
 * device calls. Every method returns an rx Observable of the generic ApiResponse. Retrofit places
 * each argument, by its annotation, into the query string, the path, a form body or a serialized
 * request body.
 */
package com.dalviza.melribex.api.user;

import com.dalviza.melribex.api.ApiResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserService {

    @GET("v2/users/autocomplete") Observable<ApiResponse> autocomplete(@Query("term") String term, @Query("limit") Integer limit);

    /**
     * This overload hits the same endpoint and adds melribexId when it is non-null.
     */
    @GET("v2/users/autocomplete") Observable<ApiResponse> autocomplete(@Query("term") String term, @Query("melribexId") String melribexId, @Query("limit") Integer limit);

    @GET("v2/users/self/relationships/following/search") Observable<ApiResponse> searchFollowing(@Query("query") String query, @Query("limit") Integer limit);

    @GET("v2/users/self/relationships/followers/search") Observable<ApiResponse> searchFollowers(@Query("query") String query, @Query("limit") Integer limit);

    /**
     * The three Boolean flags are separate query parameters, and each is left out of the URL when
     * null.
     */
    @GET("v2/users/self/relationships/blended/search")
    Observable<ApiResponse> searchBlended(@Query("query") String query,
                                          @Query("followings") Boolean followings,
                                          @Query("followers") Boolean followers,
                                          @Query("all") Boolean all,
                                          @Query("limit") Integer limit);

    @POST("v2/users/authenticate") Observable<ApiResponse> authenticate(@Body UserAuthenticationRequest request);

    @POST("v2/users/logout") Observable<ApiResponse> logout();

    @GET("v2/users/{userId}") Observable<ApiResponse> getUser(@Path("userId") String userId);

    @GET("v2/users/self/activity/notifications/unread_count") Observable<ApiResponse> getUnreadActivityCounts();

    @GET("v2/users") Observable<ApiResponse> getUserByUsername(@Query("username") String username);

    @POST("v2/users") Observable<ApiResponse> registerUser(@Body UserRegistrationRequest request);

    @POST("v2/users/self/confirm-email") Observable<ApiResponse> sendConfirmationEmail();

    /**
     * The new address travels as a query parameter on the PUT, not in a request body.
     */
    @PUT("v2/users/self/email") Observable<ApiResponse> updateEmail(@Query("email") String email);

    @FormUrlEncoded
    @POST("v2/users/self/forgot-password") Observable<ApiResponse> resetPassword(@Field("login") String login);

    @PUT("v2/users/{userId}/report") Observable<ApiResponse> reportUser(@Path("userId") String userId);

    @POST("v2/bytedance/devices") Observable<ApiResponse> refreshBytedanceDevice();

    /**
     * The argument serverAuthCode is sent under the form field name gpAuthCode.
     */
    @FormUrlEncoded
    @POST("v2/tpn/gp/access_token") Observable<ApiResponse> getGpAccessToken(@Field("gpAuthCode") String serverAuthCode);
}
