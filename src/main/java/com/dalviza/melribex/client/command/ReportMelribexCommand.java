package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

/**
 * Reports a melribex. Success means the status check passes. Only the base callbacks exist.
 */
public class ReportMelribexCommand extends AbstractPlatformHttpCommand<ReportMelribexCommand, ReportMelribexCommand.Callbacks> {

    {
        callbacks = new Callbacks();
    }

    // Params
    public String melribexId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // melribexId is concatenated into the path unchanged. A null id becomes the text "null"
        // in the URL.
        final Request request = put(resolveUrl("/v2/flipagrams/" + melribexId + "/report"));
        Response response = send(request);
        checkSuccessful(response);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "ReportMelribex";
        }
    }
}
