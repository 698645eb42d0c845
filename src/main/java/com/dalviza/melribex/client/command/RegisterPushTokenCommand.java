/*
 * Posts a push token to the device endpoint and, once checkSuccessful has accepted the response,
 * sends the same token back through onPushTokenRegistered under code 100. The token is fixed at
 * construction.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;

import java.io.IOException;

public class RegisterPushTokenCommand
        extends AbstractPlatformHttpCommand<RegisterPushTokenCommand, RegisterPushTokenCommand.Callbacks> {
    private String pushToken;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onPushTokenRegistered(String pushToken) { }
    }

    /**
     * Takes the token to register and installs no-op Callbacks.
     */
    public RegisterPushTokenCommand(String pushToken) {
        this.pushToken = pushToken;
        this.callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient)
            throws HttpException, IOException {
        Request req = post(resolveUrl("/v2/devices/push-token"))
            .addParam("pushToken", (Object) this.pushToken);
        // The response body is never parsed; only the success check matters here.
        checkSuccessful(send(req));

        // The callback returns the token that was sent, not any value from the response.
        dispatchCallback(100, this.pushToken);
    }
}
