/*
 * Wraps one FollowUserItem's history media as a one-page feed listing and registers it with the
 * feed data manager under a freshly generated key. init copies the author, history items and
 * minimum rank, stores an Extra for the key, builds the paged listing with this object as
 * load-more callback, then registers the repository; onDestory unregisters it. createObservable
 * ignores its arguments and emits one list holding a single FeedItem wrapping a copy of the
 * history items. Lookups read the listing's current PagedList value, and init must run before
 * getListing because the listing is lateinit.
 */
package com.ss.android.ugc.live.follow.recommend.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.paging.PagedList
import android.util.Pair
import com.ss.android.ugc.core.cache.ExtraCache
import com.ss.android.ugc.core.cache.ItemCache
import com.ss.android.ugc.core.cache.ListCache
import com.ss.android.ugc.core.model.Extra
import com.ss.android.ugc.core.model.feed.FeedDataKey
import com.ss.android.ugc.core.model.feed.FeedItem
import com.ss.android.ugc.core.model.media.Media
import com.ss.android.ugc.core.model.user.User
import com.ss.android.ugc.core.paging.Listing
import com.ss.android.ugc.core.paging.delegate.ListDelegate
import com.ss.android.ugc.core.paging.builder.ListingBuilder
import com.ss.android.ugc.core.utils.EqualsUtil
import com.ss.android.ugc.live.feed.datamanager.FeedDataManager
import com.ss.android.ugc.live.feed.share.DetailFeedShareItem
import com.ss.android.ugc.live.feed.repository.FeedListingRepository
import com.ss.android.ugc.live.feed.repository.ItemRepository
import com.ss.android.ugc.live.follow.FeedDataKeys
import com.ss.android.ugc.live.follow.recommend.model.bean.FollowUserItem
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class FollowUserHistoryItemListingAdapter : ListDelegate<FeedItem>, ItemRepository<FeedItem>, FeedListingRepository {

    private val feedDataManager: FeedDataManager
    private val extraCache: ExtraCache<FeedDataKey, Extra>
    /**
     * Set only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var _listing: Listing<FeedItem>

    private var author: User? = null
    private var items: ArrayList<Media>? = null
    /**
     * Copied from history_min_rank and passed into the FollowUserItem that createObservable
     * builds.
     */
    private var minTime: Long = 0

    private val pageObserver: Observer<PagedList<FeedItem>> = NoOpPageObserver()

    /**
     * Generated once per instance and used both as the cache key and as the registration key; the
     * `!!` throws if gen returns null.
     */
    val feedDataKey: FeedDataKey = FeedDataKeys.gen()!!

    /**
     * Stays empty until init, and becomes empty when init receives null.
     */
    private var logPb: String = ""
    private var requestId: String = ""

    constructor(feedDataManager: FeedDataManager, extraCache: ExtraCache<FeedDataKey, Extra>) {
        this.feedDataManager = feedDataManager
        this.extraCache = extraCache
    }

    fun init(followUserItem: FollowUserItem, logPb: String?, requestId: String?) {
        author = followUserItem.author
        items = followUserItem.historyItems
        minTime = followUserItem.history_min_rank

        this.logPb = logPb ?: ""
        this.requestId = requestId ?: ""

        // The key's Extra is stored before the listing is built, so the cache already has an entry
        // for the key (lastRefreshTime 0) when the listing is created with it.
        extraCache.put(feedDataKey, extra())

        // Every page size hint is 12 with placeholders off, but only one item is ever produced, so
        // a single page always covers the data.
        _listing = ListingBuilder<FeedItem>().loadMoreCallback(this)
                .cacheKey(feedDataKey)
                .cache(ListCache<FeedItem>(), extraCache)
                .pageConfig(PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setInitialLoadSizeHint(12)
                        .setPrefetchDistance(12)
                        .setPageSize(12)
                        .build())
                .build()

        // Attaching and at once detaching the no-op observer means no observer stays registered
        // after init returns.
        _listing.pageList.observeForever(pageObserver)
        _listing.pageList.removeObserver(pageObserver)

        // Registration comes last, so the manager never reaches this repository before _listing is
        // assigned.
        feedDataManager.registerRepository(feedDataKey, this)
    }

    override fun getDetailFeedShareItem(): DetailFeedShareItem? = null

    override fun getListing(): Listing<FeedItem> = _listing

    override fun deleteItem(id: String) {
    }

    /**
     * Linear scan of the loaded page comparing mixId; the first match wins, and null is returned
     * when nothing is loaded yet or nothing matches.
     */
    override fun getFeedItem(id: String): FeedItem? {
        val pageList: PagedList<FeedItem> = getListing().pageList.value ?: return null
        for (item in pageList) {
            if (EqualsUtil.equal(item?.item?.mixId, id)) {
                return item
            }
        }
        return null
    }

    /**
     * Returns a new list copied from the current page, empty if no page is loaded, so callers
     * cannot change the paged list through it.
     */
    override fun getFeedItems(): List<FeedItem> {
        val result = mutableListOf<FeedItem>()
        val pageList: PagedList<FeedItem>? = getListing().pageList.value
        if (pageList != null) {
            result.addAll(pageList)
        }
        return result
    }

    override fun extra(): Extra {
        val extra: Extra = Extra()
        extra.lastRefreshTime = 0
        return extra
    }

    override fun markRead(item: FeedItem?) {
    }

    override fun update(id: String) {
    }

    /**
     * isHead, maxId and count are unused, so every request yields the same single item; the items
     * list is copied when the map runs, so later changes to the field don't alter emitted items.
     */
    override fun createObservable(isHead: Boolean, maxId: Long?, count: Int): Observable<Pair<MutableList<FeedItem>, Extra>> {
        return Observable.just(1).map {
            mutableListOf(
                    FeedItem.create(2,
                            FollowUserItem(author, null, ArrayList(items), null, true, "", minTime, 0L),
                            logPb, requestId))
        }.map(ListToPairMapper)
    }

    /**
     * Must be called to undo the registration made in init.
     */
    fun onDestory() {
        feedDataManager.unregisterRepository(feedDataKey, this)
    }

    override fun observe(owner: LifecycleOwner?) {
    }

    override fun clear() {
    }

    override fun handleItem(cache: ItemCache<FeedItem>?, consumer: Consumer<FeedItem>?) {
    }

    /**
     * Pairs the list with an Extra whose hasMore is false, marking that no further pages exist.
     */
    private object ListToPairMapper : Function<MutableList<FeedItem>, Pair<MutableList<FeedItem>, Extra>> {
        override fun apply(t: MutableList<FeedItem>): Pair<MutableList<FeedItem>, Extra> {
            return Pair(t, Extra().apply {
                hasMore = false
            })
        }
    }

    private class NoOpPageObserver : Observer<PagedList<FeedItem>> {
        override fun onChanged(pagedList: PagedList<FeedItem>?) {

        }
    }
}
