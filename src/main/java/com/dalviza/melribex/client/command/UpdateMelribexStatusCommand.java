/*
 * Changes a melribex's status by sending it as a param on a PUT to the privacy path. After the
 * status check passes, the response's data object is parsed. Its melribex node is converted and
 * handed to callback 100.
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
 * Sets a melribex's status through the privacy endpoint and passes the updated melribex to
 * callback 100.
 */
public class UpdateMelribexStatusCommand extends
        AbstractPlatformHttpCommand<UpdateMelribexStatusCommand, UpdateMelribexStatusCommand.Callbacks> {

    {
        // Every instance starts with the no-op Callbacks, which a caller may replace.
        callbacks = new Callbacks();
    }

    // Params
    public String status;
    public String melribexId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        final Request request = put(resolveUrl("/v2/flipagrams/" + melribexId + "/privacy")).addParam("status", status);
        final Response response = send(request);
        // checkSuccessful returns the response it checked, so parsing happens only after the
        // status check passes.
        final JsonNode body = parseData(checkSuccessful(response));

        // JsonNode.get returns null when the data has no melribex key.
        final JsonNode melribex = body.get("melribex");
        // Dispatched only after both the status check and parsing succeed.
        dispatchCallback(100, Json.fromNode(Melribex.class, melribex));
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UpdateMelribexStatus";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onStatusUpdated(Melribex melribex) {}
    }
}
