/*
 * Base password prompt that masks the input and checks locally for a minimum length of 6. It sends
 * the text under a key that each subclass supplies through getFieldKey.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;

public abstract class PasswordPromptFragment extends TextPromptFragment {
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = super.onCreateView(inflater, container, savedInstanceState);
        this.setupField(R.drawable.fg_ic_lock, R.string.fg_string_password, "");
        // 129 is TYPE_CLASS_TEXT with the password variation, which hides the typed characters.
        this.inputField.setInputType(129);
        this.inputField.setHintTextColor(this.getResources().getColor(android.R.color.white));
        return root;
    }

    @Override
    public final void validate(boolean emailToVerify) {
        String errorMessage = null;
        String value = this.inputField.getText().toString();
        this.setValidationState(PromptState.INVALID);
        if (value != null && value.length() != 0) {
            // Example: "abcde" has 5 characters and gets the at-least-6 error, while "abcdef"
            // becomes VALID.
            if (value.length() < 6) {
                errorMessage = this.getResources().getString(R.string.fg_string_err_your_password_must_be_at_least_6_chars);
            } else {
                this.setValidationState(PromptState.VALID);
            }
        } else {
            errorMessage = this.getResources().getString(R.string.fg_string_err_you_must_enter_a_password);
        }

        this.setErrorMessage(errorMessage);
        this.reportValidation(false);
    }

    /**
     * Request key under which addParams puts the password text.
     */
    abstract String getFieldKey();

    @Override
    public final void addParams(RequestParams params) {
        String key = this.getFieldKey();
        params.put(key, this.inputField.getText().toString());
    }
}
