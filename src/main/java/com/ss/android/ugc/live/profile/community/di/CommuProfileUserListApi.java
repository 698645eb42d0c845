/*
 * Declares one GET call that loads a user's pic-text community items, paged by max_time and
 * min_time query values. The user id is placed into the path, and the result comes back as z
 * wrapping a Response with the item list.
 */
package com.ss.android.ugc.live.profile.community.di;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.Query;
import com.ss.android.ugc.core.model.Response;
import com.ss.android.ugc.live.community.model.api.entity.CommunityItemModel;

import io.reactivex.z;

import java.util.List;

public interface CommuProfileUserListApi {
    @GET("/hotsoon/user/{user_id}/tuwen_items/")
    z<Response<List<CommunityItemModel>>> getUserHashListContent(@Path("user_id") long user_id, @Query("max_time") long max_time, @Query("min_time") long min_time);
}
