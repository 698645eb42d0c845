/*
 * Sets a melribex's caption with a PUT that sends the caption as a param. The response's data
 * object is parsed after the status check passes. Its melribex node is converted with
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
 * Sets a melribex's caption and passes the server's updated melribex to callback 100.
 */
public class UpdateMelribexCaptionCommand extends
        AbstractPlatformHttpCommand<UpdateMelribexCaptionCommand, UpdateMelribexCaptionCommand.Callbacks> {

    // Params
    private String caption;
    /**
     * Concatenated into the path unchanged; a null id becomes the text "null".
     */
    private String melribexId;

    /** {@inheritDoc} */
    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // The caption goes as a request param, not in a JSON body.
        final Request request = put(resolveUrl("/v2/flipagrams/" + melribexId + "/caption")).addParam("caption", caption);
        final Response response = send(request);
        // checkSuccessful returns the response it checked, so parsing happens only after the
        // status check passes.
        final JsonNode body = parseData(checkSuccessful(response));

        // JsonNode.get returns null when the data has no melribex key.
        final JsonNode melribex = body.get("melribex");
        // Callers should take the caption from this melribex rather than from the param they sent.
        dispatchCallback(100, Json.fromNode(Melribex.class, melribex));
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UpdateMelribexCaption";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onCaptionUpdated(Melribex melribex) {}
    }
}
