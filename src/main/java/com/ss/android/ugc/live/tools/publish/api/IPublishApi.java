/*
 * Declares Retrofit-style endpoints for publishing a video item: fetching an upload auth key,
 * posting the item's form fields, and attaching a karaoke original-sound id to an existing item.
 * Each returns an Observable of ApiResponse, so no request is sent until it is subscribed.
 */
package com.ss.android.ugc.live.tools.publish.api;

import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.ss.android.ugc.live.shortvideo.model.Media;
import com.ss.android.ugc.live.tools.basic.ApiResponse;
import com.ss.android.ugc.live.tools.publish.model.UploadAuthKey;

import io.reactivex.Observable;

import java.util.Map;

public interface IPublishApi {
    @POST("/hotsoon/item/post/")
    @FormUrlEncoded
    Observable<ApiResponse<Media>> publishItem(@FieldMap(encode = true) Map<String, String> params);

    @POST("/hotsoon/item/upload/auth_key/")
    Observable<ApiResponse<UploadAuthKey>> getAuthKey();

    /**
     * The item id fills the path segment, and the sound id is sent as a single form field.
     */
    @FormUrlEncoded
    @POST("/hotsoon/item/{item_id}/karaoke_original_sound/")
    Observable<ApiResponse> uploadOriginVoice(
        @Path("item_id") long itemId,
        @Field("karaoke_original_sound_id") String originVoiceStr
    );
}
