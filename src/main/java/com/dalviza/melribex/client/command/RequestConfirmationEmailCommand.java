/*
 * Asks the server to send a confirmation email for the current user. Success is shown only by the
 * call returning without an exception, since no callback is dispatched.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;

import java.io.IOException;

public class RequestConfirmationEmailCommand extends AbstractPlatformHttpCommand<RequestConfirmationEmailCommand, RequestConfirmationEmailCommand.Callbacks> {

    public RequestConfirmationEmailCommand() {
        setCallbacks(new Callbacks());
    }

    @Override
    protected void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        checkSuccessful(send(post(resolveUrl("/v2/users/self/confirm-email"))));
    }

    /**
     * Supplies only the command name and declares no callback codes.
     */
    public static class Callbacks extends PlatformCallbacks {

        @Override
        protected String getCommandName() {
            return "RequestConfirmationEmail";
        }
    }
}
