/*
 * Prompt for the email address that checks the format locally and then, unless it is the signed-in
 * user's current email, asks the server through an EmailCheckRequest. validate moves the state
 * from INVALID to FORMAT_VALID and then to VALID or CHECKING. In the CHECKING case this method
 * does not report itself; it hands the value and this fragment to an EmailCheckCallback.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.analytics.AnalyticsEvent;
import com.dalviza.melribex.analytics.AnalyticsTracker;
import com.dalviza.melribex.engine.MelribexRepository;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.request.api.EmailCheckRequest;
import com.dalviza.melribex.util.Session2;

public class EmailPromptFragment extends TextPromptFragment {
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = super.onCreateView(inflater, container, savedInstanceState);
        // 33 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_EMAIL_ADDRESS, which brings up the email
        // keyboard.
        this.inputField.setInputType(33);
        String email = Session2.getInstance().isLoggedIn() ? Session2.getInstance().getUser().getEmail() : "";
        this.setupField(R.drawable.fg_icon_email, R.string.fg_string_email, email);
        return root;
    }

    @Override
    public final void validate(boolean email) {
        String value = this.inputField.getText().toString();
        String errorMessage = null;
        // Starts from INVALID so that a VALID or CHECKING state left by an earlier run never
        // survives a new check.
        this.setValidationState(PromptState.INVALID);
        if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            this.setValidationState(PromptState.INVALID);
            errorMessage = this.getResources().getString(R.string.fg_string_err_you_must_enter_a_valid_email_address);
        } else {
            errorMessage = null;
            this.setValidationState(PromptState.FORMAT_VALID);
        }

        this.setErrorMessage(errorMessage);
        if (this.getValidationState() == PromptState.INVALID) {
            this.reportValidation(false);
        } else {
            if (Session2.getInstance().isLoggedIn() && value.equals(Session2.getInstance().getUser().getEmail())) {
                // Unchanged email of the signed-in user needs no server check
                this.setValidationState(PromptState.VALID);
                this.reportValidation(false);
            } else {
                AnalyticsTracker.track(AnalyticsEvent.Email_Attempts);
                this.setValidationState(PromptState.CHECKING);
                // The callback gets this fragment and the flag that was passed to validate.
                EmailCheckRequest checkReq = (EmailCheckRequest)(new EmailCheckRequest()).setValue(value).setCallback(new EmailCheckCallback(this, email));
                MelribexRepository.getInstance().submit(checkReq);
            }

        }
    }

    @Override
    public final void addParams(RequestParams params) {
        params.put("email", this.inputField.getText().toString());
    }
}
