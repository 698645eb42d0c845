/*
 * Reports one comment on a melribex with a PUT to its report path. Success depends only on
 * checkSuccessful on the response, and no callback code is dispatched.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

public class ReportCommentCommand extends AbstractPlatformHttpCommand<ReportCommentCommand, ReportCommentCommand.Callbacks> {
    {
        callbacks = new Callbacks();
    }

    // Params
    private String melribexId;
    private String commentId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // Both ids are joined into the path by string concatenation; a null id becomes the text
        // "null".
        final Request request = put(resolveUrl("/v2/flipagrams/" + melribexId + "/comments/" + commentId + "/report"));
        Response response = send(request);
        checkSuccessful(response);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "ReportComment";
        }

    }
}
