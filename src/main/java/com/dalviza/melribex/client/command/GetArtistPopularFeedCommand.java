/*
 * Requests one page of an artist's popular melribex items and reports the list with the cursor for
 * the following page. A caller pages through the feed by copying the afterCursor from one onResult
 * into afterCursor for the next execution. While hasMore is true, more pages remain.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.List;

public class GetArtistPopularFeedCommand
        extends AbstractPlatformHttpCommand<GetArtistPopularFeedCommand, GetArtistPopularFeedCommand.Callbacks> {
    public String artistId;
    /**
     * Cursor returned by an earlier onResult. Null requests the feed from its start.
     */
    public String afterCursor;
    private Integer limit;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> flipagrams, String afterCursor, boolean hasMore) {}
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        JsonNode root = parseData(checkSuccessful(send(
                get(resolveUrl("/v2/music/artists/" + artistId + "/flipagrams/popular"))
                .addParamIfNotNull("afterCursor", (Object) afterCursor)
                .addParamIfNotNull("limit", limit)
        )));

        // The "flipagrams" node must be a JSON array, because this cast throws ClassCastException
        // on any other node type.
        ArrayNode flipagrams = (ArrayNode) root.get("flipagrams");
        JsonNode cursor = root.get("cursor");
        // The cursor's "last" value is the afterCursor for the next request. A missing hasMore
        // counts as false, so a response with no cursor ends paging.
        String nextAfterCursor = Json.getString(cursor, "last");
        boolean hasMore = Json.getBoolean(cursor, "hasMore", false);

        dispatchCallback(100,
                Json.convertList(Melribex.class, flipagrams),
                nextAfterCursor,
                hasMore);
    }
}
