/*
 * Authenticates with any mix of login, password and social tokens by a secure JSON POST. An HTTP
 * 400 whose error code marks a rejected Facebook token is raised as FbTokenException, so callers
 * can tell it apart. Any other failure goes through checkSuccess. On success the user and access
 * token are read from data and the user id is identified for analytics. Both are then dispatched
 * as callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Tracking;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public class UserLoginCommand extends
        AbstractPlatformHttpCommand<UserLoginCommand, UserLoginCommand.Callbacks> {

    {
        // Every instance starts with the no-op Callbacks, which a caller may replace.
        callbacks = new UserLoginCommand.Callbacks();
    }

    // Params
    public String login;
    public String password;
    public String fbAccessToken;
    private String igAccessToken;
    private String twAccessToken;
    private String twTokenSecret;
    public String gpAccessToken;

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        final ObjectNode body = Json.newObjectNode();
        // Only non-null credentials become keys, so a password login sends login and password, and
        // a social login can send just one token.
        if (login != null) { body.put("login", login); }
        if (password != null) { body.put("password", password); }
        if (fbAccessToken != null) { body.put("fbAccessToken", fbAccessToken); }
        if (igAccessToken != null) { body.put("igAccessToken", igAccessToken); }
        if (twAccessToken != null) { body.put("twAccessToken", twAccessToken); }
        if (twTokenSecret != null) { body.put("twTokenSecret", twTokenSecret); }
        if (gpAccessToken != null) { body.put("gpAccessToken", gpAccessToken); }

        final Request request = post(resolveUrl("/v2/users/authenticate")).setBody(Json.toJson(body));
        request.secure = true;
        request.contentType = "application/json";

        final Response response = send(request);
        final JsonNode data = parseBody(response);
        // Only a 400 gets special handling; other failure statuses go straight to checkSuccess.
        if (response.getStatusCode() == 400) {
            try {
                // A 400 body without error or error.code makes get return null, and the next call
                // throws the NullPointerException caught below.
                final String code = data.get("error").get("code").asText();
                if (code.equals("INVALID_FACEBOOK_ACCESS_TOKEN")) {
                    // Thrown from inside the try, but it is not a NullPointerException, so it
                    // leaves the command unchanged.
                    throw new FbTokenException();
                }
            }
            catch (NullPointerException e) {
                // Turns a malformed 400 body into an HttpException instead of a
                // NullPointerException.
                throw new HttpException("ApiResponse.success == false");
            }
        }

        // A 400 with any other code also ends up here.
        checkSuccess(data);

        final ObjectNode userData = (ObjectNode) data.get("data").get("user");
        final String accessToken = data.get("data").get("accessToken").asText();
        // convertValue maps the user node onto User without serializing it to text first.
        final User user = Json.getMapper().convertValue(userData, User.class);

        // Only identify is called here; no alias is created at login.
        Tracking.getMixpanelApi().identify(user.getId());

        // The User is passed first and then the access token, matching the parameters of
        // onLoggedIn.
        dispatchCallback(100, user, accessToken);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
            @Override
            protected final String getCommandName() {
                return "UserLogin";
            }

            @ReflectionCallbacks.Callback(code = 100)
            public void onLoggedIn(User loggedInUser, String accessToken) {}
    }

    /**
     * A distinct subclass, so callers can catch a rejected Facebook token separately from other
     * HttpExceptions.
     */
    public static class FbTokenException extends HttpException {
        public FbTokenException() {
            super("Invalid Facebook access token");
        }
    }
}
