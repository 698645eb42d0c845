/*
 * Fetches the Android app versions the platform publishes and reports them as three Version values
 * through the ON_RESULT callback.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Version;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class AppVersionsCommand extends AbstractPlatformHttpCommand<AppVersionsCommand, AppVersionsCommand.Callbacks> {
    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The path does not start with "http", so resolveUrl prefixes the stored platform base
        // URL.
        final String url = resolveUrl("/v2/devices/app-versions");
        final Request request = get(url);
        final Response response = checkSuccessful(send(request));
        final JsonNode data = parseData(response);

        // Expects data.android with all three version fields. A missing node or field fails with
        // NullPointerException, which the base doExecute records as unexpected and rethrows.
        JsonNode android = data.get("android");

        dispatchCallback(Callbacks.ON_RESULT,
                 new Version(android.get("currentVersion").asText()),
                 new Version(android.get("upgradeRecommendedVersion").asText()),
                 new Version(android.get("upgradeRequiredVersion").asText()));
    }

    public static class Callbacks extends PlatformCallbacks {
        /**
         * Code that dispatchCallback uses to find onResult through its Callback annotation.
         */
        public static final int ON_RESULT = 100;

        @ReflectionCallbacks.Callback(code = ON_RESULT)
        public void onResult(Version currentVersion, Version upgradeRecommendedVersion, Version upgradeRequiredVersion) {
        }
    }
}
