/*
 * Fetches one page of the signed-in user's pending follow requests and reports the users, the last
 * cursor and a more flag through Callbacks.onResult with code 100. Callers set the public limit
 * and cursor fields before execution to size the page and to continue after an earlier one.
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

public class GetUserFollowerRequestsCommand extends AbstractPlatformHttpCommand<GetUserFollowerRequestsCommand, GetUserFollowerRequestsCommand.Callbacks> {

    /**
     * This is an int, so unlike cursor it is never null and is boxed for the query.
     */
    public int     limit  = 20;
    public String  cursor = null;

    private GetUserFollowerRequestsCommand() {
        callbacks = new GetUserFollowerRequestsCommand.Callbacks();
    }

    /**
     * The byte argument is ignored, and this is the only public way to build the command.
     */
    public GetUserFollowerRequestsCommand(byte unused) {
        this();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        final JsonNode               body     = parseData(send(get(resolveUrl("/v2/users/self/relationships/follow-requests")).addParamIfNotNull("afterCursor", (Object) cursor).addParamIfNotNull("limit", limit)));
        // If "users" is missing, get returns null and the cast lets it through, while a non-array
        // value throws ClassCastException.
        final ArrayNode              users    = (ArrayNode) body.get("users");
        final String                 last     = Json.getString(body, "cursor.last");
        final boolean                more     = Json.getBoolean(body, "cursor.hasMore", false);
        dispatchCallback(100, Json.convertList(User.class, (Object) users), last, more);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "GetUserFollowerRequests";
        }
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<User> result, String cursor, boolean more) {
        }
    }
}
