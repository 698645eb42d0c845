/*
 * Holds a melribex id set through a chainable setter, issues one GET on the flipagrams path, and
 * converts the nested object into a Melribex. The response only reaches parsing after it has gone
 * through checkSuccessful.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Loads a single melribex by id and hands it to onSuccess under code 100.
 */
public class GetMelribexCommand extends AbstractPlatformHttpCommand<GetMelribexCommand, GetMelribexCommand.Callbacks> {
    private String melribexId;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onSuccess(Melribex melribex) {}
    }

    /**
     * Starts with no-op Callbacks so that dispatchCallback has a receiver before the caller sets
     * its own.
     */
    public GetMelribexCommand() {
        this.callbacks = new Callbacks();
    }

    /**
     * Returns this for chaining. The id is inserted into the path without encoding.
     */
    public final GetMelribexCommand setMelribexId(String melribexId) {
        this.melribexId = melribexId;
        return this;
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // The id is joined onto the "/v2/flipagrams/" path, so setMelribexId has to be called
        // before execution.
        Response resp = send(get(resolveUrl("/v2/flipagrams/" + this.melribexId)));
        JsonNode root = parseData(checkSuccessful(resp));

        // The payload nests the melribex under a "melribex" key.
        JsonNode melribexNode = root.get("melribex");

        // The nested node is mapped straight to a Melribex and delivered as the single onSuccess
        // argument.
        dispatchCallback(100,
                Json.fromNode(Melribex.class, melribexNode));
    }
}
