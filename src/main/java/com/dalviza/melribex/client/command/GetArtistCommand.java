/*
 * Fetches one artist together with that artist's tracks in a single GET and reports the result
 * through the Callbacks codes. Code 100 carries the parsed artist and track list, and code 404
 * marks an artist that is not available. The caller sets artistId before executing, and
 * executeCommand builds the path from it.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

public class GetArtistCommand
        extends AbstractPlatformHttpCommand<GetArtistCommand, GetArtistCommand.Callbacks> {
    /**
     * Appended to the request path as it stands, with no encoding or validation.
     */
    public String artistId;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(Artist artist, List<Track> trackList) { }

        @ReflectionCallbacks.Callback(code = 404)
        public void onArtistNotAvailable() { }
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        Response resp = send(get(resolveUrl("/v2/music/artists/" + this.artistId)));
        // The 404 status is tested before checkSuccessful, so a missing artist gets its own
        // callback instead of passing through that check.
        if (resp.getStatusCode() == 404) {
            dispatchCallback(404);
        } else {
            // The payload holds the artist object and the tracks array side by side at its root.
            JsonNode root = parseData(checkSuccessful(resp));
            JsonNode artistNode = root.get("artist");
            JsonNode tracksNode = root.get("tracks");

            // The arguments follow the order that onResult declares: first the Artist, then the
            // List of Track.
            dispatchCallback(100,
                    Json.fromNode(Artist.class, artistNode),
                    Json.convertList(Track.class, tracksNode));
        }
    }
}
