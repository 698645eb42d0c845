/*
 * Shows the sign-up choice screen and sends the user on to Facebook, Google or email registration,
 * or to the login screen. The static start method puts a title resource and an entry point into
 * the intent. The inner State reads them back from the saved bundle or from those extras, and
 * onSaveInstanceState writes them out again so a recreated screen keeps both. Facebook results
 * arrive through the login helper's auth response stream, and Google sign-in arrives through
 * listeners set on the helper's Google object. A successful login hands the user to the user
 * manager, sets RESULT_OK and closes, while failures that look like an unknown account open the
 * matching registration screen.
 */
package com.dalviza.melribex.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Config;
import com.dalviza.melribex.LoginActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.client.command.UserLoginCommand;
import com.dalviza.melribex.fb.FacebookHelper;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.login.LoginHelper;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.NewToOldUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.CompoundDrawables;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.trello.rxlifecycle.ActivityEvent;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegisterStartActivity extends RxBaseActivity {
    /**
     * The entry point travels as its enum name, and State.getEntryPoint turns it back with
     * valueOf, so the string must be one of EntryPoint's constant names.
     */
    public static void start(Context context, int titleResId, EntryPoint entryPoint) {
        Intent starter = new Intent(context, RegisterStartActivity.class);
        starter.putExtra(State.EXTRA_TITLE_RESOURCE, titleResId);
        starter.putExtra(State.EXTRA_ENTRY_POINT, entryPoint.name());

        context.startActivity(starter);
    }

    private FacebookHelper facebookHelper;
    private GooglePlusHelper googlePlusHelper;
    private LoginHelper loginHelper;
    private UserApi userApi;
    /**
     * Built in onCreate before any view reads the title, and read again by onSaveInstanceState.
     */
    State state;

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has its own title and close button, so any action bar is hidden.
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }

        state = new State(savedInstanceState);
        facebookHelper = new FacebookHelper();
        userApi = new UserApi();
        // Facebook and Google sign-in run through the login helper, which receives this screen's
        // activity results.
        loginHelper = new LoginHelper(this, true, LoginLocationType.NOT_LOGIN);

        setContentView(R.layout.register_start_activity);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(state.getTitleResource()));

        // Set up views
        Button facebookButton = (Button) findTypedView(R.id.facebookButton);
        CompoundDrawables.setDrawable(facebookButton, R.drawable.fg_icon_facebook);
        loginHelper.bindFacebookButton(facebookButton, () -> getLoadingDialog());
        // Bound until DESTROY so the subscription ends with the activity, and observed on the main
        // thread because both handlers hide the dialog, start activities and finish.
        loginHelper.authResponses
        .compose(this.<UserApi.AuthResponse>bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                new Action1<UserApi.AuthResponse>() {
                    @Override
                    public void call(UserApi.AuthResponse s) {
                        hideLoadingDialog();
                        // The API user is converted to the older user model and then wrapped,
                        // because the user manager is given that model.
                        final CloudUser user = new CloudUser(NewToOldUser.toOldMeUser(s.user));
                        String accessToken = s.accessToken;
                        Tracking.trackGaEvent("Login", "FBLogin");
                        UserManager.getInstance().onLogin(
                                RegisterStartActivity.this,
                               user,
                               accessToken
                        );
                        setResult(RESULT_OK);
                        finish();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();

                        // A service error with INVALID_FACEBOOK_ACCESS_TOKEN or
                        // AUTHENTICATION_FAILED opens Facebook registration, while any other
                        // service code falls through to the generic error display.
                        if (ServiceException.class.isInstance(throwable)) {
                            ServiceException sex = ServiceException.class.cast(throwable);

                            switch (sex.response.getError().getCode()) {

                                case "INVALID_FACEBOOK_ACCESS_TOKEN":
                                case "AUTHENTICATION_FAILED":
                                    RegisterViaFacebookActivity.start(RegisterStartActivity.this);
                                    finish();
                                    return;
                            }
                        } else if (HttpException.class.isInstance(throwable)) {
                            HttpException httpEx = HttpException.class.cast(throwable);
                            int code = httpEx.response().code();

                            // Any 4xx reply counts as an unknown account: a 404 opens Facebook
                            // registration and closes this screen, while a 500 skips this branch
                            // and is shown as an error.
                            if (400 <= code && 499 >= code) {
                                RegisterViaFacebookActivity.start(RegisterStartActivity.this);
                                finish();
                                return;
                            }
                        }

                        // Reached by other exception types, other service codes and non-4xx HTTP
                        // codes, and the screen stays open.
                        RxErrors.showError(RegisterStartActivity.this, throwable);
                    }
                }
        );


        Button googleButton = Button.class.cast(findViewById(R.id.googleButton));
        CompoundDrawables.setDrawable(googleButton, R.drawable.fg_icon_google_plus);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait message is set before Google sign-in starts, and onActivityResult hides
                // the dialog if that flow comes back canceled.
                getLoadingDialog().setMessage2(getString(R.string.fg_string_please_wait));

                loginHelper.startGoogleLogin();
            }
        });
        // Remove the Google Authentication button if building with Amazon appstore
        if (Config.currentStore == Config.AppStore.AMZ) {
            googleButton.setVisibility(View.GONE);
        }

        Button emailButton = Button.class.cast(findViewById(R.id.emailButton));
        CompoundDrawables.setDrawable(emailButton, R.drawable.fg_icon_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email registration and login both replace this screen instead of stacking on it,
                // since each handler finishes it.
                RegisterViaEmailActivity.start(RegisterStartActivity.this);
                finish();
            }
        });

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.trackGaEvent("Registration", "Login");
                LoginActivity.start((Context) RegisterStartActivity.this);
                finish();
            }
        });

        googlePlusHelper = loginHelper.googlePlusHelper;
        // Runs once Google sign-in reports an account: it logs in with the stored Google token,
        // and on success it finishes the same way the Facebook path does.
        googlePlusHelper.signInListener = Optional.of(account -> {
            {

                // They're signed in to G+ already
                UserLoginCommand command = new UserLoginCommand();
                // Logs in with the stored access token.
                // The login helper stores the signed-in account's token before this runs.
                command.gpAccessToken = Prefs.getGpAccessToken();
                command.callbacks = new UserLoginCommand.Callbacks() {
                    @Override public void onLoggedIn(com.dalviza.melribex.api.user.User loggedIn, String accessToken) {
                        User user = new CloudUser(NewToOldUser.toOldMeUser(loggedIn));
                        UserManager.getInstance().onLogin(RegisterStartActivity.this, user, accessToken);

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override public void handleError(Throwable error) {
                        // Any login failure, not only an unknown account, leads to Google
                        // registration with no account passed.
                        RegisterViaGoogleActivity.start(RegisterStartActivity.this, null);
                        finish();
                    }
                };
                HttpClient.getInstance().execute((HttpCommand) command);
            }
        });
        // A Google sign-in error also goes to Google registration and closes this screen.
        googlePlusHelper.errorListener = Optional.of(errorMessage -> {
            RegisterViaGoogleActivity.start(RegisterStartActivity.this, null);
            finish();
        });

        // Logged only on first creation, because a recreated activity has a saved bundle, so one
        // visit is counted once.
        if (null == savedInstanceState) {
            Tracking.trackMpEventPairs("Registration Started", new Object[]{"Registration Prompt", state.getEntryPoint().name()});
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login helper takes every result itself (through activityResults), for both
        // Google and Facebook.

        if (187 == requestCode
                && RESULT_CANCELED == resultCode
                && !googlePlusHelper.apiClient.isConnecting()) {
            // Hidden only when request 187 comes back canceled and the Google client is not still
            // connecting; in every other case the dialog is left as it is here.
            hideLoadingDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same two keys the starter intent uses, so State can read a saved bundle and
        // the intent extras the same way.
        State state = this.state;
        outState.putInt(State.EXTRA_TITLE_RESOURCE, state.getTitleResource());
        outState.putString(State.EXTRA_ENTRY_POINT, state.getEntryPoint().name());
        super.onSaveInstanceState(outState);
    }

    /**
     * An inner class rather than a static one, because its constructor calls the activity's
     * getIntent; it keeps no copies, so each getter reads the bundle again.
     */
    public class State {
        private static final String EXTRA_TITLE_RESOURCE = "EXTRA_TITLE_RESOURCE";
        private static final String EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT";

        Bundle bundle;

        final int getTitleResource() {
            return bundle.getInt(EXTRA_TITLE_RESOURCE);
        }

        final EntryPoint getEntryPoint() {
            // valueOf throws IllegalArgumentException for a name that is not an EntryPoint
            // constant, and NullPointerException when the key is absent.
            return EntryPoint.valueOf(bundle.getString(EXTRA_ENTRY_POINT));
        }

        /**
         * A saved bundle takes priority over the intent extras, so after recreation the values
         * come from onSaveInstanceState.
         */
        State(Bundle savedInstanceState) {
            if (null != savedInstanceState) {
                bundle = savedInstanceState;
            } else {
                bundle = getIntent().getExtras();
            }
        }
    }

    /**
     * The constant names are stored in bundles and sent as the Registration Prompt value of the
     * Registration Started event, so renaming one changes both.
     */
    public enum EntryPoint {
        Announcement,
        LogIn,
        Profile,
        Creation,
        Edit,
        Caption,
        FollowUser,
        ViewMelribex,
        EmptyFeed,
        Detail_Comment,
        Profile_Comment,
        Detail_Like,
        Detail_Reflip,
        Detail_SendDirect,
        Direct_Message,
        Profile_Like,
        Profile_Reflip,
        Profile_SendDirect,
        Detail_FollowUser,
        Profile_FollowUser,
        LogIn_NoAccount,
        Login_ActionBar,
        Detail_OwnMelribex,
        LoggedOutHome_FirstLaunch,
        LoggedOutHome_SubsequentLaunch,
        LoggedOutChannel
    }
}
