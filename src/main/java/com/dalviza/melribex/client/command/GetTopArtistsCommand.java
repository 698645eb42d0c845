/*
 * Requests one page of trending artists and reports them with the cursor for the next page. A
 * caller copies the returned afterCursor back into afterCursor and executes again to continue. It
 * stops once hasMore is false. No artist id is involved, because the list is global.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

public class GetTopArtistsCommand
        extends AbstractPlatformHttpCommand<GetTopArtistsCommand, GetTopArtistsCommand.Callbacks> {
    /**
     * Cursor from the previous onResult. Null fetches the first page.
     */
    public String afterCursor;
    private Integer limit;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Artist> artists, String afterCursor, boolean hasMore) { }
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        Response resp = send(get(resolveUrl("/v2/music/artists/trending"))
                .addParamIfNotNull("afterCursor", (Object) afterCursor)
                .addParamIfNotNull("limit", limit)
        );
        JsonNode root = parseData(checkSuccessful(resp));

        // The artists array and the cursor object sit side by side under the data root.
        JsonNode artistsNode = root.get("artists");
        JsonNode cursor = root.get("cursor");
        // The cursor's "last" value becomes the next afterCursor. A missing hasMore counts as
        // false, which ends paging.
        String nextAfterCursor = Json.getString(cursor, "last");
        boolean hasMore = Json.getBoolean(cursor, "hasMore", false);

        dispatchCallback(100,
                Json.convertList(Artist.class, artistsNode),
                nextAfterCursor,
                hasMore);
    }
}
