/*
 * Fetches one channel by id and its trending hashtags in one GET. It maps the "channel" node to a
 * Channel, prefixes each hashtag with "#", and passes both to callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.channel.Channel;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetChannelCommand extends AbstractPlatformHttpCommand<GetChannelCommand, GetChannelCommand.Callbacks> {
    /**
     * Formatted with %s into the path, so 42 gives "/v2/channels/42".
     */
    public long channelId;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {

        Request r = get(resolveUrl(String.format("/v2/channels/%s", channelId)));

        JsonNode s = parseData(checkSuccessful(send(r)));
        JsonNode channelNode = s.get("channel");
        JsonNode trendingHashtags = s.get("trendingHashtags");
        List<String> htags = new ArrayList<String>();
        // Only an array is walked. Any other value leaves htags empty, so the callback still gets
        // a list.
        if (trendingHashtags.isArray()) {
            for (JsonNode tag : trendingHashtags) {
                // asText gives the raw tag text, so "summer" becomes "#summer". The text is not
                // checked for a leading "#", so "#summer" would become "##summer".
                htags.add("#" + tag.asText());
            }
        }

        // Json.fromNode turns the "channel" node into the Channel that onResult receives as its
        // first argument.
        Channel ch = Json.fromNode(Channel.class, channelNode);

        dispatchCallback(100, ch, htags);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(Channel channel, List<String> hashtags) {}

        @Override
        protected final String getCommandName() {
            return "GetChannelCommand";
        }
    }
}
