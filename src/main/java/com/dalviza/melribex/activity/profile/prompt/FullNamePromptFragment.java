/*
 * Text prompt for the full name, prefilled from the signed-in user or from
 * Session2.defaultFullName. It is checked locally for being non-empty and at most 30 characters
 * long.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.util.Session2;
import com.dalviza.melribex.util.StringUtils;

public class FullNamePromptFragment extends TextPromptFragment {
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = super.onCreateView(inflater, container, savedInstanceState);
        String name = Session2.getInstance().isLoggedIn() ? Session2.getInstance().getUser().getName() : null;
        if (StringUtils.isEmpty(name)) {
            name = Session2.defaultFullName();
        }

        this.setupField(R.drawable.fg_icon_real_name, R.string.fg_string_full_name, name);
        // 8289 is TYPE_CLASS_TEXT with the person-name variation and word capitalization.
        this.inputField.setInputType(8289);
        // The filter is set after setupField, so it limits later typing but does not trim the
        // prefilled name; validate still rejects a longer value.
        this.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        return root;
    }

    @Override
    public final void validate(boolean emailToVerify) {
        String errorMessage = null;
        String value = this.inputField.getText().toString();
        // The state stays INVALID unless the VALID branch is reached. For example, "" or a
        // 31-character name keeps INVALID along with an error message.
        this.setValidationState(PromptState.INVALID);
        if (value != null && value.length() != 0) {
            if (value.length() > 30) {
                errorMessage = MelribexApplication.getInstance().getResources().getString(R.string.fg_string_err_full_name_too_long);
            } else {
                this.setErrorMessage(null);
                this.setValidationState(PromptState.VALID);
            }
        } else {
            errorMessage = MelribexApplication.getInstance().getResources().getString(R.string.fg_string_err_you_must_enter_your_full_name);
        }

        this.setErrorMessage(errorMessage);
        // Reports with false whether the value passed or not.
        this.reportValidation(false);
    }

    @Override
    public final void addParams(RequestParams params) {
        params.put("name", this.inputField.getText().toString());
    }
}
