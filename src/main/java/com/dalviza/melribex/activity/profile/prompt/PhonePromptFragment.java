/*
 * Text prompt for the phone number, prefilled from the signed-in user or left empty, and sent
 * under "phoneNumber".
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.util.Session2;

public class PhonePromptFragment extends TextPromptFragment {
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View layout = super.onCreateView(inflater, container, savedInstanceState);
        String phone = Session2.getInstance().isLoggedIn() ? Session2.getInstance().getUser().getPhoneNumber() : "";
        this.setupField(R.drawable.fg_ic_phone, R.string.fg_string_hint_phone, phone);
        // 3 is TYPE_CLASS_PHONE, which brings up the phone keypad.
        this.inputField.setInputType(3);
        // Set after setupField so that even an empty number starts VALID. With no validate
        // override, any text is accepted.
        this.setValidationState(PromptState.VALID);
        return layout;
    }

    @Override
    public final void addParams(RequestParams params) {
        params.put("phoneNumber", this.inputField.getText().toString());
    }
}
