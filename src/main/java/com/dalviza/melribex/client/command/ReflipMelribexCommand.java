/*
 * Reflips a melribex with a POST to its reflips path and passes the melribex object found in the
 * reply to callback 100. The constructor sets up callbacks and turns the retryable flag off before
 * any execution.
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

public class ReflipMelribexCommand extends AbstractPlatformHttpCommand<ReflipMelribexCommand, ReflipMelribexCommand.Callbacks> {
    public String melribexId;

    public ReflipMelribexCommand() {
        // This is the only command shown that sets the inherited retryable flag. It is set to
        // false once, at construction.
        this.retryable = false;
        this.callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The POST sends no body, so melribexId in the path is the only input: "m1" gives
        // "/v2/flipagrams/m1/reflips".
        Request r = post(resolveUrl(String.format("/v2/flipagrams/%s/reflips", melribexId)));
        Response response = checkSuccessful(send(r));
        // parseData reads the checked response, and its "melribex" key is read next.
        JsonNode bodyNode = parseData(response);
        // The callback gets the melribex from the response body, not the one identified by
        // melribexId. A missing "melribex" key passes null to Json.toObject.
        Melribex reflipped = Json.fromNode(Melribex.class, bodyNode.get("melribex"));
        // Dispatched only after the status check and parsing, with the single Melribex that
        // onReflipped expects.
        dispatchCallback(100, reflipped);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onReflipped(Melribex reflippedMelribex) {}

        @Override
        protected final String getCommandName() {
            return "ReflipMelribex";
        }
    }
}
