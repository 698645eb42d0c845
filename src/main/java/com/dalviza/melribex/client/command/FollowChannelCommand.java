/*
 * Follows a channel by POSTing the channel id as a request parameter to the signed-in user's
 * following list, then signals success through a callback with no arguments.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;

import java.io.IOException;

public class FollowChannelCommand extends AbstractPlatformHttpCommand<FollowChannelCommand, FollowChannelCommand.Callbacks> {
    public long channelId;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The id goes as the "channelId" parameter, not in the path. A channelId left unset keeps
        // its Java default and is sent as "0".
        Request req = post(resolveUrl(String.format("/v2/channels/users/self/following")))
                .addParam("channelId", String.valueOf(channelId));

        checkSuccessful(send(req));

        // Dispatched with no arguments, so it reaches onResult() only after checkSuccessful
        // returns.
        dispatchCallback(100);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(){}

        @Override
        protected final String getCommandName() {
            return "FollowChannel";
        }
    }
}
