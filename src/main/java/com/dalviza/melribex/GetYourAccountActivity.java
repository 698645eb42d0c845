/*
 * Shows a sign-up prompt with rotating promo messages and four ways out: a top area and an email
 * button that open email registration, a Facebook button, and a "no thanks" link. The Facebook
 * path opens a session, sends its access token in a UserLoginCommand, and on success stores the
 * user through UserManager; if that login fails it opens Facebook registration instead. Activity
 * results are passed to Facebook so the session flow can finish. Each outcome finishes the prompt,
 * and onResume also closes it once a user is logged in.
 */
package com.dalviza.melribex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalviza.melribex.activity.profile.RegisterViaFacebookActivity;
import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.client.command.UserLoginCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.fb.Facebook;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.RotatingTextView;
import com.facebook.Session;

import java.util.concurrent.TimeUnit;

public class GetYourAccountActivity extends BaseActivity implements View.OnClickListener {
    private View mTopView;
    private RotatingTextView mMessagesView;
    private Button mSignupWithFacebookButton, mSignupWithEmailButton;
    private TextView mNoThanksTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_your_account);

        mTopView = findViewById(R.id.top);
        mTopView.setOnClickListener(this);

        mMessagesView = (RotatingTextView)findViewById(R.id.messages);
        // Each message is kept for three seconds, since TimeUnit turns 3 seconds into 3000 ms.
        mMessagesView.setTimeoutMillis(TimeUnit.SECONDS.toMillis(3));
        mMessagesView.addMessage(R.string.fg_string_get_your_free_account_now);
        mMessagesView.addMessage(R.string.fg_string_never_lose_your_flipagrams);
        mMessagesView.addMessage(R.string.fg_string_save_space_on_your_phone);
        mMessagesView.addMessage(R.string.fg_string_edit_your_latest_creation);
        // Start rotating from the first message unless already running
        if (!mMessagesView.running) {
            mMessagesView.running = true;
            // Setting index to -1 lets showNextMessage step forward onto index 0.
            mMessagesView.index = -1;
            mMessagesView.showNextMessage();
        }

        mSignupWithFacebookButton = (Button) findViewById(R.id.signupWithFacebook);
        mSignupWithFacebookButton.setOnClickListener(this);

        mSignupWithEmailButton = (Button) findViewById(R.id.signupWithEmail);
        mSignupWithEmailButton.setOnClickListener(this);

        mNoThanksTextView = (TextView) findViewById(R.id.noThanksText);
        mNoThanksTextView.setOnClickListener(this);

        Tracking.logEvent("Registration Started",
                        "Registration Prompt", "Announcement");

        // The session is set up at creation, so it exists before any click can reach
        // Facebook.openSession.
        Facebook.initSession(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Close once the user is logged in.
        if(UserManager.getInstance().isLoggedIn()) {
            // This also covers returning from another screen that completed a login, so a
            // logged-in user never stays on the prompt.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook login flow started by openSession returns through this callback, and it
        // must be forwarded for the session callbacks in onClick to fire.
        Facebook.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if(v == mTopView) {
            // An empty CustomDimension array sends the event with no extra dimensions.
            Tracking.trackEvent("Registration", "Register Email", new CustomDimension[0]);
            Tracking.logEvent("Registration Method Selected",
                            "Registration Method", "Email",
                            "Call To Action", "Top Square");

            // The top area and the email button lead to the same screen, but only this path logs
            // its own "Top Square" call to action; the button passes "Button" on to
            // RegisterViaEmailActivity.
            RegisterViaEmailActivity.start(this);
            // Finishing here keeps the prompt off the back stack once a method is chosen.
            finish();
        } else if(v == mSignupWithEmailButton) {
            Tracking.trackEvent("Registration", "Register Email", new CustomDimension[0]);
            RegisterViaEmailActivity.startWithCallToAction(this, "Button");
            finish();
        } else if(v == mSignupWithFacebookButton) {
            Tracking.trackEvent("Registration", "Register Facebook", new CustomDimension[0]);
            Tracking.logEvent("Registration Method Selected",
                    "Registration Method", "Facebook",
                    "Call To Action", "Button");

            Facebook.openSession(this, new Facebook.OpenSessionCallback() {
                @Override
                public void onSuccess(final Session session) {
                    HttpClient httpClient = HttpClient.getInstance();
                    UserLoginCommand command = new UserLoginCommand();
                    // The server login is keyed only by the token from the session that was just
                    // opened.
                    command.facebookAccessToken = session.getAccessToken();
                    command.callbacks = new UserLoginCommand.Callbacks() {

                        @Override
                        public void onLoggedIn(final User user, final String authToken) {
                            UserManager.getInstance().login(GetYourAccountActivity.this, user, authToken);
                            finish();
                        }

                        @Override
                        public void onError(final Throwable err) {
                            // Any failure of the token login, not just an unknown account, sends
                            // the user to Facebook registration.
                            RegisterViaFacebookActivity.start(GetYourAccountActivity.this);
                            finish();
                        }

                    };
                    httpClient.execute((HttpCommand) command);
                }

                @Override
                public void onCancel() {
                    // Cancelling the Facebook login dismisses the whole prompt rather than
                    // returning to the choices.
                    finish();
                }

                @Override
                public void onError(final Exception err) {
                    // Unlike the other outcomes, an error leaves the prompt open so the user can
                    // pick another method.
                    Dialogs.showError(GetYourAccountActivity.this, err);
                }
            });
        } else if(v == mNoThanksTextView) {
            Tracking.trackEvent("Registration", "NoThanks", new CustomDimension[0]);

            finish();
        }
    }
}
