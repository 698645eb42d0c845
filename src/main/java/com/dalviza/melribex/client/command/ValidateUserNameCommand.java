/*
 * Checks a username with the platform's availability endpoint. It reports either the server's
 * melribex_username flag through callback 100 or a field-level rejection reason through callback
 * 101. Unlike the email check, it parses the body before deciding on success, so the error payload
 * can be inspected. It falls back to checkSuccessful only when no reason is found.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class ValidateUserNameCommand extends AbstractPlatformHttpCommand<ValidateUserNameCommand, ValidateUserNameCommand.Callbacks> {

    public String username;

    public ValidateUserNameCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        Response response = send(get(resolveUrl("/v2/users/availability"))
                .addParamIfNotNull("username", username));

        JsonNode data = parseData(response);
        if (response.isSuccessful()) {
            boolean isValid = data.get("melribex_username").asBoolean();
            dispatchCallback(100, isValid);
        } else {
            // Only the first message listed under fieldErrors.username is passed on, through
            // callback 101.
            // Errors without such a message are reported like any other failed request.
            JsonNode usernameErrors = data == null ? null : data.path("fieldErrors").path("username");
            // path never returns null, so usernameErrors is null only when data is; has(0) holds
            // only if index 0 exists, e.g. {"fieldErrors":{"username":["taken"]}} sends "taken".
            if (usernameErrors != null && usernameErrors.has(0)) {
                String reason = usernameErrors.get(0).asText();
                dispatchCallback(101, reason);
            } else {
                checkSuccessful(response);
            }
        }

    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(boolean doesExist) {
        }

        @ReflectionCallbacks.Callback(code = 101)
        public void onInvalidUsername(String reason) {

        }
    }

}
