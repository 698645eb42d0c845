/*
 * Ends the session on the server with a POST to the logout path. The parsed body goes to
 * checkSuccess, and callback 100 is dispatched with no arguments afterwards.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

/**
 * Send a Log out request for a user
 *
 */
public class UserLogoutCommand extends AbstractPlatformHttpCommand<UserLogoutCommand,
                                                                   UserLogoutCommand.Callbacks> {

    {
        // Every instance starts with the no-op Callbacks, which a caller may replace.
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        final Request request = post(resolveUrl("/v2/users/logout"));
        final Response response = send(request);
        // Success is judged from the parsed body, not by checkSuccessful on the status.
        checkSuccess(parseBody(response));
        // Reached only when checkSuccess returns normally.
        dispatchCallback(100);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UserLogout";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onLoggedOut() { }
    }
}
