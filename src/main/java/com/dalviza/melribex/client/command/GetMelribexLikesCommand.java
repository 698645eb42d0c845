/*
 * Requests one page of the users who liked a melribex and converts them into User objects. The
 * caller sets melribexId and, when paging, afterCursor before executing. The first and last cursor
 * values and hasMore are read from the response's cursor object with dotted paths and passed to
 * onResult under code 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

/**
 * One page of users who liked a melribex, plus first and last cursors and whether more follow.
 */
public class GetMelribexLikesCommand
        extends AbstractPlatformHttpCommand<GetMelribexLikesCommand, GetMelribexLikesCommand.Callbacks> {
    public String melribexId;
    /**
     * Cursor from an earlier result. Null asks for the first page.
     */
    public String afterCursor;
    private Integer limit;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<User> users, String firstCursor, String lastCursor, boolean hasMore) { }
    }

    /**
     * Default no-op Callbacks keep dispatchCallback from having no target.
     */
    public GetMelribexLikesCommand() {
        this.callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient)
            throws HttpException, IOException {
        // Only a non-null afterCursor or limit is added to the query.
        Response resp = send(get(resolveUrl("/v2/flipagrams/" + this.melribexId + "/likes"))
                .addParamIfNotNull("afterCursor", (Object) this.afterCursor)
                .addParamIfNotNull("limit", this.limit));

        JsonNode root = parseData(checkSuccessful(resp));

        JsonNode userNodes = root.get("users");
        // Both cursors are read from the response root via dotted paths. A missing hasMore
        // defaults to false.
        String firstCursor = Json.getText(root, "cursor.first");
        String lastCursor = Json.getText(root, "cursor.last");
        boolean hasMore = Json.getBoolean(root, "cursor.hasMore", false);

        // The likes arrive as User objects, while the cursors are passed through as plain strings.
        dispatchCallback(100,
                Json.convertList(User.class, userNodes),
                firstCursor,
                lastCursor,
                hasMore);
    }
}
