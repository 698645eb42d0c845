/*
 * Fetches the platform parameters with one GET request and passes the parameters object to the
 * callback registered under code 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class GetParametersCommand extends AbstractPlatformHttpCommand<GetParametersCommand, GetParametersCommand.Callbacks> {

    @Override
    protected void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        JsonNode json = parseBody(send(get(resolveUrl("/v2/parameters"))));
        checkSuccess(json);
        // Code 100 reaches the onResult method tagged with that code in Callbacks. JsonNode.get
        // returns null for a missing field, so a body without data throws NullPointerException,
        // and a body without parameters passes null to onResult.
        dispatchCallback(100, json.get("data").get("parameters"));
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(JsonNode params) {
        }

        @Override
        protected String getCommandName() {
            return "GetParameters";
        }
    }
}
