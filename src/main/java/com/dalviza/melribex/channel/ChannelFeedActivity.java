/*
 * Shows a single channel's feed of Melribex items on top of AbstractFeedActivity's paging.
 * onCreate reads the channel id, feed type and source from the extras and creates the ChannelApi
 * that createQuery, loadPage, the page callbacks and getPositionInFeed all use with that same id
 * and feed type. Loaded pages are stored through replaceFeed or appendFeed, and createQuery reads
 * the stored feed back. The channel itself is fetched separately to set the screen title and the
 * value getFeedTitle returns.
 */
package com.dalviza.melribex.channel;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.channel.ChannelApi;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.feed.AbstractFeedActivity;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.squareup.sqlbrite.QueryObservable;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelFeedActivity extends AbstractFeedActivity {

    private static final String feedTypeKey = ActivityConstants.extraName("FEED_TYPE");
    private static final String channelIdKey = ActivityConstants.extraName("CHANNEL_ID");
    private static final String fromKey     = ActivityConstants.extraName("FROM");

    private ChannelApi channelApi;
    private long channelId;
    private ChannelApi.FeedType feedType;
    private String from;
    /**
     * Empty until the channel loads, so getFeedTitle returns no title before then.
     */
    Optional<String> title = Optional.empty();

    public final Optional<String> getFeedName() {
        return Optional.of("ChannelsFeed");
    }

    public final Optional<String> getFeedTitle() {
        return this.title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        // A missing channel id reads as -1 and a missing source as null.
        this.channelId = extras.getLong(ChannelFeedActivity.channelIdKey, -1);
        this.feedType = (ChannelApi.FeedType) extras.getSerializable(ChannelFeedActivity.feedTypeKey);
        this.from = extras.getString(ChannelFeedActivity.fromKey, null);
        channelApi = new ChannelApi(this);
        // Null channels are dropped, the work runs on an io thread and stops when the activity is
        // destroyed, and the result is handled on the main thread where views can be touched.
        channelApi.getChannel(channelId)
                  .filter(Lambdas::isNotNull)
                  .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(channel -> {
                      setTitle(channel.getName());
                      // ofNullable keeps title empty when the channel has no name.
                      title = Optional.ofNullable(channel.getName());
                      MetricsGlobals.applyProvider(ChannelFeedActivity.this);
                  }, error -> {
                      // The title stays empty if the channel cannot be loaded.
                  });
    }

    @Override
    public final QueryObservable createQuery() {
        return channelApi.queryFeed(channelId, feedType);
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String url) {
        // bindToLifecycle unsubscribes at the matching lifecycle end event, so pages stop arriving
        // once the screen leaves that state.
        return channelApi.fetchFeed(channelId, feedType, url)
                         .compose(bindToLifecycle());
    }

    /**
     * The first page goes through replaceFeed and later pages go through appendFeed, both under the
     * same channel id and feed type.
     */
    @Override
    public final void onPageLoaded(Page<List<Melribex>> page) {
        channelApi.replaceFeed(channelId, feedType, page);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> page) {
        channelApi.appendFeed(channelId, feedType, page);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String targetId, PaginatedData<Melribex> data) {
        // Positions are looked up in the feed stored under the current user id or, without a user,
        // the device id, keyed by the channel id and the feed type's name.
        String feedCategory = ChannelApi.getUserIdOrDeviceId();
        return channelApi.feedDao.positionOf(feedCategory, MelribexFeedDao.feedKey(channelId, feedType.name()), targetId);
    }
}
