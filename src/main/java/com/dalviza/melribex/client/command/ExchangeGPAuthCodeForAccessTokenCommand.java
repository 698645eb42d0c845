/*
 * Exchanges a GP auth code for an access token by POSTing it to "/v2/tpn/gp/access_token" with
 * send, checkSuccessful and parseData, then reading accessToken from the parsed data. The token is
 * handed to callbacks through dispatchCallback with code 100, which Callbacks routes to onResult.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class ExchangeGPAuthCodeForAccessTokenCommand extends AbstractPlatformHttpCommand<ExchangeGPAuthCodeForAccessTokenCommand, ExchangeGPAuthCodeForAccessTokenCommand.Callbacks> {

    /**
     * Set this before execution. When it is null, addParamIfNotNull leaves the gpAuthCode
     * parameter out of the request entirely.
     */
    public String gpAuthCode;

    public ExchangeGPAuthCodeForAccessTokenCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // The call chain runs inside out: resolveUrl, post, add the parameter, send, reject a
        // failed response, then parse the response data into a JSON tree.
        final JsonNode tree = parseData(checkSuccessful(send(post(resolveUrl("/v2/tpn/gp/access_token")).addParamIfNotNull("gpAuthCode",
                                                                                         (Object) this.gpAuthCode))));
        // The parsed data must hold an accessToken field, because Jackson's get returns null for
        // an absent field.
        final String accessToken = tree.get("accessToken").asText();

        dispatchCallback(100, accessToken);
    }

    public static class Callbacks extends PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            // The name these callbacks report for this command.
            return "ExchangeGPAuthCodeForAccessToken";
        }

        /**
         * Pairs with dispatchCallback(100, ...) in execute, so change both together.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(String accessToken) { }
    }
}
