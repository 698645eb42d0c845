/*
 * Requests one page of an artist's trending melribex items and reports the list with a paging
 * cursor. It follows the same flow as the popular feed but uses the "/flipagrams/trending" path.
 * Passing the returned afterCursor back into the next execution fetches the following page until
 * hasMore is false.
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

public class GetArtistTrendingFeedCommand
        extends AbstractPlatformHttpCommand<GetArtistTrendingFeedCommand, GetArtistTrendingFeedCommand.Callbacks> {
    public String artistId;
    /**
     * Cursor from a previous onResult. Null starts the feed from the first page.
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
                get(resolveUrl("/v2/music/artists/" + this.artistId + "/flipagrams/trending"))
                .addParamIfNotNull("afterCursor", (Object) this.afterCursor)
                .addParamIfNotNull("limit", limit)
        )));

        // The cast requires "flipagrams" to be a JSON array. Any other node type throws
        // ClassCastException.
        ArrayNode flipagrams = (ArrayNode) root.get("flipagrams");
        JsonNode cursor = root.get("cursor");
        // The cursor's "last" value seeds the next request. A missing hasMore falls back to false,
        // which stops further paging.
        String nextAfterCursor = Json.getString(cursor, "last");
        boolean hasMore = Json.getBoolean(cursor, "hasMore", false);

        dispatchCallback(100,
                Json.convertList(Melribex.class, flipagrams),
                nextAfterCursor,
                hasMore);
    }
}
