/*
 * Stops following a channel with a DELETE on the current user's following path. After the status
 * check passes, it echoes the channel id through callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;

import java.io.IOException;

public class UnFollowChannelCommand extends
        AbstractPlatformHttpCommand<UnFollowChannelCommand, UnFollowChannelCommand.Callbacks> {

    // Params
    public long channelId;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        final Request request = delete(resolveUrl("/v2/channels/users/self/following/" + channelId));
        checkSuccessful(send(request));
        // Reached only when checkSuccessful returns normally; the id passed back is the param, not
        // a value from the response.
        dispatchCallback(100, channelId);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UnFollowChannel";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onChannelUnfollowed(long channelId) {
        }
    }
}
