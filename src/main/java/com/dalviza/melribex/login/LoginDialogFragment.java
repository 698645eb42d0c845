/*
 * Shows a login dialog with Google, Facebook, email sign-in, sign-up and close buttons. The
 * caller's location type and optional extra travel through the fragment arguments; onCreate reads
 * them back, and the location type then picks the hint text and the request code for the
 * registration screen. A LoginHelper created in onCreateView sends successful logins to authRelay,
 * after which the dialog dismisses itself. Closing through the close button or the back key emits
 * on dismissRelay instead. Every click stream is throttled and unsubscribed when the fragment is
 * destroyed.
 */
package com.dalviza.melribex.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.metrics.events.registration.RegistrationStartedEvent;
import com.dalviza.melribex.metrics.events.registration.TTDialogShowEvent;
import com.dalviza.melribex.metrics.events.registration.TTFacebookClickEvent;
import com.dalviza.melribex.metrics.events.registration.TTGoogleClickEvent;
import com.dalviza.melribex.metrics.events.registration.TTSignUpClickEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Graphics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class LoginDialogFragment extends RxDialogFragment {
    @Bind(R.id.login_text_hint)
    TextView loginHint;

    LoginLocationType locationType;
    String locationExtra;
    /**
     * Emits null only from the close button and the back key; a successful login or an opened
     * login or registration screen dismisses the dialog without emitting here.
     */
    public PublishRelay<Void> dismissRelay = PublishRelay.create();

    /**
     * Receives each auth response that passes the 250 ms throttle; a PublishRelay keeps no past
     * values, so subscribers must attach before the login completes.
     */
    public PublishRelay<UserApi.AuthResponse> authRelay = PublishRelay.create();

    public static LoginDialogFragment newInstance(@NonNull LoginLocationType locationType) {
        return newInstance(locationType, null);
    }

    /**
     * Both values go into the arguments so they survive re-creation by the framework; a null extra
     * is stored as well and reads back as null.
     */
    public static LoginDialogFragment newInstance(@NonNull LoginLocationType locationType, @Nullable String locationExtra) {
        LoginDialogFragment f = new LoginDialogFragment();

        Bundle args = new Bundle();

        args.putSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, locationType);
        args.putSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_EXTRA, locationExtra);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateDialog, because that method reads the chosen theme through
        // getTheme().
        setStyle(STYLE_NO_TITLE, R.style.MelribexDialogFragment);
        locationType = (LoginLocationType) getArguments().getSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE);
        // The extra was stored with putSerializable, but it is a String, so getString reads it
        // back, or null when none was given.
        locationExtra = getArguments().getString(ActivityConstants.EXTRA_LOGIN_LOCATION_EXTRA);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_login, container, false);
        ButterKnife.bind(this, view);

        // Default hint; only the three DETAIL_* types choose another, e.g. DETAIL_FOLLOW shows the
        // follow hint.
        int loginHintResid = R.string.fg_string_sign_in_continue;

        // A switch on a null enum would throw, so a missing type keeps the default hint.
        if (locationType != null) {
            switch (locationType) {
                case DETAIL_LIKE:
                    loginHintResid = R.string.fg_string_sign_in_like;
                    break;
                case DETAIL_FOLLOW:
                    loginHintResid = R.string.fg_string_sign_in_follow;
                    break;
                case DETAIL_COMMENT:
                    loginHintResid = R.string.fg_string_sign_in_comment;
                    break;
            }
        }

        loginHint.setText(loginHintResid);

        final ViewGroup loginMethodsContainer = (ViewGroup) view.findViewById(R.id.login_methods_container);
        // The Facebook and Google rows are inflated into the container so their button ids can be
        // found from view below.
        inflater.inflate(R.layout.layout_login_item_facebook, loginMethodsContainer);
        inflater.inflate(R.layout.layout_login_item_google, loginMethodsContainer);

        // Casts the host, so the dialog must be shown from an RxBaseActivity; the click handlers
        // below keep using this one helper.
        final LoginHelper loginHelper = new LoginHelper((RxBaseActivity) getActivity(), true, locationType);
        // Only the first response in each 250 ms window passes; it goes to authRelay, and then the
        // dialog closes.
        loginHelper
            .authResponses.throttleFirst(250, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread()).subscribe(authResponse -> {
                authRelay.call(authResponse);
                dismiss();
            });


        // When the Google button is clicked, start the Google login if it is available,
        // otherwise fall back to the login screen.
        RxView.clicks(view.findViewById(R.id.login_google_login_account))
        .throttleFirst(250, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(FragmentEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ignored -> {
            new TTGoogleClickEvent().send();
            if (GooglePlusHelper.playServicesAvailable) {
                loginHelper.startGoogleLogin();
            } else {
                startRegistration();
            }
        });

        // LoginHelper handles the Facebook login itself; the callback here only sends the click
        // metric.
        loginHelper.bindFacebookButton(view.findViewById(R.id.login_facebook_login_account),
            () -> new TTFacebookClickEvent().send());

        // When this button is clicked, go to the login screen.
        RxView.clicks(view.findViewById(R.id.login_sign_in))
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ignored -> {
                // Reports Email as the chosen method; startRegistration opens the login screen,
                // not the registration screen.
                new RegistrationStartedEvent().setMethodSelected("Email").send();
                startRegistration();
            });

        // When this button is clicked, go to the registration screen.
        RxView.clicks(view.findViewById(R.id.login_sign_up))
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ignored -> {
                new TTSignUpClickEvent().send();
                RegistrationDelegateActivity.start(getActivity(), locationType, true, locationExtra, getRegistrationRequestCode());
                dismiss();
            });

        Graphics.tintImageView((ImageView) view.findViewById(R.id.close_btn), getResources().getColor(R.color.fg_color_black));
        RxView.clicks(view.findViewById(R.id.close_btn))
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ignored -> {
                dismiss();
                dismissRelay.call(null);
            });

        // Outside touches cancel the dialog without going through the close button or
        // onBackPressed, so dismissRelay does not fire for them.
        getDialog().setCanceledOnTouchOutside(true);

        new TTDialogShowEvent().send();

        return view;
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain dialog that also notifies dismissRelay when back is pressed.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // super closes the dialog first, and the relay is notified afterwards.
                super.onBackPressed();
                dismissRelay.call(null);
            }
        };
    }

    /**
     * Opens the delegate in login mode (false), with the same location, extra and request code,
     * then closes the dialog; used by the sign-in button and as the Google fallback.
     */
    final void startRegistration() {
        RegistrationDelegateActivity.start(getActivity(), locationType,
            false, locationExtra, getRegistrationRequestCode());
        dismiss();
    }

    /**
     * Gives 1338 for DETAIL_LIKE, DETAIL_FOLLOW and DETAIL_COMMENT and -1 for every other type or
     * null, e.g. DETAIL_COMMENT gives 1338 and PROFILE gives -1.
     */
    final int getRegistrationRequestCode() {
        int requestCode = -1;
        if (locationType != null) {
            switch (locationType) {
                case DETAIL_LIKE:
                case DETAIL_FOLLOW:
                case DETAIL_COMMENT:
                    return 1338;
            }
        }
        return requestCode;
    }

}
