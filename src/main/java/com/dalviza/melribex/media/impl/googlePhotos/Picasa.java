/*
 * Opens an authenticated JSON feed on the Picasa Web Albums data API and returns a streaming
 * Jackson parser over the response body; the caller owns the parser and must close it.
 */
package com.dalviza.melribex.media.impl.googlePhotos;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Picasa {
    /**
     * The single scope whose URI the sign-in listener passes along with token errors.
     */
    public static final Scope[] scopes = new Scope[]{new Scope("http://picasaweb.google.com/data")};
    private final String token;

    public Picasa(String token) {
        this.token = token;
    }

    public final JsonParser openFeed(String feedPath) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://picasaweb.google.com/data/feed/api" + feedPath).openConnection();
            conn.setRequestProperty("GData-Version", "2");
            conn.setRequestProperty("Authorization", "Bearer " + this.token);
            // getInputStream sends the request and throws IOException on a connection failure or
            // an HTTP error status, so those cases return null, which both cursors turn into an
            // empty result.
            return new JsonFactory().createParser(conn.getInputStream());
        } catch (MalformedURLException e) {
            // A malformed feed path is raised as an unchecked IllegalArgumentException rather than
            // returned as null.
            throw new IllegalArgumentException(e);
        } catch (IOException e2) {
            return null;
        }
    }
}
