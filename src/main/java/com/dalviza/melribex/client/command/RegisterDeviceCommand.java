/*
 * Sends the device id and device type to the devices endpoint without authentication, then parses
 * the reply. The returned token is saved in Prefs and then passed to DEVICE_REGISTERED listeners,
 * in that order.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;

import java.io.IOException;

/**
 * Registers this device and stores the access token from the response.
 */
public class RegisterDeviceCommand extends AbstractPlatformHttpCommand<RegisterDeviceCommand, RegisterDeviceCommand.Callbacks> {
    /**
     * Authentication is switched off because this request is the one that produces the access
     * token.
     */
    public RegisterDeviceCommand() {
        setAuthenticationRequired(false);
        setCallbacks(new Callbacks());
    }

    @Override
    protected void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // Either parameter is left out of the request when its value is null.
        Response registration =
            send(
                post(
                    resolveUrl("/v2/devices"))
                    .addParamIfNotNull("deviceToken", (Object) Prefs.getDeviceId())
                    .addParamIfNotNull("deviceType", (Object) Android.getDeviceType().name()));
        // The status is checked before parsing, so a failed registration throws and leaves the
        // stored token unchanged.
        checkSuccessful(registration);
        String accessToken = parseData(registration).get("accessToken").asText();
        // The token is saved before the callback fires, so a listener that reads Prefs already
        // sees the new value.
        Prefs.setFgAccessToken(accessToken);
        dispatchCallback(Callbacks.DEVICE_REGISTERED, accessToken);
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int DEVICE_REGISTERED = 100;

        @Override
        protected String getCommandName() {
            return "RegisterDevice";
        }

        @ReflectionCallbacks.Callback(code = DEVICE_REGISTERED)
        public void onDeviceRegistered(String accessToken) {}
    }
}
