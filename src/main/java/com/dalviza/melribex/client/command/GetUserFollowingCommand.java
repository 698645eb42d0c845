/*
 * Fetches one page of the accounts a given user follows and reports the users, the last cursor and
 * a more flag through Callbacks.onResult with code 100. The user id is fixed at construction,
 * while the public limit and cursor fields can be set before execution to size the page and to
 * choose where it starts.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.List;

public class GetUserFollowingCommand extends AbstractPlatformHttpCommand<GetUserFollowingCommand, GetUserFollowingCommand.Callbacks> {

    private String userId;
    public int     limit  = 20;
    public String  cursor = null;

    private GetUserFollowingCommand(String userId) {
        this.userId = userId;
        callbacks = new GetUserFollowingCommand.Callbacks();
    }

    /**
     * The byte argument is ignored, and this only delegates to the private constructor that stores
     * the id and creates the Callbacks.
     */
    public GetUserFollowingCommand(String userId, byte unused) {
        this(userId);
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The cursor is sent as afterCursor and is null for the first page. A null userId becomes
        // the path segment "null" through string concatenation.
        final JsonNode               body     = parseData(send(get(resolveUrl("/v2/users/" + this.userId + "/relationships/following")).addParamIfNotNull("afterCursor", (Object) cursor).addParamIfNotNull("limit", limit)));
        final ArrayNode              users    = (ArrayNode) body.get("users");
        final String                 last     = Json.getString(body, "cursor.last");
        final boolean                more     = Json.getBoolean(body, "cursor.hasMore", false);
        // Only cursor.last is passed on, as onResult's cursor argument, followed by the more flag.
        dispatchCallback(100, Json.convertList(User.class, (Object) users), last, more);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "GetUserFollowing";
        }
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<User> result, String cursor, boolean more) {
        }
    }
}
