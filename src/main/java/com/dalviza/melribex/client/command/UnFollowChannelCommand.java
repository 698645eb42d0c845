package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;

import java.io.IOException;

/**
 * Stops following a channel and reports which channel through callback 100.
 */
public class UnFollowChannelCommand extends
        AbstractPlatformHttpCommand<UnFollowChannelCommand, UnFollowChannelCommand.Callbacks> {

    // Params
    private long channelId;

    @Override
    protected final void doExecute(HttpClient http) throws HttpException, IOException {
        // channelId is a primitive long, so the path always holds a number. An unset id is sent as
        // 0.
        final Request request = delete(newRequest("/v2/channels/users/self/following/" + channelId));
        checkStatus(send(request));
        // The id is echoed back so a handler can update that channel without keeping its own copy.
        dispatch(100, channelId);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UnFollowChannel";
        }

        @ReflectionCallbacks.Callback(id = 100)
        public void onChannelUnfollowed(long channelId) {
        }
    }
}
