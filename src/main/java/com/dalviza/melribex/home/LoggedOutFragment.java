/*
 * Sign-in screen for users who are not logged in, offering Facebook, Google and email. Facebook
 * goes through an Rx chain that authenticates a Facebook token with UserApi. Google connects the
 * activity's shared GooglePlusHelper and, once it is connected, sends a UserLoginCommand for the
 * saved account. A successful login hands the user and token to UserManager, while some failures
 * send the user to the matching registration screen. onActivityResult must reach facebookHelper
 * for the Facebook login to finish.
 */
package com.dalviza.melribex.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.firstlaunch.FirstLaunchLoggedOutView;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.activity.profile.RegisterViaGoogleActivity;
import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserApi$$Lambda$2;
import com.dalviza.melribex.api.user.UserApi$$Lambda$3;
import com.dalviza.melribex.client.command.UserLoginCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.fb.FacebookHelper;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.main.MainFragment;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.NewToOldUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.trello.rxlifecycle.FragmentEvent;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoggedOutFragment extends MainFragment {
    private FacebookHelper facebookHelper;
    private UserApi userApi;
    private GooglePlusHelper googlePlusHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        userApi = new UserApi();

        facebookHelper = new FacebookHelper();

        // The GooglePlusHelper belongs to the main activity; this fragment replaces its callbacks
        // so that a completed connection logs in with the account name saved in Prefs.
        googlePlusHelper = getMainActivity().getGooglePlusHelper();
        googlePlusHelper.callbacks = new GooglePlusHelper.SimpleCallbacks() {
            @Override
            public final void onConnected() {
                loginWithGoogle(Prefs.getGoogleAccountName());
            }
        };
    }

    private void loginWithGoogle(final String accountName) {
        // Skips the loading dialog when the activity can't show one, but still sends the login.
        if (Dialogs.canShowDialog(getActivity())) {
            LoadingDialog.showDialog(getActivity());
        }
        HttpClient client = HttpClient.getInstance();
        UserLoginCommand command = new UserLoginCommand();
        command.accountName = accountName;
        command.callbacks = new UserLoginCommand.Callbacks() {
            @Override
            public void onLoggedIn(User user, String accessToken) {
                // The loading dialog is dismissed on login, on error and again in onFinish, so
                // every outcome clears it.
                LoadingDialog.dismissDialog(getActivity());
                Tracking.trackAction("Login", "GoogleLogin");
                UserManager.getInstance().onLogin(getActivity(), user, accessToken);
            }

            @Override
            public final void onError(Throwable throwable) {
                LoadingDialog.dismissDialog(getActivity());
                Log.e("Fg/LoggedOutFragment", "Login failed: " + throwable.getMessage());
                // Only com.dalviza.melribex.http.HttpException sends the user to Google
                // registration with the same account name; any other failure is only logged.
                if (com.dalviza.melribex.http.HttpException.class.isInstance(throwable)) {
                    RegisterViaGoogleActivity.start(getActivity(), accountName);
                }
            }

            @Override
            public void onFinish(boolean success) {
                LoadingDialog.dismissDialog(getActivity());
            }
        };
        client.execute(command);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FirstLaunchLoggedOutView view = new FirstLaunchLoggedOutView(getActivity());
        view.setListener(new FirstLaunchLoggedOutView.FirstLaunchLoggedOutListener() {
            @Override
            public final void onFacebookClicked() {
                Tracking.trackAction("Registration", "Register Facebook");
                Tracking.trackEvent("Registration Method Selected", "Registration Method", "Facebook", "Call To Action", "Button");
                // Marked before the chain starts. A cached Facebook access token is used as is;
                // otherwise facebookHelper.login runs and its result is mapped through
                // UserApi$$Lambda$2. Progress is shown on the main thread, the UserApi$$Lambda$3
                // step bound to userApi runs on the io scheduler, and results come back on the
                // main thread. bindUntilEvent(DESTROY) drops the subscription once the fragment is
                // destroyed.
                Prefs.markRegistrationAttempted();
                (FacebookHelper.getCurrentAccessToken().isPresent()
                        ? Observable.just(FacebookHelper.getCurrentAccessToken().get())
                        : facebookHelper.login(getActivity()).map(UserApi$$Lambda$2.a()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(x -> getMainActivity().showProgress())
                        .observeOn(Schedulers.io())
                        .flatMap(UserApi$$Lambda$3.a(userApi))
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(result -> {
                            UserApi.AuthResponse authResponse = (UserApi.AuthResponse) result;
                            getMainActivity().hideProgress();
                            // Converts the new user model in the auth response into the older user
                            // type, wrapped as a CloudUser for UserManager.onLogin.
                            CloudUser cloudUser = new CloudUser(NewToOldUser.toOldMeUser(authResponse.user));
                            String accessToken = authResponse.token;
                            Tracking.trackAction("Login", "FBLogin");
                            UserManager.getInstance().onLogin(getActivity(), cloudUser, accessToken);
                        }, error -> {
                            Throwable throwable = (Throwable) error;
                            getMainActivity().hideProgress();
                            if (ServiceException.class.isInstance(throwable)) {
                                final ServiceException serviceException = ServiceException.class.cast(throwable);
                                // These two error codes send the user to Facebook registration;
                                // any other code falls out of the switch to the generic handler at
                                // the end.
                                switch (serviceException.errorResponse.getError().getCode()) {
                                    case "INVALID_FACEBOOK_ACCESS_TOKEN":
                                    case "AUTHENTICATION_FAILED":
                                        RegisterViaFacebookActivity.start(getActivity());
                                        return;
                                }
                            } else if (HttpException.class.isInstance(throwable)) {
                                // This is Retrofit's HttpException, not the one used for Google.
                                // Any 4xx status, such as 401, leads to Facebook registration,
                                // while a 500 falls through to RxErrors.handle.
                                HttpException cast = HttpException.class.cast(throwable);
                                int httpCode = cast.response().code();
                                if (400 <= httpCode && httpCode <= 499) {
                                    RegisterViaFacebookActivity.start(getActivity());
                                    return;
                                }
                            }
                            // Reached for every error not routed to registration above; progress
                            // is already hidden by then.
                            RxErrors.handle(getActivity(), throwable);
                        });
            }

            @Override
            public final void onEmailClicked() {
                Tracking.trackAction("Registration", "Register Email");
                RegisterViaEmailActivity.start(getActivity(), "Button");
            }

            @Override
            public final void onGoogleClicked() {
                Tracking.trackAction("Registration", "Register Google");
                Tracking.trackEvent("Registration Method Selected", "Registration Method", "Google", "Call To Action", "Button");
                Prefs.markRegistrationAttempted();
                // If not yet connected, it connects and leaves the login to the onConnected
                // callback set in onCreate; otherwise it logs in at once.
                if (!googlePlusHelper.googleApiClient.isConnected()) {
                    googlePlusHelper.googleApiClient.connect();
                } else {
                    loginWithGoogle(Prefs.getGoogleAccountName());
                }
            }
        });
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While this screen shows, the toolbar shows the logo with no back button and an empty
        // title, and hides search, find friends and refresh.
        getMainActivity().configureActionBar(BaseActivity.ActionBarLogo.Show, BaseActivity.ActionBarBackButton.Hide);
        getMainActivity().resetToolbar();
        getMainActivity().setTitle("");
        getMainActivity().setMenuItemVisible(R.id.menu_item_search, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_find_friends, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_refresh, false);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwards activity results so the Facebook login started in onFacebookClicked can receive
        // its result.
        facebookHelper.onActivityResult(requestCode, responseCode, intent);
    }
}
