/*
 * Requests one page of the users who reflipped a given melribex, parses the returned user list and
 * its paging cursors, and hands them to Callbacks.onResult through callback code 100. The public
 * constructor stores the id and cursor that executeCommand later puts into the URL path and query,
 * so both need to be set before the command runs.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

/**
 * Fetches one page of users who reflipped a melribex and reports it through Callbacks.onResult.
 */
public class GetMelribexReflipsCommand extends AbstractPlatformHttpCommand<GetMelribexReflipsCommand, GetMelribexReflipsCommand.Callbacks> {

    private String melribexId;
    private String cursor;
    private Integer limit;

    public GetMelribexReflipsCommand() {
        // Every instance gets its own Callbacks, and the public constructor reaches this through
        // this().
        callbacks = new GetMelribexReflipsCommand.Callbacks();
    }

    /**
     * A command for the page of melribexId's reflips after afterCursor (null for the first page).
     */
    public GetMelribexReflipsCommand(String melribexId, String afterCursor) {
        this();
        this.melribexId = melribexId;
        this.cursor = afterCursor;
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The response goes through checkSuccessful before parseData, and the id is concatenated
        // into the path, so a null id becomes the literal segment "null".
        final JsonNode               root  = parseData(checkSuccessful(send(get(resolveUrl("/v2/flipagrams/" + this.melribexId + "/reflips"))
                .addParamIfNotNull("afterCursor", (Object) cursor)
                .addParamIfNotNull("limit", limit))));
        final JsonNode               users = root.get("users");
        final String                 first = Json.getString(root, "cursor.first");
        final String                 last  = Json.getString(root, "cursor.last");
        // The third argument, false, is the default, so a missing cursor.hasMore tells callers
        // there is no further page.
        final boolean                more  = Json.getBoolean(root, "cursor.hasMore", false);
        // The arguments after the code follow onResult's parameter order: user list, first cursor,
        // last cursor, more flag.
        dispatchCallback(100, Json.convertList(User.class, (Object) users), first, last, more);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "GetMelribexReflips";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<User> result, String first, String last, boolean more) {
        }
    }
}
