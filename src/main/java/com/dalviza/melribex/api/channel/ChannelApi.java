package com.dalviza.melribex.api.channel;

import com.dalviza.melribex.api.AbstractApi;

/**
 * API for retrieving Channel data.
 */
public class ChannelApi extends AbstractApi {
    /**
     * Chosen per call to pick the trending or featured channel endpoint.
     */
    public enum FeedType { FEATURED, TRENDING }

    ChannelService channelService;
}
