/*
 * Prompts a logged-out user who skipped sharing to register, showing the melribex's cover
 * thumbnail next to highlighted selling points. The Facebook login stream and the email button
 * follow the same route as the post-share prompt: a successful login stores the user and finishes
 * with RESULT_OK, listed auth failures and 4xx responses redirect to RegisterViaFacebookActivity,
 * and other errors show a generic message. The activity needs a melribex from its intent and
 * throws in onCreate without one. The skip item, or any menu item, just closes it.
 */
package com.dalviza.melribex.activity.postcreationreg;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.concurrent.ImageLoader;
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
 * Registration prompt for a logged-out user who skipped sharing. ShareMelribexActivity opens it
 * at most once, with the melribex's data URI on the intent.
 */
public class SaveYourFlipagramsActivity extends RxBaseActivity {
    /**
     * Kept for the lifetime of the activity and handed to UserApi in onCreate along with the
     * Facebook button.
     */
    private FacebookHelper facebookHelper;
    private UserApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_your_flipagrams);
        setActionBarOptions(ActionBarLogo.Hide, ActionBarBackButton.Hide);


        // Without a melribex this screen has nothing to show, so it throws instead of showing an
        // empty prompt.
        if (getMelribex() == null) {
            throw new RuntimeException("No melribex associated with this activity.");
        }

        facebookHelper = new FacebookHelper();

        userApi = new UserApi();
        Button registerWithFacebookButton = (Button) findView(R.id.register_with_facebook_button);
        CompoundDrawables.setDrawable(registerWithFacebookButton, R.drawable.fg_icon_facebook);

        // The token callback only shows progress, and both subscriber branches hide it. Binding to
        // DESTROY ends the stream with the activity, and observing on the main thread lets the
        // callbacks touch views and start activities.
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
                        // UserManager.onLogin expects a CloudUser built from the older user model,
                        // so the response's user is converted first and paired with the response
                        // token.
                        CloudUser user = new CloudUser(NewToOldUser.toOldMeUser(authResponse.user));
                        String authToken = authResponse.token;

                        Tracking.trackAction("Login", "FBLogin");
                        UserManager.getInstance().onLogin(SaveYourFlipagramsActivity.this, user, authToken);

                        // The result is set before finish() so a caller waiting for one sees
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgress();

                        // Only the two error codes below lead to Facebook registration; any other
                        // service error code leaves the switch and ends at the generic error.
                        if (ServiceException.class.isInstance(throwable)) {
                            switch (ServiceException.class.cast(throwable).errorResponse.getError().getCode()) {
                                case "INVALID_FACEBOOK_ACCESS_TOKEN":
                                case "AUTHENTICATION_FAILED":
                                    RegisterViaFacebookActivity.start(SaveYourFlipagramsActivity.this);
                                    finish();
                                    return;
                            }

                        } else if (HttpException.class.isInstance(throwable)) {
                            // A 4xx status such as 401 redirects to registration, while a 5xx
                            // status such as 503 falls through to RxErrors.showError and the
                            // screen stays open.
                            int code = HttpException.class.cast(throwable).response().code();
                            if (code >= 400 && code <= 499) {
                                RegisterViaFacebookActivity.start(SaveYourFlipagramsActivity.this);
                                finish();
                                return;
                            }
                        }

                        // Any other error: show the generic error.
                        RxErrors.showError(SaveYourFlipagramsActivity.this, throwable);
                    }
                });


        TextView text2 = (TextView) findView(R.id.text2);
        Spannable text2Span = new SpannableString(getString(R.string.fg_string_videos_safe_synced_and));
        // Two red spans cover fixed character offsets of the string resource: [7,11) colours
        // indices 7 to 10 and [13,19) colours indices 13 to 18, so the resource text must keep the
        // highlighted words at exactly those positions or the colour lands on other letters.
        text2Span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fg_color_red_text)),
                7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2Span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fg_color_red_text)),
                13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(text2Span);

        TextView text3 = (TextView) findView(R.id.text3);
        Spannable text3Span = new SpannableString(getString(R.string.fg_string_easy_to_share));
        // The span runs from index 0 to length()-1 with an exclusive end, so for a 10-character
        // string indices 0 to 8 are red and the final character keeps the default colour.
        text3Span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fg_color_red_text)),
                0, text3Span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text3.setText(text3Span);

        Button registerWithEmailButton = (Button) findView(R.id.register_with_email_button);
        CompoundDrawables.setDrawable(registerWithEmailButton, R.drawable.fg_icon_email);
        // The email path tracks the tap, opens email registration and closes this prompt so it is
        // not returned to afterwards.
        registerWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.trackAction("Registration", "Register Email");
                RegisterViaEmailActivity.start(SaveYourFlipagramsActivity.this, "Button");
                finish();
            }
        });

        ImageView thumbnailView = (ImageView) findView(R.id.thumbnail);
        // Uses the melribex field, which is reached only after the getMelribex() null check above
        // has passed; Integer.MAX_VALUE is the argument given to getCoverUri.
        ImageLoader.displayImage(thumbnailView, melribex.getCoverUri(Integer.MAX_VALUE));

        // "No Share" tells this path apart from JoinMelribexActivity, which tracks "Post Creation
        // - Share".
        Tracking
                .trackEvent("Registration Started", new Object[] { "Registration Prompt", "Post Creation - No Share" });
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
        // Calling finish() first makes every menu item, not just skip, close the prompt; the base
        // handler's result is returned as is.
        finish();
        return super.onMenuItemClicked(item);
    }

}
