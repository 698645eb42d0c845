/*
 * Removes a user from the current user's blocked list with a DELETE. The user id is concatenated
 * into the path, and success is decided only by checkSuccessful.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;

import java.io.IOException;

public class UnBlockUserCommand extends AbstractPlatformHttpCommand<UnBlockUserCommand,
                                                                    UnBlockUserCommand.Callbacks> {
    {
        callbacks = new Callbacks();
    }

    // Params
    public String userId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // The request is built, sent and status-checked in one expression; no callback code is
        // dispatched on success.
        checkSuccessful(send(delete(resolveUrl("/v2/users/self/relationships/blocked/" + userId))));
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UnBlockUser";
        }
    }
}
