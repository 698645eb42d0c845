/*
 * Asks the server to start a password reset for a login by POSTing it to the forgot-password path
 * under "self". No callback is dispatched.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;

import java.io.IOException;

public class PasswordResetCommand extends AbstractPlatformHttpCommand<PasswordResetCommand, PasswordResetCommand.Callbacks> {
    public PasswordResetCommand() {
        this.callbacks = new Callbacks();
    }
    public String login;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The login goes as the "login" parameter through addParam, not the IfNotNull form that
        // the list commands use.
        final Request request = this.post(this.resolveUrl("/v2/users/self/forgot-password"))
                .addParam("login", (Object) this.login);
        // Success shows only as a normal return, and the response body is not read.
        checkSuccessful(this.send(request));
    }

    public static class Callbacks extends PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "PasswordReset";
        }
    }
}
