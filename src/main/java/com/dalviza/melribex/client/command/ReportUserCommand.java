/*
 * Reports a user with a PUT to that user's report path. Success is decided by checkSuccessful, and
 * no callback code is dispatched.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

public class ReportUserCommand extends AbstractPlatformHttpCommand<ReportUserCommand, ReportUserCommand.Callbacks> {

    {
        callbacks = new Callbacks();
    }

    // Params
    public String userId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // The same userId goes into the path and is also sent as the userId request param; a null
        // id appears as "null" in the path.
        final Request request = put(resolveUrl("/v2/users/" + userId + "/report")).addParam("userId", userId);
        Response response = send(request);
        checkSuccessful(response);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "ReportUser";
        }
    }
}
