/*
 * Deletes one melribex with an HTTP DELETE on its path and reports the id through
 * Callbacks.onFlipgramDeleted once the response passes checkSuccessful. The id is fixed by the
 * constructor, which also installs the Callbacks instance that dispatch goes through.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

/**
 * Deletes a melribex, then reports the deleted id through callback 100.
 */
public class DeleteMelribexCommand extends AbstractPlatformHttpCommand<DeleteMelribexCommand, DeleteMelribexCommand.Callbacks> {
    private String melribexId;

    public DeleteMelribexCommand(String melribexId) {
        this.melribexId = melribexId;
        this.callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        Request r = delete(resolveUrl(String.format("/v2/flipagrams/%s", melribexId)));
        Response resp = send(r);
        checkSuccessful(resp);

        // The id passed back is the one given to the constructor, not one read from the response.
        // It is dispatched only after checkSuccessful returns.
        dispatchCallback(100, melribexId);
    }

    public static class Callbacks extends PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "DeleteMelribex";
        }

        /**
         * Code 100 matches the dispatchCallback call in executeCommand, and its single String
         * parameter receives melribexId.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onFlipgramDeleted(String melribexId) {}
    }

}
