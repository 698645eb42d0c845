/*
 * Loads one page of popular melribex items with a GET on the popular list path. It maps the
 * "flipagrams" array to Melribex and passes it to callback 100 with the "last" cursor and a
 * hasMore flag. Only the paging fields shape the request, and nothing else is kept between calls.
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

public class GetPopularMelribexCommand extends AbstractPlatformHttpCommand<GetPopularMelribexCommand, GetPopularMelribexCommand.Callbacks> {
    public String afterCursor;
    private Integer limit;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // String.format with no arguments returns the path unchanged. afterCursor and limit are
        // added only when non-null.
        Request r = get(resolveUrl(String.format("/v2/flipagrams/popular")))
                .addParamIfNotNull("afterCursor", (Object) afterCursor)
                .addParamIfNotNull("limit", limit);

        JsonNode s = parseData(checkSuccessful(send(r)));
        ArrayNode fa = (ArrayNode) s.get("flipagrams");

        JsonNode cursorNode = s.get("cursor");
        String lastCursor = Json.getString(cursorNode, "last");
        // hasMore falls back to false when it is absent, so a response without the flag ends
        // paging.
        boolean hasMore = Json.getBoolean(cursorNode, "hasMore", false);

        dispatchCallback(100, Json.convertList(Melribex.class, (Object) fa), lastCursor, hasMore);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> flipagrams, String afterCursor, boolean hasMore) {}

        @Override
        protected final String getCommandName() {
            return "GetPopularMelribexCommand";
        }
    }
}
