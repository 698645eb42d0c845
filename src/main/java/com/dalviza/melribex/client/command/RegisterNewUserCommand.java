/*
 * Creates an account by POSTing the profile fields and any stored social tokens as JSON. A token
 * the server rejects is dropped and the POST is sent again. On success the command logs the new
 * user in locally, records analytics events and reports through callback codes. Email and
 * screen-name conflicts end the command early with their own codes. When avatarUri names an
 * existing local file, the image is uploaded with UploadToS3Command and its upload id is attached
 * to the account by a second request, whose failures go to notifyError instead of being thrown.
 */
package com.dalviza.melribex.client.command;

import android.net.Uri;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.UploadCredentials;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.metrics.events.user.UserRegistrationsEvent;
import com.dalviza.melribex.tracking.BasicInfoCompleted;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registers a new user with the API and uploads the avatar, if one is given.
 *
 */
public class RegisterNewUserCommand extends AbstractPlatformHttpCommand<RegisterNewUserCommand,
                                                                        RegisterNewUserCommand.Callbacks> {
    {
        // Every instance starts with the no-op Callbacks; a caller may replace it with a subclass
        // that overrides only the codes it needs.
        callbacks = new Callbacks();
    }
    // Params
    public String name;
    public String email;
    public String phoneNumber;
    public String username;
    public String password;
    public String avatarUri;
    private String bio;
    private String websiteUrl;
    private String gender;

    /**
     * Registration always runs first and the avatar step second, on the same HttpClient; the two
     * conflict returns skip the avatar step entirely.
     */
    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        // putField leaves out null params, so a social token missing from Prefs never becomes a
        // key; the retry loop below works by removing keys from this same body object.
        final ObjectNode body = Json.newObjectNode();
        putField(body, "name", name);
        putField(body, "email", email);
        putField(body, "username", username);
        putField(body, "password", password);
        putField(body, "bio", bio);
        putField(body, "phoneNumber", phoneNumber);
        putField(body, "websiteUrl", websiteUrl);
        putField(body, "gender", gender);
        putField(body, "avatarUri", avatarUri);
        putField(body, "fbAccessToken", Prefs.getFbAccessToken());
        putField(body, "gpAccessToken", Prefs.getGpAccessToken());
        putField(body, "igAccessToken", Prefs.getIgAccessToken());
        putField(body, "twAccessToken", Prefs.getTwitterAccessToken());
        putField(body, "twTokenSecret", Prefs.getTwitterAccessTokenSecret());

        // A rejected social token is dropped from the body and the request is sent again
        boolean needsRetry = true;
        // Each pass builds a fresh request from the current body. Example: with Facebook and
        // Twitter tokens stored, a FACEBOOK_USER_EXISTS reply removes fbAccessToken and the second
        // POST carries only the Twitter pair. The loop ends on success, on a conflict return, or
        // after checkSuccess for any other error code.
        while (needsRetry) {
            final Request request = post(resolveUrl("/v2/users")).setBody(Json.toJson(body));
            request.secure = true;
            request.contentType = "application/json";
            JsonNode response = parseBody(send(request));
            if (isSuccess(response)) {
                // The token and the user both come from the data object; a success response
                // without data would make get return null and throw a NullPointerException here.
                final String accessToken = response.get("data").get("accessToken").asText();
                final User newUser = Json.fromNode(User.class, response.get("data").get("user"));

                Tracking.getMixpanelApi().alias(newUser.getId(),null);
                Tracking.getMixpanelApi().identify(newUser.getId());

                BasicInfoCompleted.trackCompleted();
                final UserRegistrationsEvent event = new UserRegistrationsEvent();
                event.userId = newUser.getId();
                event.send();

                // Local login happens before callback 100, so onUserCreated runs after
                // AuthApi.logIn has returned.
                AuthApi.logIn(MelribexApplication.getInstance(), newUser, accessToken, false);
                dispatchCallback(100, newUser, accessToken);

                needsRetry = false;
            }
            else {
                // The code is read by dotted path from the error object; each social-token code
                // removes only that provider's keys and lets the loop send again.
                final String code = Json.getText(response, "error.code");
                if ("FACEBOOK_USER_EXISTS".equals(code) || "INVALID_FACEBOOK_ACCESS_TOKEN".equals(code)) {
                    body.remove("fbAccessToken");
                }
                else if ("INVALID_TWITTER_ACCESS_TOKEN".equals(code) || "TWITTER_USER_EXISTS".equals(code)) {
                    // The Twitter token and its secret are removed together, so neither is sent
                    // without the other.
                    body.remove("twAccessToken");
                    body.remove("twTokenSecret");
                }
                else if ("INVALID_INSTAGRAM_ACCESS_TOKEN".equals(code) || "INSTAGRAM_USER_EXISTS".equals(code)) {
                    body.remove("igAccessToken");
                }
                else if ("INVALID_GOOGLE_PLUS_ACCESS_TOKEN".equals(code) || "GOOGLE_PLUS_USER_EXISTS".equals(code)) {
                    body.remove("gpAccessToken");
                }
                else if ("EMAIL_NAME_EXISTS".equals(code)) {
                    // Callback 200 receives the email param that was sent, not text from the
                    // server.
                    dispatchCallback(200, email);
                    return;
                }
                else if ("SCREEN_NAME_EXISTS".equals(code)) {
                    // Callback 300 receives the server's error.message, not the username param.
                    dispatchCallback(300, Json.getText(response, "error.message"));
                    return;
                }
                else {
                    // Any other code is handed to checkSuccess with the failed response; if that
                    // returns, the loop ends and the avatar step is still reached.
                    checkSuccess(response);
                    needsRetry = false;
                }
            }
        }

        // The avatar is uploaded only when avatarUri is set, is a file URI and points at an
        // existing file; otherwise the step is skipped with no callback.
        if (avatarUri != null) {
            final Uri photo = Uri.parse(avatarUri);
            if (IO.isFileUri(photo)) {
                final File photoFile = IO.toFile(photo);
                if (IO.fileExists(photoFile)) {
                    // The anonymous callback can't assign a local variable, so the upload id comes
                    // out through this holder; it is read right after execute returns and stays
                    // null if onCredentials never ran.
                    final AtomicReference<String> uploadReference = new AtomicReference<>();
                    final UploadToS3Command uploadCmd = new UploadToS3Command("image/jpeg", photoFile).self();
                    uploadCmd.callbacks = new UploadToS3Command.Callbacks() {
                        @Override
                        public void onUploadProgress(long current, long total) {
                            // Upload progress reaches this command's callbacks as code 400, with
                            // current and total unchanged.
                            RegisterNewUserCommand.this.dispatchCallback(400, current, total);
                        }

                        @Override
                        public void onCredentials(UploadCredentials credentials) {
                            uploadReference.set(credentials.uploadId);
                        }
                    };
                    uploadCmd.execute(http);
                    // After upload, update user's avatar
                    final String uploadId = uploadReference.get();
                    // Sets the inherited accessToken from Prefs; this runs after AuthApi.logIn and
                    // before the avatar PUT is sent.
                    accessToken = Prefs.getFgAccessToken();
                    final Request avatarRequest = put(resolveUrl("/v2/users/self/avatar"));
                    avatarRequest.secure = true;
                    final JsonNode response = parseBody(send(avatarRequest.addParamIfNotNull("uploadId", uploadId)));
                    // Any failure here, including a ClassCastException when data.user is not an
                    // object, goes to notifyError, so it does not propagate out of the command
                    // after callback 100 has already been dispatched.
                    try {
                        if (isSuccess(response)) {
                            final ObjectNode user = ObjectNode.class.cast(response.get("data").get("user"));
                            dispatchCallback(600, user);
                        }
                        else {
                            checkSuccess(response);
                        }
                    }
                    catch (Throwable t) {
                        notifyError(t);
                    }
                }
            }
        }
    }

    /**
     * Puts the value under name; a null value leaves the field out of the body.
     */
    private static void putField(ObjectNode node, String name, String value) {
        if (value != null) {
            node.put(name, value);
        }
    }

    /**
     * The codes here match the ones passed to dispatchCallback above, with arguments in the order
     * each method takes them; for example, 100 gets the User and then the access token.
     */
    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "RegisterNewUser";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onUserCreated(User newUser, String accessToken) {
        }

        @ReflectionCallbacks.Callback(code = 200)
        public void onUserEmailAlreadyExists(String email) {
        }

        @ReflectionCallbacks.Callback(code = 300)
        public void onUserNameAlreadyExists(String name) {
        }

        @ReflectionCallbacks.Callback(code = 400)
        public void onAvatarUploadProgress(long current, long total) {
        }

        @ReflectionCallbacks.Callback(code = 500)
        public void onAvatarUploaded() {
        }

        @ReflectionCallbacks.Callback(code = 600)
        public void onAvatarCreated(ObjectNode user) {
        }
    }
}
