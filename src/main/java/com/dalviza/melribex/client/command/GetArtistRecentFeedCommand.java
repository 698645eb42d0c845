/*
 * Loads one page of an artist's recent melribex items. It GETs the artist's recent-list path with
 * optional paging parameters, maps the "flipagrams" array to Melribex objects, and passes them to
 * callback 100 together with the next cursor and a more-pages flag. Callers page by setting the
 * returned cursor as afterCursor on a new command.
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

public class GetArtistRecentFeedCommand extends AbstractPlatformHttpCommand<GetArtistRecentFeedCommand, GetArtistRecentFeedCommand.Callbacks> {
    public String artistId;
    public String afterCursor;
    private Integer limit;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {

        // afterCursor and limit are added only when they are non-null, so a first-page request
        // carries neither.
        Request r = get(resolveUrl(String.format("/v2/music/artists/%s/flipagrams/recent", artistId)))
                .addParamIfNotNull("afterCursor", (Object) afterCursor)
                .addParamIfNotNull("limit", limit);

        JsonNode s = parseData(checkSuccessful(send(r)));
        ArrayNode fa = (ArrayNode) s.get("flipagrams");

        // The cursor object supplies both paging values. A missing "hasMore" reads as false, so
        // callers treat the page as the last one.
        JsonNode cursorNode = s.get("cursor");
        String lastCursor = Json.getString(cursorNode, "last");
        boolean hasMore = Json.getBoolean(cursorNode, "hasMore", false);

        // The three values are passed in the same order as onResult's parameters: list, cursor,
        // hasMore.
        dispatchCallback(100, Json.convertList(Melribex.class, (Object) fa), lastCursor, hasMore);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> flipagrams, String cursor, boolean hasMore) {}

        @Override
        protected final String getCommandName() {
            return "GetArtistRecentFeed";
        }
    }
}
