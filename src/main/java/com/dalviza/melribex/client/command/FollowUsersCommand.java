/*
 * Follows several users with one POST to the same endpoint as FollowUserCommand, calling addParam
 * once per id under userIds, and returns the users from data.users as a list through
 * ON_USERS_FOLLOWED.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class FollowUsersCommand extends AbstractPlatformHttpCommand<FollowUsersCommand, FollowUsersCommand.Callbacks> {
    /**
     * Must be non-null before execution, or the loop throws NullPointerException, which the base
     * class records and rethrows; an empty collection sends a POST with no userIds.
     */
    public Collection<String> userIds;


    public FollowUsersCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        final String url = resolveUrl("/v2/users/self/relationships/following");
        final Request request = post(url);
        for (String userId : userIds) {
            request.addParam("userIds", userId);
        }
        final Response response = checkSuccessful(send(request));

        final JsonNode data = parseData(response);

        final JsonNode usersNode = data.get("users");

        dispatchCallback(Callbacks.ON_USERS_FOLLOWED, Json.convertList(User.class, usersNode));
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int ON_USERS_FOLLOWED = 100;

        @ReflectionCallbacks.Callback(code = ON_USERS_FOLLOWED)
        public void onUsersFollowed(List<User> users) {
        }
    }
}
