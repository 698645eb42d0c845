/*
 * Sends the search term, an optional page size and an optional melribexId as query parameters to
 * the user autocomplete endpoint. The users it gets back are converted and delivered to onResult
 * under code 100. The setters return this, so a caller can chain setTerm and setMelribexId before
 * executing. The nested event classes are plain holders that pair a term with the outcome of its
 * lookup.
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
 * Suggests users for a search term, optionally scoped by melribexId; any null parameter is
 * omitted from the query.
 */
public class GetAutocompleteCommand
        extends AbstractPlatformHttpCommand<GetAutocompleteCommand, GetAutocompleteCommand.Callbacks> {
    /**
     * Search text sent as "term". When it is null, the request carries no term at all.
     */
    private String term;
    private Integer limit;
    private String melribexId;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<User> users) { }
    }

    /**
     * Installs no-op Callbacks so a dispatch always has a target until the caller replaces them.
     */
    public GetAutocompleteCommand() {
        this.callbacks = new Callbacks();
    }

    /**
     * Returns this so configuration calls can be chained.
     */
    public final GetAutocompleteCommand setTerm(String term) {
        this.term = term;
        return this;
    }

    /**
     * Scopes the suggestions to the users around this melribex.
     */
    public final GetAutocompleteCommand setMelribexId(String melribexId) {
        this.melribexId = melribexId;
        return this;
    }

    /**
     * Pairs the term that was searched with the error that ended its lookup.
     */
    public static class FindUsersForTermFailedEvent {
        public final String term;
        public final Throwable error;

        public FindUsersForTermFailedEvent(String term, Throwable error) {
            this.term = term;
            this.error = error;
        }
    }

    /**
     * Pairs the term with the users that were found for it.
     */
    public static class FindUsersForTermFinishedEvent {
        public final String term;
        public final List<User> users;

        public FindUsersForTermFinishedEvent(String term, List<User> users) {
            this.term = term;
            this.users = users;
        }
    }

    /**
     * Carries only the term whose lookup has begun.
     */
    public static class FindUsersForTermStartedEvent {
        public final String term;

        public FindUsersForTermStartedEvent(String term) {
            this.term = term;
        }
    }

    @Override
    protected final void executeCommand(HttpClient httpClient)
            throws HttpException, IOException {
        // Each value goes through addParamIfNotNull, so calling only setTerm sends just "term".
        // The Object casts pick that overload for the String values.
        Response resp = send(get(resolveUrl("/v2/users/autocomplete"))
                .addParamIfNotNull("limit", limit)
                .addParamIfNotNull("term", (Object) term)
                .addParamIfNotNull("melribexId", (Object) melribexId));

        // checkSuccessful is called only for its check; its return value is dropped, and resp
        // itself is parsed on the next line.
        checkSuccessful(resp);
        JsonNode root = parseData(resp);
        JsonNode listNode = root.get("users");

        // The "users" array under the data root becomes a List of User for onResult.
        dispatchCallback(100, Json.convertList(User.class, listNode));
    }
}
