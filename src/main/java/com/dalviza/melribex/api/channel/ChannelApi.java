package com.dalviza.melribex.api.channel;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * API for retrieving Channel data.
 */
public class ChannelApi extends AbstractApi {
    /**
     * Chosen per call to pick the trending or featured channel endpoint.
     */
    public enum FeedType {
        FEATURED, TRENDING;

        /**
         * The feed type of a channel tab: 0 is featured, 1 trending.
         */
        public static FeedType fromIndex(int index) {
            return values()[index];
        }
    }

    ChannelService channelService;

    /**
     * Stores the channel feeds, per viewer (see {@link #getUserIdOrDeviceId()}).
     */
    public MelribexFeedDao feedDao;

    public ChannelApi(Context context) {
        this.channelService = ApiServices.getService(ChannelService.class);
        this.feedDao = new MelribexFeedDao(context);
    }

    public final Observable<Channel> getChannel(long channelId) {
        return channelService.getChannel(channelId)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(extract(Channel.class, "channel"));
    }

    /**
     * One page of the channel's featured or trending feed, from the given cursor; null asks for
     * the first page.
     */
    @SuppressWarnings("unchecked")
    public final Observable<Page<List<Melribex>>> fetchFeed(long channelId, FeedType feedType, @Nullable String cursor) {
        return Observable.just(feedType)
                .flatMap(ChannelApi$$Lambda$1.lambdaFactory$(this, channelId, cursor));
    }

    public final QueryObservable queryFeed(long channelId, FeedType feedType) {
        return feedDao.watchFeed(getUserIdOrDeviceId(), MelribexFeedDao.feedKey(channelId, feedType.name()));
    }

    /**
     * Replaces the stored feed with this first page.
     */
    public final boolean replaceFeed(long channelId, FeedType feedType, Page<List<Melribex>> page) {
        return feedDao.replaceFeedFlipagrams(getUserIdOrDeviceId(), MelribexFeedDao.feedKey(channelId, feedType.name()), page.items);
    }

    /**
     * Adds a later page to the stored feed.
     */
    public final boolean appendFeed(long channelId, FeedType feedType, Page<List<Melribex>> page) {
        return feedDao.setFeedFlipagrams(getUserIdOrDeviceId(), MelribexFeedDao.feedKey(channelId, feedType.name()), page.items);
    }
}
