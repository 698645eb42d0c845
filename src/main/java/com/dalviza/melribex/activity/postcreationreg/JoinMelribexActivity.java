/*
 * Prompts the user to register after they have picked a share target, offering Facebook or email
 * sign-up. The Facebook button is wired through UserApi.loginWithFacebook, whose result stream
 * either logs the user in through UserManager and finishes with RESULT_OK, or on certain auth
 * failures hands off to RegisterViaFacebookActivity. The email button starts
 * RegisterViaEmailActivity and finishes. Success, a redirect, the email button and any menu item
 * all finish this activity; only the generic error path leaves it open.
 */
package com.dalviza.melribex.activity.postcreationreg;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.fb.FacebookHelper;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.NewToOldUser;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.CompoundDrawables;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.trello.rxlifecycle.ActivityEvent;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Registration prompt shown after a share target was picked; ShareMelribexActivity opens it when
 * the user returns. It offers Facebook or email sign-up, and any menu item closes it.
 */
public class JoinMelribexActivity extends RxBaseActivity {
    /**
     * Created in onCreate and passed to UserApi together with the Facebook button, so the login
     * flow can use it for as long as this activity holds it.
     */
    private FacebookHelper facebookHelper;
    private UserApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_melribex);
        setActionBarOptions(ActionBarLogo.Hide, ActionBarBackButton.Hide);
        facebookHelper = new FacebookHelper();

        userApi = new UserApi();
        Button registerWithFacebookButton = (Button) findView(R.id.register_with_facebook_button);
        CompoundDrawables.setDrawable(registerWithFacebookButton, R.drawable.fg_icon_facebook);

        // The third argument receives a Facebook token string and only shows the progress
        // indicator; both subscriber callbacks below hide it again. The stream is bound to DESTROY
        // so no callback touches a destroyed activity, and it is observed on the main thread
        // because the callbacks change views and start activities.
        userApi.loginWithFacebook(facebookHelper, registerWithFacebookButton, new Action1<String>() {
            @Override
            public void call(String fbToken) {
                showProgress();
            }
        }).compose(this.<UserApi.AuthResponse>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserApi.AuthResponse>() {
                    @Override
                    public void call(UserApi.AuthResponse authResponse) {
                        hideProgress();
                        // The response's user is converted to the older user model and wrapped as
                        // a CloudUser, which UserManager.onLogin takes together with the response
                        // token.
                        CloudUser user = new CloudUser(NewToOldUser.toOldMeUser(authResponse.user));
                        String authToken = authResponse.token;

                        Tracking.trackAction("Login", "FBLogin");
                        UserManager.getInstance().onLogin(JoinMelribexActivity.this, user, authToken);

                        // RESULT_OK is set before finish() so it is the result delivered to any
                        // caller waiting for one.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgress();

                        // Service errors are routed by their error code: only the two codes below
                        // redirect to Facebook registration, and any other code falls out of the
                        // switch to the generic error at the end.
                        if (ServiceException.class.isInstance(throwable)) {
                            switch (ServiceException.class.cast(throwable).errorResponse.getError().getCode()) {
                                case "INVALID_FACEBOOK_ACCESS_TOKEN":
                                case "AUTHENTICATION_FAILED":
                                    RegisterViaFacebookActivity.start(JoinMelribexActivity.this);
                                    finish();
                                    return;
                            }

                        } else if (HttpException.class.isInstance(throwable)) {
                            // Plain HTTP errors redirect only for 4xx statuses, so a 401 opens
                            // RegisterViaFacebookActivity while a 500, like any throwable of
                            // neither type, reaches RxErrors.showError and leaves this screen
                            // open.
                            int code = HttpException.class.cast(throwable).response().code();
                            if (code >= 400 && code <= 499) {
                                RegisterViaFacebookActivity.start(JoinMelribexActivity.this);
                                finish();
                                return;
                            }
                        }

                        // Any other error: show the generic error.
                        RxErrors.showError(JoinMelribexActivity.this, throwable);
                    }
                });

        Button registerWithEmailButton = (Button) findView(R.id.register_with_email_button);
        CompoundDrawables.setDrawable(registerWithEmailButton, R.drawable.fg_icon_email);
        registerWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.trackAction("Registration", "Register Email");
                RegisterViaEmailActivity.start(JoinMelribexActivity.this, "Button");
                finish();
            }
        });

        // The "Post Creation - Share" label marks this prompt as the one reached after picking a
        // share target.
        Tracking.trackEvent("Registration Started", new Object[] { "Registration Prompt", "Post Creation - Share" });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Show the skip item
        setMenuItemVisible(R.id.menu_item_skip, true);
        return true;
    }

    @Override
    protected final boolean onMenuItemClicked(MenuItem item) {
        // finish() runs before the base handling, so whatever item is tapped, not only skip,
        // closes the screen; the base return value is passed on unchanged.
        finish();
        return super.onMenuItemClicked(item);
    }


}
