/*
 * Fetches an artist's trending tracks with one GET and hands the converted list to onResult under
 * code 100. Unlike the paged feeds, this response carries no cursor, so the result is a single
 * list.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

public class GetArtistTopTracksFeedCommand
        extends AbstractPlatformHttpCommand<GetArtistTopTracksFeedCommand, GetArtistTopTracksFeedCommand.Callbacks> {
    public String artistId;
    /**
     * Sent as "days" only when non-null, alongside "limit".
     */
    private Integer days;
    public Integer limit;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Track> trackList) { }
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // Parameters left null stay off the query, so the server applies its own defaults for the
        // time window and page size.
        JsonNode root = parseData(checkSuccessful(send(
                get(resolveUrl("/v2/music/artists/" + this.artistId + "/tracks/trending"))
                        .addParamIfNotNull("days", days)
                        .addParamIfNotNull("limit", limit)
        )));

        // The "tracks" array under the response root is converted straight into a List of Track.
        dispatchCallback(100,
                Json.convertList(Track.class, root.get("tracks")));
    }
}
