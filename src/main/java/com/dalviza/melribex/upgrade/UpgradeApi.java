/*
 * Fetches the upgrade popup setting with one blocking HTTP GET and maps the response's data object
 * onto an UpgradeSetting, or returns null when that object is absent.
 */
package com.dalviza.melribex.upgrade;

import android.support.annotation.Nullable;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeApi {

    @Nullable
    public static UpgradeSetting fetchUpgradeSetting() throws Exception {
        Request.Builder builder = new Request.Builder()
                .get()
                .url("https://api.backend.example/app/settings/popup_settings/?aid=APP_ID&device_platform=android");
        OkHttpClient client = RetrofitApiBuilder.getHttpClient();
        // execute() blocks until the response arrives, so callers should not run this on the main
        // thread.
        Response response = client.newCall(builder.build()).execute();
        // json stays null when the status is not successful or the body is missing.
        String json = null;
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                json = body.string();
            }
        }
        // Closed after the body has been read into a string, which releases the connection.
        response.close();
        JsonNode node = Json.parseTree(json);
        // A missing data field yields null, which onSettingLoaded treats as nothing to store.
        if (node.has("data")) {
            JsonNode data = node.get("data");
            return Json.fromNode(UpgradeSetting.class, data);
        }
        return null;
    }
}
