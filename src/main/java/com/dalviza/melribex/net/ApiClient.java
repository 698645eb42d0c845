package com.dalviza.melribex.net;

import com.dalviza.melribex.http.HttpClient;

/**
 * Runs ApiRequests on the app's HttpClient, in the background.
 */
public final class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void execute(ApiRequest<?> request) {
        HttpClient.getInstance().executeAsync(request.createCommand());
    }
}
