/*
 * Removes the current user's reflip with a DELETE on the melribex's reflips path. The response's
 * data object is parsed after the status check passes. Its melribex node is converted with
 * Json.fromNode and handed to callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Removes the current user's reflip and passes the server's updated melribex to callback 100.
 */
public class UnReflipMelribexCommand extends
        AbstractPlatformHttpCommand<UnReflipMelribexCommand, UnReflipMelribexCommand.Callbacks> {

    {
        // Every instance starts with the no-op Callbacks, which a caller may replace.
        callbacks = new Callbacks();
    }

    // Params
    public String melribexId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        final Request request = delete(resolveUrl("/v2/flipagrams/" + melribexId + "/reflips"));
        final Response response = send(request);
        // checkSuccessful returns the response it checked, so the data object is parsed only after
        // the status check passes.
        final JsonNode body = parseData(checkSuccessful(response));

        // JsonNode.get returns null when the data has no melribex key.
        final JsonNode melribex = body.get("melribex");
        // Dispatched only after both the status check and parsing succeed.
        dispatchCallback(100, Json.fromNode(Melribex.class, melribex));
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UnReflipMelribex";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onMelribexUnReflipped(Melribex melribex) {
        }
    }
}
