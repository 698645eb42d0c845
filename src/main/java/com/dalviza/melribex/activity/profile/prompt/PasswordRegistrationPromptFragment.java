/*
 * Password prompt for registration that sends the value under the enum name of
 * ProfileField.password.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.api.ProfileField;

public class PasswordRegistrationPromptFragment extends PasswordPromptFragment {
    @Override
    final String getFieldKey() {
        return ProfileField.password.name();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = super.onCreateView(inflater, container, savedInstanceState);
        // Sets the hint on the EditText itself, on top of the hint that setupField gave the form
        // field.
        this.inputField.setHint(R.string.fg_string_password);
        return root;
    }
}
