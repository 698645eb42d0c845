/*
 * Declines a pending follow request by sending DELETE to the same follow-requests path that
 * FollowerAcceptCommand PUTs to. It then sends a UserFollowDeclinedEvent and returns the user from
 * data.user through ON_FOLLOW_REJECTED.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.metrics.events.user.UserFollowDeclinedEvent;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class FollowerRejectCommand extends AbstractPlatformHttpCommand<FollowerRejectCommand, FollowerRejectCommand.Callbacks> {
    /**
     * Concatenated straight into the URL path and also recorded as the event's followerId.
     */
    private String userId;
    private String source;

    public FollowerRejectCommand(String userId, String source) {
        this.userId = userId;
        this.source = source;
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        final String url = resolveUrl("/v2/users/self/relationships/follow-requests/" + userId);
        final Request request = delete(url);
        final Response response = checkSuccessful(send(request));

        UserFollowDeclinedEvent userFollowDeclinedEvent = new UserFollowDeclinedEvent();

        userFollowDeclinedEvent.screen = source;
        userFollowDeclinedEvent.followerId = userId;

        // Sent before the body is parsed, so the event is recorded even when data.user is missing
        // and the later conversion fails.
        userFollowDeclinedEvent.sendEvent();

        final JsonNode data = parseData(response);

        dispatchCallback(Callbacks.ON_FOLLOW_REJECTED, Json.fromNode(User.class, data.get("user")));
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int ON_FOLLOW_REJECTED = 100;

        @ReflectionCallbacks.Callback(code = ON_FOLLOW_REJECTED)
        public void onFollowRejected(User user) {
        }
    }
}
