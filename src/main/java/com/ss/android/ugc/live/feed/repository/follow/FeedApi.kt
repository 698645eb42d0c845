/*
 * Declares one GET endpoint that returns a ListResponse of FeedItem wrapped in z for a single item
 * id, paged by time bounds.
 */
package com.ss.android.ugc.live.feed.repository.follow

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Path
import com.bytedance.retrofit2.http.Query
import com.ss.android.ugc.core.model.ListResponse
import com.ss.android.ugc.core.model.feed.FeedItem

import io.reactivex.z

interface FeedApi {
    /**
     * The id argument fills the {id} segment of the path, and maxTime and minTime go out as query
     * values.
     */
    @GET("/hotsoon/item/{id}/follow_items/")
    fun get(@Path("id") id: Long, @Query("max_time") maxTime: Long, @Query("min_time") minTime: Long):
            z<ListResponse<FeedItem>>
}
