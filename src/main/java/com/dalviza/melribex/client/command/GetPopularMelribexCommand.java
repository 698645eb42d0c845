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
    private String afterCursor;
    private Integer limit;

    @Override
    protected final void execute(HttpClient client) throws HttpException, IOException {
        // The format string has no placeholders, so the path is fixed. Paging is controlled only
        // by the query parameters.
        Request r = get(newRequest(String.format("/v2/flipagrams/popular")))
                .queryParam("afterCursor", (Object) afterCursor)
                .queryParam("limit", limit);

        JsonNode s = parseJson(checkSuccess(send(r)));
        // The cast requires "flipagrams" to be an array. A different node type throws
        // ClassCastException, and a missing key gives null.
        ArrayNode fa = (ArrayNode) s.get("flipagrams");

        JsonNode cursorNode = s.get("cursor");
        String lastCursor = Json.getString(cursorNode, "last");
        // false is passed as the fallback for hasMore.
        boolean hasMore = Json.getValue(cursorNode, "hasMore", false);

        // The arguments must stay in the order onResult declares: list, cursor, hasMore.
        invokeCallback(100, Json.toList(Melribex.class, (Object) fa), lastCursor, hasMore);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(id = 100)
        public void onResult(List<Melribex> flipagrams, String afterCursor, boolean hasMore) {}

        @Override
        protected final String getCommandName() {
            return "GetPopularMelribexCommand";
        }
    }
}
