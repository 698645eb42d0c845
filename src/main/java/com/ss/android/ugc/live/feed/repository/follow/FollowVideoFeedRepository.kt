/*
 * Serves a paged feed of videos from followed users, opened from a follow listing at one chosen
 * media. start must run first, since it sets the lateinit dataKey and userDataSource that clear,
 * getFeedDataKey and every page load read. It finds the followed user whose videos include the
 * opened media, copies those videos into initialList, and builds a Listing that calls
 * createObservable for each page. Each page comes from one followed user at a time: buildFeedList
 * pulls the next user from FollowUserDataSource and pages that user's videos through a
 * FollowUserVideoSource kept in userVideoDataSourceMap.
 */
package com.ss.android.ugc.live.feed.repository.follow

import android.arch.paging.PagedList
import android.util.Pair
import com.ss.android.ugc.core.cache.Cache
import com.ss.android.ugc.core.cache.ExtraCache
import com.ss.android.ugc.core.model.Extra
import com.ss.android.ugc.core.model.feed.FeedDataKey
import com.ss.android.ugc.core.model.feed.FeedItem
import com.ss.android.ugc.core.model.media.Media
import com.ss.android.ugc.core.model.user.api.IUser
import com.ss.android.ugc.core.paging.Listing
import com.ss.android.ugc.core.paging.builder.ListingBuilder
import com.ss.android.ugc.core.paging.delegate.ListDelegate
import com.ss.android.ugc.core.retrofit.RetrofitProvider
import com.ss.android.ugc.live.feed.manager.FeedDataManager
import com.ss.android.ugc.live.feed.model.DetailFeedShareItem
import com.ss.android.ugc.live.feed.model.FeedQueryResult
import com.ss.android.ugc.live.feed.monitor.FeedVVMonitor
import com.ss.android.ugc.live.feed.repository.BaseFeedRepository
import com.ss.android.ugc.live.follow.recommend.model.bean.FollowUserItem
import io.reactivex.z
import java.util.Random

