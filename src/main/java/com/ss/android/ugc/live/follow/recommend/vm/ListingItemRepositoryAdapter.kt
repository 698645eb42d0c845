/*
 * Exposes an existing FollowFeedItem listing and an optional share item through the item and
 * feed-listing repository interfaces, answering lookups from the listing's current page list. Both
 * constructor values may be null; with no listing or no loaded page, getFeedItem returns null and
 * getFeedItems returns an empty list. The mutation and lifecycle hooks do nothing, and extra() is
 * always null.
 */
package com.ss.android.ugc.live.follow.recommend.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.paging.PagedList
import com.ss.android.ugc.core.cache.ItemCache
import com.ss.android.ugc.core.model.Extra
import com.ss.android.ugc.core.model.feed.FeedItem
import com.ss.android.ugc.core.paging.Listing
import com.ss.android.ugc.core.utils.EqualsUtil
import com.ss.android.ugc.live.feed.share.DetailFeedShareItem
import com.ss.android.ugc.live.feed.repository.FeedListingRepository
import com.ss.android.ugc.live.feed.repository.ItemRepository
import com.ss.android.ugc.live.follow.recommend.model.bean.FollowFeedItem
import io.reactivex.functions.Consumer

class ListingItemRepositoryAdapter : ItemRepository<FollowFeedItem>, FeedListingRepository {

    /**
     * Declared var but assigned only in the constructor.
     */
    private var listing: Listing<FollowFeedItem>? = null
    private val detailFeedShareItem: DetailFeedShareItem?

    constructor(listing: Listing<FollowFeedItem>?,
                detailFeedShareItem: DetailFeedShareItem?) {
        this.listing = listing
        this.detailFeedShareItem = detailFeedShareItem
    }

    override fun getDetailFeedShareItem(): DetailFeedShareItem? = detailFeedShareItem

    override fun getListing(): Listing<FollowFeedItem>? = listing

    override fun deleteItem(id: String) {
    }

    /**
     * Linear scan comparing mixId; the first matching item is returned.
     */
    override fun getFeedItem(id: String): FollowFeedItem? {
        val pageList: PagedList<FollowFeedItem> = listing?.pageList?.value ?: return null
        for (item in pageList) {
            if (EqualsUtil.equal(item?.item?.mixId, id)) {
                return item
            }
        }
        return null
    }

    /**
     * Builds a fresh list each call, so caller edits never reach the paged list.
     */
    override fun getFeedItems(): MutableList<FollowFeedItem> {
        val result = mutableListOf<FollowFeedItem>()
        val pageList: PagedList<FollowFeedItem>? = listing?.pageList?.value
        if (pageList != null) {
            result.addAll(pageList)
        }
        return result
    }

    /**
     * No Extra is kept for this listing.
     */
    override fun extra(): Extra? = null

    override fun markRead(item: FeedItem?) {
    }

    override fun update(id: String) {
    }

    override fun observe(owner: LifecycleOwner?) {
    }

    override fun clear() {
    }

    override fun handleItem(cache: ItemCache<FeedItem>?, consumer: Consumer<FeedItem>?) {
    }
}
