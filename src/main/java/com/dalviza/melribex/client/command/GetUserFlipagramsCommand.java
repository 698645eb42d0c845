/*
 * Loads one page of a user's melribex items, optionally filtered by status, and reports them with
 * the "last" cursor and hasMore flag through callback 100. When no one is logged in and the target
 * is "self", it skips the network and reports an empty page, so callers get the same callback
 * shape either way.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetUserFlipagramsCommand extends AbstractPlatformHttpCommand<GetUserFlipagramsCommand, GetUserFlipagramsCommand.Callbacks> {
    public String userId;
    public String afterCursor;
    public Integer limit;
    /**
     * Sent as the "status" query parameter only when non-null; otherwise no status filter is sent.
     */
    public String status;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // Starts empty and is used only on the logged-out branch. The network branch dispatches a
        // freshly converted list instead.
        List<Melribex> flipagrams = new ArrayList<Melribex>();

        // Calling equals on the "self" literal avoids a call on a null userId, so a null userId
        // falls through to the request branch. Any explicit id still goes to the server, even when
        // no one is logged in.
        if (!AuthApi.isLoggedIn() && "self".equals(userId)) {
            // There aren't any flipagrams if we are trying to get flipagrams of an unauthenticated client
            Log.e("Fg/GetUserFlipagramsCommand", "Can't get flipagrams for 'self' when not logged in");
            // The empty page uses "" as the cursor and false for hasMore, so a pager stops at
            // once.
            dispatchCallback(100, flipagrams, "", false);
        } else {

            // userId fills the path. All three query parameters are optional and are skipped when
            // null.
            Request r = get(resolveUrl(String.format("/v2/flipagrams/users/%s", userId)))
                    .addParamIfNotNull("afterCursor", (Object) afterCursor)
                    .addParamIfNotNull("limit", limit)
                    .addParamIfNotNull("status", (Object) status);

            JsonNode s = parseData(checkSuccessful(send(r)));
            ArrayNode fa = (ArrayNode) s.get("flipagrams");

            JsonNode cursorNode = s.get("cursor");
            String lastCursor = Json.getString(cursorNode, "last");
            boolean hasMore = Json.getBoolean(cursorNode, "hasMore", false);

            // Same result shape as the empty branch: a list, the "last" cursor, and hasMore
            // defaulting to false.
            dispatchCallback(100, Json.convertList(Melribex.class, (Object) fa), lastCursor, hasMore);
        }
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> flipagrams, String afterCursor, boolean hasMore) {}

        @Override
        protected final String getCommandName() {
            return "GetUserFlipagrams";
        }
    }
}
