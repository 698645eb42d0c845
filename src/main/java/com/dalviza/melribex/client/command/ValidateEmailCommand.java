/*
 * Asks the platform's availability endpoint about an email address. After checkSuccessful accepts
 * the response, it reports the server's melribex_email flag through callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class ValidateEmailCommand extends AbstractPlatformHttpCommand<ValidateEmailCommand, ValidateEmailCommand.Callbacks> {

    /**
     * When null, no email parameter is sent at all.
     */
    public String email;

    public ValidateEmailCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // Same endpoint as the username check; only the query parameter and the field read back
        // differ.
        Response response = send(get(resolveUrl("/v2/users/availability"))
                .addParamIfNotNull("email", email));
        response = checkSuccessful(response);

        JsonNode data = parseData(response);
        // The "melribex_email" field must be present; Jackson's asBoolean gives false for
        // non-boolean values.
        boolean isValid = data.get("melribex_email").asBoolean();
        dispatchCallback(100, isValid);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(Boolean doesExist) {
        }
    }

}
