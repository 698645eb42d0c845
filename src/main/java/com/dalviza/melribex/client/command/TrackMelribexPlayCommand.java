/*
 * Sends a single POST to the melribex's plays endpoint and passes the response to checkSuccessful,
 * which decides success. The platform is sent as p and the playback position as a.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

/**
 * Records one play of a melribex. Nothing is dispatched on success.
 */
public class TrackMelribexPlayCommand extends AbstractPlatformHttpCommand<TrackMelribexPlayCommand, TrackMelribexPlayCommand.Callbacks> {

    {
        callbacks = new Callbacks();
    }

    // Params
    public String melribexId;
    /**
     * Boxed Float with a default of 0f, so a caller that never sets it still sends 0 as the a
     * param.
     */
    public Float playPosition = 0f;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // The p param is always the literal "Android"; only the melribex id and position vary
        // between calls.
        final Request request = post(resolveUrl("/v2/flipagrams/" + melribexId + "/plays")).addParamIfNotNull("p", (Object) "Android").addParamIfNotNull("a", playPosition);
        Response response = send(request);
        checkSuccessful(response);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "TrackMelribexPlay";
        }
    }
}
