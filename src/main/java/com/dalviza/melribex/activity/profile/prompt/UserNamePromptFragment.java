/*
 * Username prompt that checks the name locally, then on the server, and can hold the form back
 * while a reserved name is verified. validate runs Session2.validateUsername and skips the server
 * for the signed-in user's unchanged name. Otherwise it submits a UsernameCheckRequest with a
 * UsernameCheckCallback. onNext reads the instagramReserved and twitterReserved flags to show a
 * dialog or advance. onActivityResult handles request codes 1 and 2 by recording the pending state
 * and advancing. addParams sends the name, plus stored social tokens when the name matches the
 * stored account name.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.analytics.AnalyticsEvent;
import com.dalviza.melribex.analytics.AnalyticsTracker;
import com.dalviza.melribex.dialog.DialogButton;
import com.dalviza.melribex.dialog.MelribexDialog;
import com.dalviza.melribex.engine.MelribexRepository;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.request.api.ProfileField;
import com.dalviza.melribex.request.api.UsernameCheckRequest;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Session2;
import com.dalviza.melribex.util.StringUtils;

public class UserNamePromptFragment extends TextPromptFragment {
    /**
     * Flags read by onNext to choose the dialog. validate clears both before each server check.
     */
    boolean instagramReserved = false;
    boolean twitterReserved = false;
    /**
     * Listeners created once per fragment and reused by every dialog that onNext builds.
     */
    final View.OnClickListener instagramClick = new InstagramLinkClickListener(this);
    final View.OnClickListener twitterClick = new TwitterLinkClickListener(this);
    final View.OnClickListener dismissClick = new DismissClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The prefill is the signed-in username, or Session2.defaultUsername when that is null or
        // empty.
        String username = Session2.getInstance().isLoggedIn() ? Session2.getInstance().getUser().getUsername() : null;
        if (StringUtils.isEmpty(username)) {
            username = Session2.defaultUsername();
        }

        this.setupField(R.drawable.fg_icon_username, R.string.fg_string_username, username);
        // 524289 is TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        this.inputField.setInputType(524289);
        InputFilter filter1 = new InputFilter.LengthFilter(30);
        InputFilter filter2 = new UsernameCharFilter(this);
        // Length is capped at 30 first, then UsernameCharFilter filters the characters. Both are
        // set after setupField, so they act on later edits and not on the prefilled name.
        this.inputField.setFilters(new InputFilter[]{filter1, filter2});
        return root;
    }

    @Override
    public final void validate(boolean emailToVerify) {
        Resources res = this.getResources();

        String username = this.inputField.getText().toString();

        String validationError;

        // Pair.first says whether the format is valid; Pair.second carries the error text when it
        // is not.
        Pair<Boolean, String> validationResult = Session2.validateUsername(username);
        if (validationResult.first) {
            validationError = null;
            this.setValidationState(PromptState.FORMAT_VALID);
        }
        else {
            validationError = validationResult.second;
            this.setValidationState(PromptState.INVALID);
        }

        this.setErrorMessage(validationError);
        if (this.getValidationState() == PromptState.INVALID) {
            this.reportValidation(false);
        } else {
            // Cleared so that flags left from an earlier name do not carry over to this one.
            this.instagramReserved = false;
            this.twitterReserved = false;
            if (Session2.getInstance().isLoggedIn() && username.equals(Session2.getInstance().getUser().getUsername())) {
                // Unchanged username of the signed-in user needs no server check
                this.setValidationState(PromptState.VALID);
                this.reportValidation(false);
            } else {
                AnalyticsTracker.track(AnalyticsEvent.Username_Attempts);
                this.setValidationState(PromptState.CHECKING);
                // Besides this fragment, the callback receives the resources, the checked name and
                // the emailToVerify flag.
                UsernameCheckRequest userNameReq = (UsernameCheckRequest)(new UsernameCheckRequest()).setValue(username).setCallback(new UsernameCheckCallback(this, res, username, emailToVerify));
                MelribexRepository.getInstance().submit(userNameReq);
            }
        }

    }

    @Override
    public final void onNext() {
        FragmentActivity activity = this.getActivity();
        // The state stays CHECKING while a dialog is open, or when there is no activity. It only
        // becomes VALID here when neither flag is set; otherwise onActivityResult can change it
        // later.
        this.setPendingState(PromptState.CHECKING);
        if (activity != null) {
            // A reserved name has to be verified with the matching social account first
            MelribexDialog dialog = (new MelribexDialog()).setCancelListener(new ReservedNameDialogListener(this));
            // Both names reserved: the dialog offers Instagram, Twitter and No. One reserved: Yes
            // and No for that service. None reserved: the prompt advances at once.
            if (this.instagramReserved && this.twitterReserved) {
                Analytics.trackEvent("Registration", "EmailSignup", "VerifiedModalBoth");
                dialog.setTitleResId(R.string.fg_string_name_reserved_need_both).addButton((new DialogButton()).setBackgroundColorRes(R.color.fg_color_instagram_blue).setTextColorRes(android.R.color.white).setTextRes(R.string.fg_string_name_reserved_on_instagram).setOnClickListener(this.instagramClick)).addButton((new DialogButton()).setBackgroundColorRes(R.color.fg_color_twitter_blue).setTextColorRes(android.R.color.white).setTextRes(R.string.fg_string_name_reserved_on_twitter).setOnClickListener(this.twitterClick)).addButton((new DialogButton()).setTextColorRes(R.color.fg_color_blue_text).setTextRes(R.string.fg_string_no).setOnClickListener(this.dismissClick)).show(this.getActivity());
            } else if (this.instagramReserved) {
                Analytics.trackEvent("Registration", "EmailSignup", "VerifiedModalInstagram");
                dialog.setTitleResId(R.string.fg_string_name_reserved_need_instagram).addButton((new DialogButton()).setBackgroundColorRes(R.color.fg_color_instagram_blue).setTextColorRes(android.R.color.white).setTextRes(R.string.fg_string_yes).setOnClickListener(this.instagramClick)).addButton((new DialogButton()).setTextColorRes(R.color.fg_color_blue_text).setTextRes(R.string.fg_string_no).setOnClickListener(this.dismissClick)).show(this.getActivity());
            } else if (this.twitterReserved) {
                Analytics.trackEvent("Registration", "EmailSignup", "VerifiedModalTwitter");
                dialog.setTitleResId(R.string.fg_string_name_reserved_need_twitter).addButton((new DialogButton()).setBackgroundColorRes(R.color.fg_color_twitter_blue).setTextColorRes(android.R.color.white).setTextRes(R.string.fg_string_yes).setOnClickListener(this.twitterClick)).addButton((new DialogButton()).setTextColorRes(R.color.fg_color_blue_text).setTextRes(R.string.fg_string_no).setOnClickListener(this.dismissClick)).show(this.getActivity());
            } else {
                this.setPendingState(PromptState.VALID);
                this.advance();
            }
        }

    }

    @Override
    public final void addParams(RequestParams params) {
        String userName = this.inputField.getText().toString();
        params.put("username", userName);
        String prevUserName = Prefs.getString("tw_user_id", null);
        // Twitter tokens are sent only when the name equals the value stored under "tw_user_id". A
        // missing pref is null, and equals(null) is false.
        if (userName.equals(prevUserName)) {
            String twAccessToken = Prefs.getString("tw_access_token", null);
            // Empty or missing tokens are left out rather than sent empty.
            if (twAccessToken != null && twAccessToken.length() > 0) {
                params.put(ProfileField.twAccessToken.name(), twAccessToken);
            }

            String tokenSecret = Prefs.getString("tw_access_token_secret", null);
            if (tokenSecret != null && tokenSecret.length() > 0) {
                params.put(ProfileField.twTokenSecret.name(), tokenSecret);
            }
        }

        // The same rule applies to the Instagram token, compared against "ig_user_name".
        prevUserName = Prefs.getString("ig_user_name", null);
        if (userName.equals(prevUserName)) {
            String igAccessToken = Prefs.getString("ig_access_token", null);
            if (igAccessToken != null && igAccessToken.length() > 0) {
                params.put(ProfileField.igAccessToken.name(), igAccessToken);
            }
        }

    }

    @Override
    public void onActivityResult(int activityRequestId, int responseCode, Intent data) {
        switch(activityRequestId) {
            // Request codes 1 and 2 share one path; -1 is Activity.RESULT_OK.
            case 1:
            case 2:
                if (responseCode == -1) {
                    this.setPendingState(PromptState.VALID);
                    this.advance();
                } else {
                    // A failed or cancelled verification still advances, but with the pending
                    // state INVALID and an error message.
                    this.setPendingState(PromptState.INVALID);
                    this.setErrorMessage(this.getActivity().getResources().getString(R.string.fg_string_err_this_user_name_must_be_validated));
                    this.advance();
                }
                break;
            default:
                // Any other request code goes to the base Fragment handling.
                super.onActivityResult(activityRequestId, responseCode, data);
        }

    }
}
