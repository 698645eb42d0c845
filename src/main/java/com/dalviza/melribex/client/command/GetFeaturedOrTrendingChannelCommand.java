/*
 * Loads one page of a channel's melribex list and uses a flag to choose the featured or the
 * trending variant. It passes the mapped items, the next cursor and a more-pages flag to callback
 * 100. Paging works like the other list commands: set afterCursor from the previous result to get
 * the next page.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.List;

public class GetFeaturedOrTrendingChannelCommand extends AbstractPlatformHttpCommand<GetFeaturedOrTrendingChannelCommand, GetFeaturedOrTrendingChannelCommand.Callbacks> {
    public long channelId;
    public String afterCursor;
    private Integer limit;
    /**
     * Defaults to false, so an unset flag requests the trending list.
     */
    public boolean featured = false;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {

        // The suffix is joined before formatting and holds no format specifier, so channelId fills
        // the only %s. Channel 42 with featured true gives "/v2/channels/42/featured"; with false
        // it gives "/v2/channels/42/trending".
        Request r = get(resolveUrl(String.format("/v2/channels/%s" + (featured ? "/featured" : "/trending"), channelId)))
                .addParamIfNotNull("afterCursor", (Object) afterCursor)
                .addParamIfNotNull("limit", limit);

        JsonNode s = parseData(checkSuccessful(send(r)));
        ArrayNode fa = (ArrayNode) s.get("flipagrams");

        JsonNode cursorNode = s.get("cursor");
        String lastCursor = Json.getString(cursorNode, "last");
        // A cursor without "hasMore" reports false, which marks this page as the last.
        boolean hasMore = Json.getBoolean(cursorNode, "hasMore", false);

        dispatchCallback(100, Json.convertList(Melribex.class, (Object) fa), lastCursor, hasMore);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> flipagrams, String cursor, boolean hasMore) {}

        @Override
        protected final String getCommandName() {
            return "GetFeaturedOrTrendingCommand";
        }
    }
}
