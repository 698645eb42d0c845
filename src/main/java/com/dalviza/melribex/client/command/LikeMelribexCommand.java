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

public class LikeMelribexCommand extends AbstractPlatformHttpCommand<LikeMelribexCommand, LikeMelribexCommand.Callbacks> {
    public LikeMelribexCommand() {
        this.callbacks = new Callbacks();
    }

    public String melribexId;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The POST sends no body. The melribex id in the path is the only input.
        Request r = post(resolveUrl(String.format("/v2/flipagrams/%s/likes", melribexId)));
        Response s = checkSuccessful(send(r));
        // The melribex is read from the response's "melribex" key. Callers get the object as the
        // server returns it after the like, not one they passed in.
        JsonNode melribexNode = parseData(s).get("melribex");
        Melribex melribex = Json.fromNode(Melribex.class, melribexNode);
        // A response without "melribex" passes a null node on to Json.toObject.
        dispatchCallback(100, melribex);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(Melribex melribex) {}

        @Override
        protected final String getCommandName() {
            return "LikeMelribex";
        }
    }
}