class FollowVideoFeedRepository(
    feedDataManager: FeedDataManager,
    feedVVMonitor: FeedVVMonitor,
    feedsCache: Cache<FeedDataKey, FeedItem>,
    private val extraCache: ExtraCache<FeedDataKey, Extra>,
    retrofit: RetrofitProvider
) : BaseFeedRepository(feedDataManager, feedVVMonitor, feedsCache), ListDelegate<FeedItem>,
    FollowFeedRepository {

    lateinit private var dataKey: FeedDataKey
    /**
     * Set to the cached lastRefreshTime for dataKey, or Long.MAX_VALUE when no Extra is cached;
     * each FollowUserVideoSource is given this value when it is created.
     */
    private var minTime: Long = 0
    private lateinit var userDataSource: FollowUserDataSource
    /**
     * Stream of the followed user currently being paged; null means the next load moves on to the
     * next user from userDataSource.
     */
    private var feedListObservable: z<List<FeedItem>>? = null
    private var feedApi: FeedApi = retrofit.create(FeedApi::class.java)
    /**
     * Keyed by author id, with 0 when the author is missing, so a user met again reuses its source
     * and the hasMore, hasUpdateVideo and isLastMedia lookups can find it.
     */
    private var userVideoDataSourceMap: HashMap<Long, FollowUserVideoSource> = HashMap()

    override fun clear() {
        feedsCache.clear(getFeedDataKey())
        userDataSource.clear()
    }

    fun start(dataKey: FeedDataKey, followFeedListing: Listing<FeedItem>, mediaId: Long) {
        this.dataKey = dataKey
        val extra = extraCache.get(dataKey)
        minTime = extra?.lastRefreshTime ?: Long.MAX_VALUE
        userDataSource = FollowUserDataSource(mediaId, followFeedListing)
        // A fresh random cache key gives each start its own slot in feedsCache, and 12 is used for
        // the page size, the initial load size and the prefetch distance.
        listing = ListingBuilder<FeedItem>()
            .loadMoreCallback(this)
            .cacheKey(FeedDataKey.buildKey("${Random().nextLong()}"))
            .cache(feedsCache, extraCache)
            .pageConfig(
                PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setInitialLoadSizeHint(12)
                    .setPrefetchDistance(12)
                    .setPageSize(12)
                    .build()
            )
            .build()
        // the followed user whose videos contain the opened media
        val pair = followFeedListing.pageList.value
            ?.asSequence()
            ?.filter { it.item is FollowUserItem }
            ?.map { Pair(it, it.item as FollowUserItem) }
            ?.filter { it.second.items.isNotEmpty() }
            ?.map { Pair(it.first, it.second.items) }
            ?.firstOrNull { it.second.any { it.id == mediaId } }
        // Each video of the matched user becomes a type 3 FeedItem that carries the follow item's
        // logPb and requestId.
        pair?.second?.also { medias ->
            initialList.addAll(medias.map {
                FeedItem.create(
                    3,
                    it,
                    pair.first.logPb(),
                    pair.first.requestId()
                )
            })
        }
        // If the opened media is third in that user's list, the result is 2; with no matching user
        // it falls back to 0.
        initialPosition = pair?.second?.indexOfFirst { it.id == mediaId } ?: 0
    }

    val initialList = mutableListOf<FeedItem>()

    var initialPosition = 0
        private set

    override fun getDetailFeedShareItem(): DetailFeedShareItem? {
        return null
    }

    override fun query(): FeedQueryResult<Listing<FeedItem>, DetailFeedShareItem>? {
        return null
    }

    override fun index(id: String): Int {
        return -1
    }

    override fun getFeedDataKey(): FeedDataKey {
        return dataKey
    }

    override fun getFeedItem(id: String): FeedItem? {
        return null
    }

    override fun getFeedItems(): MutableList<FeedItem> {
        return mutableListOf()
    }

    override fun markRead(item: FeedItem?) {
    }

    override fun update(id: String) {
        var index = index(id)
        listing?.updateAdapterItem(index)
    }

    override fun deleteItem(id: String) {

    }

    override fun extra(): Extra? {
        return null
    }

    /**
     * isRefresh, maxCursor and count are ignored; hasMore stays true while a user stream is open
     * or more users remain. For example, once the last user's videos are exhausted and
     * userDataSource.hasMore() is false, paging stops.
     */
    override fun createObservable(
        isRefresh: Boolean,
        maxCursor: Long?,
        count: Int
    ): z<Pair<List<FeedItem>, Extra>> {
        return buildFeedList()
            .map { it }
            .map {
                val extra = Extra()
                extra.hasMore = feedListObservable != null
                        || userDataSource.hasMore()
                Pair(it, extra)
            }.flatMap {
                // an empty page with more left to load is skipped by loading again
                if (it.first.isNullOrEmpty() && it.second.hasMore) {
                    createObservable(
                        isRefresh,
                        maxCursor,
                        count
                    )
                } else {
                    z.just(it)
                }
            }
    }

    /**
     * Built lazily and cached in feedListObservable, so consecutive pages keep reading the same
     * user's video source until the map step below clears it.
     */
    private fun buildFeedList(): z<List<FeedItem>> {
        if (feedListObservable == null) {
            feedListObservable = userDataSource.query()
                .map {
                    val user: FollowUserItem = it.item as FollowUserItem
                    val author = user.author
                    val userId = author?.id ?: 0L

                    if (userVideoDataSourceMap.containsKey(userId).not()) {
                        val followUserVideoSource = FollowUserVideoSource(
                            feedApi,
                            user, it.logPb(), it.requestId(), minTime
                        )
                        userVideoDataSourceMap[userId] = followUserVideoSource
                    }
                    // The non-null assertion holds because the entry was inserted just above when
                    // it was missing.
                    Pair(user, userVideoDataSourceMap[userId]!!)
                }
                .flatMap { pair ->
                    if (pair.first === EMPTY_FOLLOW_USER_ITEM) {
                        z.just(Pair(pair.second, emptyList<FeedItem>()))
                    } else {
                        pair.second.query().map { Pair(pair.second, it) }
                    }
                }
                .map {
                    // drop the current user's stream once it is exhausted so the next user is queried
                    if (it.first.hasMore().not()) {
                        feedListObservable = null
                    } else if (it.second.isNullOrEmpty()) {
                        feedListObservable = null
                    }
                    it.second
                }
        }
        return feedListObservable!!
    }

    /**
     * A user with no video source yet is reported as having more, so the answer is true until its
     * source says otherwise.
     */
    override fun hasMore(user: IUser?): Boolean {
        val videoDataSource = userVideoDataSourceMap[user?.id ?: 0L]
        return videoDataSource?.hasMore() ?: true
    }

    /**
     * With no video source for the user, this returns false.
     */
    override fun hasUpdateVideo(user: IUser?): Boolean {
        val videoDataSource = userVideoDataSourceMap[user?.id ?: 0L]
        return videoDataSource?.hasUpdateVideo() ?: false
    }

    /**
     * The source is found by the media author's id; a media without a known source counts as the
     * last one.
     */
    override fun isLastMedia(media: Media?): Boolean {
        val userId = media?.author?.id ?: 0L
        val videoDataSource = userVideoDataSourceMap[userId]
        val isLastMedia = videoDataSource?.isLastMedia(media?.id ?: 0L)
        return isLastMedia ?: true
    }

    /**
     * The position counts only Media entries of the current page list, so other item types are
     * skipped; a negative position, a position past the end or an unloaded list gives null.
     */
    fun positionToMedia(position: Int): Media? {
        if (position >= 0) {
            val medias = listing.pageList.value?.asSequence()
                ?.filter { it.item is Media }
                ?.map { it.item as Media }
                ?.toList()
            medias
                ?.takeIf { it.size > position }
                ?.also {
                    return it[position]
                }
        }
        return null
    }

    companion object {
        /**
         * One shared sentinel instance, so the identity check in buildFeedList can recognise it.
         */
        private val emptyFollowUserItem = FollowUserItem(
            null,
            null,
            arrayListOf<Media>(),
            arrayListOf(),
            false,
            "",
            0,
            0
        )

        val EMPTY_FOLLOW_USER_ITEM: FollowUserItem
            get() {
                return emptyFollowUserItem
            }
    }
}
