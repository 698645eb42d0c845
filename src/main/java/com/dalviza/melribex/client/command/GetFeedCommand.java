/*
 * Loads one page of the signed-in user's feed with a GET on the user's own feed path, with
 * optional afterCursor and limit parameters. The items, the "last" cursor and the hasMore flag go
 * to callback 100.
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

public class GetFeedCommand extends AbstractPlatformHttpCommand<GetFeedCommand, GetFeedCommand.Callbacks> {
    public String afterCursor;
    private Integer limit;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The path is fixed at "self", so this command has no id field. Both paging parameters are
        // left out while null, so the first call needs neither.
        Request r = get(resolveUrl(String.format("/v2/users/self/feed")))
                .addParamIfNotNull("afterCursor", (Object) afterCursor)
                .addParamIfNotNull("limit", limit);

        JsonNode s = parseData(checkSuccessful(send(r)));
        // Items are read from the "feed" key, not "flipagrams" as in the other list commands, but
        // each is still mapped to Melribex.
        ArrayNode fa = (ArrayNode) s.get("feed");

        JsonNode cursorNode = s.get("cursor");
        // Callers set this "last" value as afterCursor on the next GetFeedCommand to continue.
        // hasMore defaults to false when the cursor lacks it.
        String lastCursor = Json.getString(cursorNode, "last");
        boolean hasMore = Json.getBoolean(cursorNode, "hasMore", false);

        dispatchCallback(100, Json.convertList(Melribex.class, (Object) fa), lastCursor, hasMore);
    }

    public static class Callbacks extends PlatformCallbacks {
        /**
         * The parameter named nextCursor receives lastCursor from executeCommand.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> feed, String nextCursor, boolean hasMore) {}

        @Override
        protected final String getCommandName() {
            return "GetFeed";
        }
    }
}
