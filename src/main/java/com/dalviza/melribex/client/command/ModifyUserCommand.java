/*
 * Applies the user's profile edits by sending several requests one after another, each reporting
 * through its own callback code. The name, bio, phone number, website and gender are always sent
 * together in one JSON PUT. The email, username and privacy status are each sent in a separate
 * PUT, but only when set and different from AuthApi's current user. Last, updateAvatar deletes or
 * uploads the avatar. Failed responses are passed to checkSuccess; if that throws, the updates
 * after it are not attempted.
 */
package com.dalviza.melribex.client.command;

import android.os.Looper;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.UploadCredentials;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.metrics.events.user.UserPrivacySettingEvent;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class ModifyUserCommand extends AbstractPlatformHttpCommand<ModifyUserCommand, ModifyUserCommand.Callbacks> {
    /**
     * New values requested by the caller. The base profile fields name, bio, phoneNumber,
     * websiteUrl and gender are sent on every execution.
     */
    public String name;
    public String bio;
    /**
     * Used only when removeAvatar is false and the file exists, is readable and is not empty.
     */
    public File avatarFile;
    /**
     * When true, the avatar is deleted and avatarFile is ignored.
     */
    public boolean removeAvatar;
    public String phoneNumber;
    public String websiteUrl;
    public String gender;
    public String email;
    public String username;
    /**
     * Privacy status. Null, the constructor's default, skips the privacy request.
     */
    public String status;

    /**
     * Starts with no status change and no avatar removal, and installs no-op Callbacks.
     */
    public ModifyUserCommand() {
        this.status = null;
        this.removeAvatar = false;
        this.callbacks = new Callbacks();
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onUpdateProfile(User user) { }

        @ReflectionCallbacks.Callback(code = 150)
        public void onUpdateProfileStatus(User user) { }

        @ReflectionCallbacks.Callback(code = 110)
        public void onUpdateEmail(User user) { }

        @ReflectionCallbacks.Callback(code = 120)
        public void onUpdateUsername(User user) { }

        /**
         * Progress of the avatar upload, passed on unchanged from the upload command's
         * onUploadProgress as the uploaded and total amounts.
         */
        @ReflectionCallbacks.Callback(code = 300)
        public void onAvatarUploadProgress(long progress, long max) { }

        @ReflectionCallbacks.Callback(code = 500)
        public void onUpdateAvatar(User user) { }

        @ReflectionCallbacks.Callback(code = 600)
        public void onNoUpdates() { }

        /**
         * The username request failed with the error code SCREEN_NAME_EXISTS.
         */
        @ReflectionCallbacks.Callback(code = 130)
        public void onUsernameTaken() { }

        /**
         * The email request returned HTTP 400.
         */
        @ReflectionCallbacks.Callback(code = 140)
        public void onInvalidEmail() { }
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // ObjectNode.put stores a Java null as a JSON null, so base fields left null are sent as
        // explicit nulls rather than being left out.
        ObjectNode data = Json.getMapper().createObjectNode();
        data.put("name", this.name);
        data.put("bio", this.bio);
        data.put("phoneNumber", this.phoneNumber);
        data.put("websiteUrl", this.websiteUrl);
        data.put("gender", this.gender);

        // The serialized JSON is the body, and the next two lines tell the request to send it as
        // JSON.
        Request req = put(resolveUrl("/v2/users/self"))
                .setBody(Json.toJson(data));
        req.paramsInBody = true;
        req.contentType = "application/json";

        Response resp = send(req);
        // Each step uses parseBody rather than checkSuccessful, so a failed response is still
        // parsed and its body can be inspected with isSuccess.
        JsonNode responseBody = parseBody(resp);
        int updateCount = 0;

        if (isSuccess(responseBody)) {
            // The updated user is nested at data.user.
            JsonNode userNode = responseBody.get("data").get("user");
            User updatedUser = Json.fromNode(User.class, userNode);

            dispatchCallback(100, updatedUser);
        } else {
            checkSuccess(responseBody);
        }
        // The base profile request is counted whatever its outcome.
        updateCount += 1;

        // An email equal to the current one sends nothing. For example, when the email is
        // unchanged, this block is skipped and updateCount stays unchanged.
        if (this.email != null && !this.email.equals(AuthApi.getCurrentUser().getEmail())) {
            Request req_email = put(resolveUrl("/v2/users/self/email"));
            req_email.paramsInBody = true;
            Response response = send(req_email.addParam("email", this.email));

            responseBody = parseBody(response);

            if (isSuccess(responseBody)) {
                JsonNode userNode = responseBody.get("data").get("user");
                User updatedUser = Json.fromNode(User.class, userNode);

                dispatchCallback(110, updatedUser);
            } else {
                // Any 400 status here is taken as an invalid email and reported under code 140
                // instead of going to checkSuccess.
                if (response.getStatusCode() == 400) {
                    dispatchCallback(140);
                } else {
                    checkSuccess(responseBody);
                }
            }
            updateCount += 1;
        }

        // Works like the email step: a username equal to the current one is not sent.
        if (this.username != null && !this.username.equals(AuthApi.getCurrentUser().getUsername())) {
            Request usernameRequest = put(resolveUrl("/v2/users/self/username"));
            usernameRequest.paramsInBody = true;
            Response response = send(usernameRequest.addParam("username", this.username));

            responseBody = parseBody(response);

            if (isSuccess(responseBody)) {
                JsonNode userNode = responseBody.get("data").get("user");
                User updatedUser = Json.fromNode(User.class, userNode);

                dispatchCallback(120, updatedUser);
            } else {
                // Only the SCREEN_NAME_EXISTS error code maps to code 130. Any other failure body
                // goes to checkSuccess.
                boolean hasErrorExists = responseBody.hasNonNull("error")
                        && "SCREEN_NAME_EXISTS".equals(responseBody.get("error").get("code").textValue());

                if (hasErrorExists) {
                    dispatchCallback(130);
                } else {
                    checkSuccess(responseBody);
                }
            }
            updateCount += 1;
        }

        // Sent only when the requested status differs from the current user's status.
        if (this.status != null && !this.status.equals(AuthApi.getCurrentUser().getStatus())) {
            Request privacyRequest = put(resolveUrl("/v2/users/self/privacy"))
                    .addParam("status", (Object) this.status);
            privacyRequest.paramsInBody = true;
            privacyRequest.contentType = "application/json";

            responseBody = parseBody(send(privacyRequest));

            if (isSuccess(responseBody)) {
                JsonNode userNode = responseBody.get("data").get("user");
                User updatedUser = Json.fromNode(User.class, userNode);

                // The metrics event records the user id and the status as returned by the server,
                // and it is sent before the 150 callback.
                UserPrivacySettingEvent event = new UserPrivacySettingEvent();

                String targetUserId = updatedUser.getId();
                event.params.put("TargetUserId", targetUserId);

                String privacyState = updatedUser.getStatus();
                event.params.put("Privacy State", privacyState);

                event.send();

                dispatchCallback(150, updatedUser);
            } else {
                checkSuccess(responseBody);
            }
            updateCount += 1;
        }

        // Adds 1 when updateAvatar sent an avatar request, otherwise 0.
        updateCount += updateAvatar(httpClient);

        // This compares the counter with zero. Counting starts with the base profile step, which
        // is counted on every run.
        if (updateCount == 0) {
            dispatchCallback(600);
        }
    }

    /**
     * Returns 1 when an avatar delete or upload was carried out and 0 when neither applied.
     * removeAvatar takes precedence over avatarFile.
     */
    private int updateAvatar(HttpClient httpClient) throws HttpException, IOException {
        int avatarUpdated = 0;

        if (this.removeAvatar) {
            // Remove the avatar
            Request req = delete(resolveUrl("/v2/users/self/avatar"));
            Response response = send(req);
            JsonNode responseBody = parseBody(response);

            // Anything thrown in here goes to notifyError instead of leaving executeCommand; errors from
            // send and parseBody above are not caught.
            try {
                // A successful delete returns the updated user at data.user, which is reported
                // under code 500.
                if (isSuccess(responseBody)) {
                    JsonNode userNode = responseBody.get("data").get("user");
                    User updatedUser = Json.fromNode(User.class, userNode);
                    dispatchCallback(500, updatedUser);
                } else {
                    checkSuccess(responseBody);
                }
            } catch (final Throwable throwable) {
                notifyError(throwable);
            }
            // Counted once the request has been sent, even if the response was a failure.
            avatarUpdated = 1;
        } else if (this.avatarFile != null && this.avatarFile.exists() && this.avatarFile.canRead() && this.avatarFile.length() != 0) {
            // Upload the avatar
            final AtomicReference<String> uploadIdRef = new AtomicReference<String>();
            // The file is uploaded with the content type image/jpeg, whatever its actual format.
            UploadToS3Command uploadCmd = new UploadToS3Command("image/jpeg", this.avatarFile);
            // initHandler needs a Looper on this thread, so one is prepared when the current
            // thread has none, such as a plain worker thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            uploadCmd.initHandler(Looper.myLooper());
            // These callbacks forward upload progress as code 300 and capture the upload id from
            // onCredentials for the PUT that follows.
            uploadCmd.callbacks = new UploadToS3Command.Callbacks() {
                @Override
                public void onUploadProgress(long uploaded, long total) {
                    ModifyUserCommand.this.dispatchCallback(300, uploaded, total);
                }

                @Override
                public void onCredentials(final UploadCredentials credentials) {
                    uploadIdRef.set(credentials.uploadId);
                }
            };
            // The PUT below reads uploadIdRef right after execute returns, so it depends on
            // onCredentials having run by then.
            uploadCmd.execute(httpClient);
            Request req = put(resolveUrl("/v2/users/self/avatar"));
            req.paramsInBody = true;
            // Links the uploaded file to the profile by its uploadId.
            Response response = send(req.addParam("uploadId", uploadIdRef.get()));
            JsonNode responseBody = parseBody(response);

            try {
                if (isSuccess(responseBody)) {
                    JsonNode userNode = responseBody.get("data").get("user");
                    User updatedUser = Json.fromNode(User.class, userNode);
                    dispatchCallback(500, updatedUser);
                } else {
                    checkSuccess(responseBody);
                }
            } catch (final Throwable throwable) {
                notifyError(throwable);
            }
            // As with deletion, the upload is counted whether or not the PUT succeeded.
            avatarUpdated = 1;
        }

        return avatarUpdated;
    }
}
