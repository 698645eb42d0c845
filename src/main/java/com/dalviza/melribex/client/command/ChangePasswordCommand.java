/*
 * Changes the signed-in user's password with a PUT carrying the old and new values; no result
 * callback is dispatched, so completing without an exception is the only sign of success.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;

import java.io.IOException;

public class ChangePasswordCommand extends AbstractPlatformHttpCommand<ChangePasswordCommand, ChangePasswordCommand.Callbacks> {
    /**
     * Both must be set before the command runs; they go out unchanged as request parameters.
     */
    public String oldPassword;
    public String newPassword;


    public ChangePasswordCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        final String url = resolveUrl("/v2/users/self/password");
        final Request request = put(url)
                .addParam("oldPassword", oldPassword)
                .addParam("newPassword", newPassword);
        checkSuccessful(send(request));
    }

    public static class Callbacks extends PlatformCallbacks {
    }
}
