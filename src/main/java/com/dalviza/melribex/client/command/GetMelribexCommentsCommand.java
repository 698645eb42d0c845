/*
 * Fetches one page of a melribex's comments. The cursor, page size and sort order come from
 * chainable setters and are added to the query only when set. The comments reach onResult as the
 * raw JSON node rather than as converted objects. They arrive together with the first and last
 * cursors and a hasMore flag, so a caller can request the next page by passing lastCursor to
 * setAfterCursor.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;

/**
 * One page of comments for a melribex, with both cursors so callers can page onwards.
 */
public class GetMelribexCommentsCommand
        extends AbstractPlatformHttpCommand<GetMelribexCommentsCommand, GetMelribexCommentsCommand.Callbacks> {
    /**
     * Path segment that identifies the melribex. It must be set before execution.
     */
    private String      melribexId;
    private String      afterCursor;
    /**
     * Stays null, and so is left off the query, until setCount is called.
     */
    private Integer     limit;
    private String      sort;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(ArrayNode comments, String firstCursor, String lastCursor, boolean hasMore) { }
    }

    public GetMelribexCommentsCommand() {
        this.callbacks = new Callbacks();
    }

    public final GetMelribexCommentsCommand setMelribexId(String melribexId) {
        this.melribexId = melribexId;
        return this;
    }

    /**
     * The cursor to read after, sent as "afterCursor"; null reads the first page.
     */
    public final GetMelribexCommentsCommand setAfterCursor(String afterCursor) {
        this.afterCursor = afterCursor;
        return this;
    }

    /**
     * The order of the comments, sent as the "sort" parameter; null leaves the server's order.
     */
    public final GetMelribexCommentsCommand setSort(String sort) {
        this.sort = sort;
        return this;
    }

    /**
     * The page size, sent as "limit".
     */
    public final GetMelribexCommentsCommand setCount(int count) {
        // The int is autoboxed into the Integer field, so once setCount has run, limit is never
        // null and is always sent. For example, setCount(20) sends limit=20.
        this.limit = count;
        return this;
    }

    @Override
    protected final void executeCommand(HttpClient httpClient)
            throws HttpException, IOException {
        // Only the non-null values among afterCursor, limit and sort are added to the query.
        Response resp = send(get(resolveUrl("/v2/flipagrams/" + this.melribexId + "/comments"))
                .addParamIfNotNull("afterCursor", (Object) this.afterCursor)
                .addParamIfNotNull("limit", this.limit)
                .addParamIfNotNull("sort", (Object) this.sort));
        JsonNode root = parseData(checkSuccessful(resp));

        JsonNode commentsNode = root.get("comments");
        // The dotted paths are resolved by Json.getText from the root, so the cursor object does
        // not need to be fetched separately.
        String firstCursor = Json.getText(root, "cursor.first");
        String lastCursor = Json.getText(root, "cursor.last");
        // A missing cursor.hasMore reads as false, which tells the caller that no further page
        // exists.
        boolean hasMore = Json.getBoolean(root, "cursor.hasMore", false);

        // commentsNode is passed on unconverted, so each callback receives the JSON tree under
        // "comments".
        dispatchCallback(100,
                commentsNode,
                firstCursor,
                lastCursor,
                hasMore);
    }
}
