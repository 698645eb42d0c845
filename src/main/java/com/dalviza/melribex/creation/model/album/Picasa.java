/*
 * Opens an authenticated Picasa Web Albums feed and returns a Jackson streaming parser over the
 * response body.
 */
package com.dalviza.melribex.creation.model.album;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Picasa {
    public static final Scope[] scopes = {new Scope("http://picasaweb.google.com/data")};

    private final String accessToken;

    public Picasa(final String accessToken) {
        this.accessToken = accessToken;
    }

    public final JsonParser openFeed(final String feedPath) {
        JsonParser jsonParser = null;
        try {
            final URL url = new URL("https://picasaweb.google.com/data/feed/api" + feedPath);

            HttpURLConnection connect = (HttpURLConnection) url.openConnection();

            // Asks for feed protocol version 2 and sends the access token as a bearer token.
            connect.setRequestProperty("GData-Version", "2");
            connect.setRequestProperty("Authorization", "Bearer " + accessToken);

            jsonParser = new JsonFactory().createParser(connect.getInputStream());
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        catch (IOException e) {
            // on I/O failure, null is returned
        }
        return jsonParser;
    }
}
