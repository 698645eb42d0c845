/*
 * Holds the signed-in user in a static field seeded from Prefs, and every change goes through
 * setUser. When setUser gets a user it saves it and the access token to Prefs and sends identity
 * metrics. When it gets null it clears the stored credentials and deletes all pending
 * notifications. logIn sets the user, then runs any link stored to be handled after login.
 * fetchCurrentUser reloads the user from the server and forces a logout on a 403. The logout paths
 * clear the state either at once or after a server call.
 */
package com.dalviza.melribex.api.user;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.notification.NotificationDataDao;
import com.dalviza.melribex.bytedance.applog.TTAppLog;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.user.UserIdentityEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationStartedEvent;
import com.dalviza.melribex.metrics.events.user.UserLoginEvent;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.trello.rxlifecycle.ActivityEvent;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AuthApi extends AbstractApi {

    /**
     * Volatile because it is written from the main thread and from the io scheduler in
     * logoutWithServer. It starts as whatever user Prefs held when the class loaded.
     */
    private volatile static Optional<User> currentUser = Optional.ofNullable(Prefs.getUser());

    private static UserService userService() {
        return ApiServices.getService(UserService.class);
    }

    private AuthApi() {
    }

    /**
     * Does nothing unless logged in. The request and the extract mapping run on io, and results
     * arrive on the main thread. The subscription ends when the activity pauses. The stored token
     * is kept, and action may be null.
     */
    public static void fetchCurrentUser(RxBaseActivity activity, Action1<User> action) {
        if (AuthApi.isLoggedIn()) {
            AuthApi.userService()
                    .getUser("self")
                    .compose(activity.<ApiResponse>bindUntilEvent(ActivityEvent.PAUSE))
                    .subscribeOn(Schedulers.io())
                    .map(extract(User.class, "user"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            user -> {
                                AuthApi.setUser(user, Prefs.getFgAccessToken());
                                if (action != null) {
                                    action.call(user);
                                }
                            },
                            error -> {
                                // Because && binds tighter than ||, each status check applies to
                                // its own exception type. Only a 403 from either HTTP exception
                                // class forces a logout, and any other error is ignored.
                                if (error instanceof HttpException && ((HttpException) error).code() == 403 ||
                                        error instanceof com.dalviza.melribex.http.HttpException && ((com.dalviza.melribex.http.HttpException) error).code == 403) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MelribexApplication.forceLogout();
                                        }
                                    });
                                }
                            });
        }
    }

    /**
     * Returns true only when a pending after-login link exists, a handler is found for it, and
     * that handler returns HANDLED. When trackLogin is true, user must be non-null because its id
     * is read.
     */
    public static boolean logIn(Context context, User user, String fgAccessToken, boolean trackLogin) {
        final boolean completedAction;

        setUser(user, fgAccessToken);

        if (trackLogin) {
            UserLoginEvent e = new UserLoginEvent();
            e.loggedInUser = user.getId();
            e.send();
        }
        Prefs.markLoggedInBefore();

        DeepLinkManager nm = DeepLinkManager.getInstance();
        // The pending action is removed as it is read, so the link runs at most once.
        String callBackAfterLoginLink = Prefs.removePendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name());
        if (!Strings.isEmpty(callBackAfterLoginLink)) {
            Uri pendingCallbackLink = Uri.parse(callBackAfterLoginLink);
            completedAction = Optional.ofNullable(nm.findHandler(pendingCallbackLink)).map((urlHandler) -> urlHandler.handleLink(context, pendingCallbackLink) == LinkHandleResult.HANDLED).orElse(false);
        } else {
            completedAction = false;
        }

        return completedAction;
    }

    public static void logout() {
        // Clears the state locally with no server call, and passes an empty callback.
        logoutWithServer(false, () -> {
        });

        // Any exception from resetting the app log id is only logged, so logout still completes.
        try {
            TTAppLog.getInstance().setId(0);
        } catch(Exception data){
            Log.debug("Fg/AuthApi", "logout set user id exception");
        }
    }

    /**
     * With logoutOnServer set, the server call and the state clearing run asynchronously on io, so
     * this method returns before the user is cleared. The user is cleared and action is called
     * whether the call succeeds or fails, so action must be non-null.
     */
    public static void logoutWithServer(boolean logoutOnServer, Action0 action) {
        if (logoutOnServer) {
            AuthApi.userService()
                    .logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(checkResponse())
                    .subscribe(result -> {
                        AuthApi.setUser(null, null);
                        Log.debug("Fg/AuthApi", "User logged out on server");
                        action.call();
                    },
                    error -> {
                        AuthApi.setUser(null, null);
                        Log.w("Fg/AuthApi", "Error logging user out on server, ignoring", error);
                        action.call();
                    });
        } else {
            AuthApi.setUser(null, null);
            action.call();
        }
    }

    /**
     * Reports that a registration flow was started.
     */
    public static void onRegistrationStarted() {
        new RegistrationStartedEvent().send();
    }

    public static void updateUser(User user) {
        setUser(user, Prefs.getFgAccessToken());
    }

    /**
     * currentUser is assigned before Prefs is touched, so isLoggedIn reflects the change first.
     */
    private static void setUser(User user, String token) {
        currentUser = Optional.ofNullable(user);

        if (user != null) {
            Prefs.setFgAccessToken(token);
            Prefs.setUser(user);
            UserIdentityEvent e = new UserIdentityEvent();
            e.userId = user.getId();
            e.send();

            MetricsGlobals.trackLoggedInUser(user);
        } else {
            Prefs.clearFacebookCredentials();
            Prefs.clearFgAccessToken();
            Prefs.clearUser();
            Prefs.setUser(null);

            MetricsGlobals.trackLoggedInUser(user);

            // A fresh DAO on the application context lets pending notifications be cleared with no
            // instance held here.
            NotificationDataDao notificationDataDao = new NotificationDataDao(MelribexApplication.getAppContext());
            notificationDataDao.removeAllPendingNotifications();
        }
    }

    /**
     * Requires both a user and a non-null id; for example, a stored user whose id is null counts
     * as logged out.
     */
    public static boolean isLoggedIn() {
        return currentUser.map(User::getId).filter(Lambdas::isNotNull).isPresent();
    }

    @Nullable
    public static User getCurrentUser() {
        return currentUser.orElse(null);
    }

    /**
     * onSuccess runs on the io thread because there is no observeOn, and errors are dropped.
     */
    public static void refreshDevice(Action1<ApiResponse> onSuccess) {
        userService()
            .refreshBytedanceDevice()
            .subscribeOn(Schedulers.io())
            .subscribe(onSuccess, err -> {});
    }
}
