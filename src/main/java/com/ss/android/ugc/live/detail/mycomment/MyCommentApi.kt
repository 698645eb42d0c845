/*
 * Declares one GET endpoint that returns a ListResponse of MyComment wrapped in z, paged by time
 * bounds and a count.
 */
package com.ss.android.ugc.live.detail.mycomment

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import com.ss.android.ugc.core.model.ListResponse

import io.reactivex.z

interface MyCommentApi {

    companion object {
        const val MY_COMMENT_API_URL = "/hotsoon/user/comments/"
    }

    /**
     * The path comes from the companion constant; maxTime, minTime and count are sent as the
     * max_time, min_time and count query values.
     */
    @GET(MY_COMMENT_API_URL)
    fun getMyComment(
            @Query("max_time") maxTime: Long,
            @Query("min_time") minTime: Long,
            @Query("count") count: Int
    ): z<ListResponse<MyComment>>

}
