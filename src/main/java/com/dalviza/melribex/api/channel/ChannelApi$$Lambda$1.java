/*
 * A Func1 that ChannelApi.fetchFeed passes to flatMap: it keeps the api, channel id and cursor,
 * and for each feed type it receives calls the matching ChannelService endpoint.
 */
package com.dalviza.melribex.api.channel;

import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$8;
import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;
import rx.schedulers.Schedulers;

final /* synthetic */ class ChannelApi$$Lambda$1 implements Func1 {
    private final ChannelApi api;
    private final long channelId;
    private final String afterCursor;

    private ChannelApi$$Lambda$1(ChannelApi instance, long channelId, String afterCursor) {
        this.api = instance;
        this.channelId = channelId;
        this.afterCursor = afterCursor;
    }

    // Picks the trending or featured feed of the channel for the given feed type
    @Override
    public Object call(Object t) {
        // Only TRENDING selects the trending endpoint; FEATURED or any other value, null included,
        // goes to featured. The limit is null, which Retrofit leaves out of the query. The call
        // runs on the IO scheduler, then passes through AbstractApi$$Lambda$10's transformer and
        // is mapped by AbstractApi$$Lambda$8 for Melribex under "flipagrams".
        return (ChannelApi.FeedType.TRENDING.equals(t) ? this.api.channelService.getTrendingFlipagrams(this.channelId, this.afterCursor, null) : this.api.channelService.getFeaturedFlipagrams(this.channelId, this.afterCursor, null)).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(AbstractApi$$Lambda$8.create(Melribex.class, "flipagrams"));
    }

    public static Func1 lambdaFactory$(ChannelApi channelApi, long channelId, String afterCursor) {
        return new ChannelApi$$Lambda$1(channelApi, channelId, afterCursor);
    }
}
