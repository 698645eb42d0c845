/*
 * Keeps the signed-in user of a process-wide singleton in step with Prefs, the tracking
 * super-properties and sticky EventBus events. getInstance loads the stored user, and onLogin and
 * setCurrentUser record a user and token. refreshCurrentUser reloads the user from the server, and
 * logout clears everything and can tell the server. Login and logout each remove the other's
 * sticky event before posting their own, so a late subscriber sees only the latest state.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.AbstractPlatformHttpCommand;
import com.dalviza.melribex.client.command.GetUserCommand;
import com.dalviza.melribex.client.command.UserLogoutCommand;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.http.UnExpectedStatusCodeException;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.model.cloud.MinimallyPopulatedUser;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.navigation.DeepLinkManager$$Lambda$3;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.service.MelribexUploadService;
import com.dalviza.melribex.tracking.CustomDimension;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public class UserManager {

    /**
     * A letter first, then letters, digits, dots, underscores or hyphens: "a.b_c-1" passes, while
     * "1abc" and "_x" fail.
     */
    private static final Pattern usernamePattern = Pattern.compile("^[A-Za-z]+[A-Za-z0-9\\._\\-]*$");

    private static UserManager instance;
    public User currentUser;
    /**
     * Captured when the instance is created, so MelribexApplication must already exist by then.
     */
    public EventBus bus = MelribexApplication.getInstance().eventBus;
    private HttpClient httpClient;


    private UserManager() {}


    public static UserManager getInstance() {
        return getInstance(false);
    }

    /**
     * fresh=true replaces the singleton and reloads the user from Prefs, discarding in-memory
     * state; with no stored user, currentUser is null.
     */
    public static UserManager getInstance(boolean fresh) {
        if (instance == null || fresh) {
            instance = new UserManager();
            instance.httpClient = HttpClient.getInstance();
            // The signed-in user is kept in Prefs in the app's current model; this class works on
            // the legacy one.
            instance.currentUser = Optional.ofNullable(Prefs.getUser())
                    .map(UserManager::toLegacyUser)
                    .orElse(null);
        }
        return instance;
    }


    /**
     * Does nothing when logged out. The result is converted to the legacy model before
     * setCurrentUser stores it. An UnExpectedStatusCodeException logs out locally without calling
     * the logout endpoint, and other errors are ignored.
     */
    public final void refreshCurrentUser() {
        if (isLoggedIn()) {
            HttpClient client = HttpClient.getInstance();
            GetUserCommand command = new GetUserCommand("self");
            command.callbacks = new GetUserCommand.Callbacks() {
                @Override
                public final void handleError(Throwable e) {
                    if (UnExpectedStatusCodeException.class.isInstance(e)) {
                        UserManager.this.logout(false);
                    }
                }

                @Override
                public void onResult(com.dalviza.melribex.api.user.User user) {
                    setCurrentUser(toLegacyUser(user));
                }
            };
            client.execute((HttpCommand) command);
        }
    }

    /**
     * setCurrentUser runs whatever the flag says; the flag only decides whether the login-success
     * tracking events fire.
     */
    public final void onLogin(Context context, User user, String token, boolean setCurrentUser) {
        setCurrentUser(user);
        Prefs.setFgAccessToken(token);
        MelribexUploadService.uploadAll();
        if (setCurrentUser) {
            Tracking.trackGaEvent("Login", "LoginSuccess", null, null, CustomDimension.builder().put(Integer.valueOf(5), user.getId()).put(Integer.valueOf(6), "logged_in").build());
            Tracking.trackMpEventPairs("Login Success");
        }
        Prefs.markLoggedInBefore();

        // setCurrentUser has just posted a sticky LoggedInUserChangedEvent, so removing it here
        // means only subscribers registered right now saw it, and late ones get just
        // UserLoggedInEvent; any sticky MelribexCreatedEvent is dropped too.
        bus.removeStickyEvent(UserLoggedOutEvent.class);
        bus.removeStickyEvent(LoggedInUserChangedEvent.class);
        bus.removeStickyEvent(MelribexEvents.MelribexCreatedEvent.class);
        bus.postSticky(new UserLoggedInEvent(user));

        // Handle the callback, if needed.
        DeepLinkManager manager = DeepLinkManager.getInstance();
        // The pending action is removed as it is read, so it runs at most once; an empty value
        // skips the deep link.
        String callback = Prefs.removePendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name());

        if (!Strings.isEmpty(callback)) {
            Uri callbackUri = Uri.parse(callback);
            // If no handler matches the URI nothing runs, and the handler's result is discarded.
            Optional.ofNullable(manager.findHandler(callbackUri))
                    .map(DeepLinkManager$$Lambda$3.create(context, callbackUri))
                    .orElse(false);
        }
    }

    public final void onLogin(Context context, User user, String token) {
        onLogin(context, user, token, true);
    }

    public final void logout(boolean callEndpoint) {
        Tracking.setSuperProperty("Logged In User", "Logged Out");
        Tracking.setSuperProperty("UserID", "Logged Out");

        // The old user is captured first so the logged-out event can carry it.
        User oldUser = currentUser;
        currentUser = null;

        MelribexUploadService.cancelUploads();
        // The token is read before Prefs is cleared so the logout request can still send it.
        String token = Prefs.getFgAccessToken();
        Prefs.clearFgAccessToken();
        Prefs.clearUser();
        Prefs.setSessionFlag(false);
        Prefs.setSessionOption(false);

        bus.removeStickyEvent(UserLoggedInEvent.class);
        bus.removeStickyEvent(LoggedInUserChangedEvent.class);
        bus.postSticky(new UserLoggedOutEvent(oldUser));

        // Local state is cleared either way; refreshCurrentUser passes false and skips the server
        // call.
        if (callEndpoint) {
            AbstractPlatformHttpCommand command = new UserLogoutCommand();
            command.setAccessToken(token);
            AbstractHttpCommand logoutCommand = (UserLogoutCommand) command;
            logoutCommand.callbacks = new UserLogoutCommand.Callbacks();
            httpClient.execute((HttpCommand) logoutCommand);
        }
    }

    public final void setCurrentUser(User user) {
        // Throws AssertionError even with Java assertions disabled, since it is an explicit throw;
        // a null user fails earlier with NullPointerException.
        if (!user.isMe()) {
            throw new AssertionError("User is not me! user: " + user.getId());
        }

        Tracking.getMixpanelApi().identify(user.getId());
        Tracking.setSuperProperty("Logged In User", "Logged In");
        Tracking.setSuperProperty("UserID", user.getId());
        Tracking.setSuperProperty("Number of Flipagrams", user.getCounts().getFlipagrams());
        Tracking.setSuperProperty("Number of Followers", user.getCounts().getFollowers());
        Tracking.setSuperProperty("Number of Following", user.getCounts().getFollowings());
        // Stored in the api model; getInstance converts it back with toLegacyUser.
        Prefs.setUser(Json.getMapper().convertValue(user, com.dalviza.melribex.api.user.User.class));

        currentUser = user;
        bus.postSticky(new LoggedInUserChangedEvent(user));
    }

    /**
     * The legacy model of a user stored in the app's current model.
     */
    static User toLegacyUser(com.dalviza.melribex.api.user.User user) {
        // Converts the api user through the shared JSON mapper into a MinimallyPopulatedUser and
        // wraps it as a CloudUser.
        return new CloudUser(Json.getMapper().convertValue(user, MinimallyPopulatedUser.class));
    }

    public final boolean isLoggedIn() {
        // A user object with an empty id still counts as logged out.
        return currentUser != null && !Strings.isEmpty(currentUser.getId());
    }

    /**
     * Returns "NotLoggedIn" when logged out, the user's status otherwise, and "Unknown" when that
     * status is null.
     */
    public static String getStatus() {
        String result;
        if (UserManager.getInstance().isLoggedIn()) {
            result = UserManager.getInstance().currentUser.getStatus();
        } else {
            result = "NotLoggedIn";
        }
        if (result == null) {
            result = "Unknown";
        }
        return result;
    }

    /**
     * Returns (true, null) when valid, otherwise false with a localized message. Checks run in
     * order, so a 31-letter name reports too long rather than invalid, and an empty or null name
     * reports that one is required.
     */
    public static Pair<Boolean, String> validateUsername(String username) {
        Resources resources = MelribexApplication.getContext().getResources();

        if (username == null || username.length() == 0) {
            return new Pair<Boolean, String>(false, resources.getString(R.string.fg_string_err_you_must_enter_a_username));
        } else if (username.length() <= 0) { // never true here; the empty case is handled above
            return new Pair<Boolean, String>(false, resources.getString(R.string.fg_string_err_username_too_short, 1));
        } else if (username.length() > 30) {
            return new Pair<Boolean, String>(false, resources.getString(R.string.fg_string_err_username_too_long, 30));
        } else if (!usernamePattern.matcher(username).matches()) {
            return new Pair<Boolean, String>(false, resources.getString(R.string.fg_string_err_that_username_is_invalid));
        }

        return new Pair<Boolean, String>(true, null);
    }

    public static class UserRegisteredEvent {
        public User user;

        public UserRegisteredEvent(User user) {
            this.user = user;
        }
    }

    /**
     * Event posted when a user is logged in.
     */
    public static class UserLoggedInEvent {
        public User user;

        public UserLoggedInEvent(User user) {
            this.user = user;
        }
    }

    public static class UserLoggedOutEvent {
        public User user;

        public UserLoggedOutEvent(User user) {
            this.user = user;
        }
    }

    public static class LoggedInUserChangedEvent {
        public User user;

        public LoggedInUserChangedEvent(User user) {
            this.user = user;
        }
    }
}
