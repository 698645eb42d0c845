/*
 * Declares the Retrofit HTTP endpoints for direct-message rooms, invites, messages and per-room
 * notification settings. Retrofit generates the implementation, and every call yields an
 * Observable of the generic ApiResponse. The paths have no leading slash, so they resolve against
 * the base URL the Retrofit instance is built with.
 */
package com.dalviza.melribex.api.dm;

import android.support.annotation.Nullable;

import com.dalviza.melribex.api.ApiResponse;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface DirectMessageService {

    /**
     * @param limit
     *         optional
     */
    @GET("v2/dm/rooms")
    Observable<ApiResponse> getRooms(
            @Query("afterCursor") @Nullable String afterCursor,
            @Query("limit") @Nullable Integer limit);

    /**
     * @param limit
     *         optional
     */
    @GET("v2/dm/invites")
    Observable<ApiResponse> getInvites(
            @Query("afterCursor") @Nullable String afterCursor,
            @Query("limit") @Nullable Integer limit);

    /**
     * The UUID is written into the {roomId} segment in its string form.
     */
    @GET("v2/dm/rooms/{roomId}")
    Observable<ApiResponse> getRoom(
            @Path("roomId") UUID roomId);

    /**
     * Three overloads share this path: one with no query, one paging by an afterCursor token, and
     * one starting after a given message id. Retrofit leaves out any query parameter passed as
     * null.
     */
    @GET("v2/dm/rooms/{roomId}/messages")
    Observable<ApiResponse> getRecentMessages(
            @Path("roomId") UUID roomId);

    @GET("v2/dm/rooms/{roomId}/messages")
    Observable<ApiResponse> getRecentMessages(
            @Path("roomId") UUID roomId,
            @Query("afterCursor") String afterCursor,
            @Query("limit") Integer limit);

    @GET("v2/dm/rooms/{roomId}/messages")
    Observable<ApiResponse> getRecentMessages(
            @Path("roomId") UUID roomId,
            @Query("afterMessage") UUID afterMessage,
            @Query("limit") Integer limit);

    /**
     * Retrofit sends each element of userIds and of invitedExternal as its own repeated form
     * field.
     */
    @FormUrlEncoded
    @POST("v2/dm/rooms")
    Observable<ApiResponse> createRoom(
            @Field("userIds") Set<String> userIds,
            @Field("invitedExternal") List<String> invitedExternal);

    /**
     * A null name is left out of the form body.
     */
    @FormUrlEncoded
    @PUT("v2/dm/rooms/{roomId}")
    Observable<ApiResponse> setRoomName(
            @Path("roomId") UUID roomId,
            @Field("name") @Nullable String name);

    /**
     * Leaving is a DELETE on the same path that setRoomName updates with PUT.
     */
    @DELETE("v2/dm/rooms/{roomId}")
    Observable<ApiResponse> leaveRoom(
            @Path("roomId") UUID roomId);

    @FormUrlEncoded
    @PUT("v2/dm/rooms/{roomId}/invites")
    Observable<ApiResponse> inviteUsersToRoom(
            @Path("roomId") UUID roomId,
            @Field("userIds") Set<String> userIds);

    /**
     * Declining and accepting an invite use the same path, with DELETE and POST respectively.
     */
    @DELETE("v2/dm/invites/{roomId}")
    Observable<ApiResponse> declineInvite(
            @Path("roomId") UUID roomId);

    @POST("v2/dm/invites/{roomId}")
    Observable<ApiResponse> acceptInvite(
            @Path("roomId") UUID roomId);

    /**
     * Accepts an invite identified by a key rather than by a room id.
     */
    @FormUrlEncoded
    @POST("v2/dm/invites/external")
    Observable<ApiResponse> acceptExternalInvite(
            @Field("inviteKey") String inviteKey);

    @FormUrlEncoded
    @POST("v2/dm/rooms/{roomId}/flipagrams")
    Observable<ApiResponse> shareMelribexToRoom(
            @Path("roomId") UUID roomId,
            @Field("melribexId") String melribexId);

    /**
     * Both ids fill path segments, so a message is always addressed through its room.
     */
    @DELETE("v2/dm/rooms/{roomId}/messages/{messageId}")
    Observable<ApiResponse> deleteMessage(
            @Path("roomId") UUID roomId,
            @Path("messageId") UUID messageId);

    /**
     * DELETE turns notifications off, and the PUT below on the same path turns them back on.
     */
    @DELETE("v2/dm/rooms/{roomId}/notifications")
    Observable<ApiResponse> disableNotifications(
            @Path("roomId") UUID roomId);

    @PUT("v2/dm/rooms/{roomId}/notifications")
    Observable<ApiResponse> enableNotifications(
            @Path("roomId") UUID roomId);

}
