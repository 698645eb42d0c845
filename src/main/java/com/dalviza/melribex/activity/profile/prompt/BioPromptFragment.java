/*
 * Text prompt for the user's bio, prefilled from the signed-in user or left empty, and sent under
 * the "bio" key.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.util.Session2;

public class BioPromptFragment extends TextPromptFragment {
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = super.onCreateView(inflater, container, savedInstanceState);
        this.setupField(R.drawable.fg_ic_bio, R.string.fg_string_hint_bio, Session2.getInstance().isLoggedIn() ? Session2.getInstance().getUser().getBio() : "");
        // Marked VALID even when empty. With no validate override, the base class reports at once,
        // so any bio text, including none, is accepted.
        this.setValidationState(PromptState.VALID);
        return root;
    }

    @Override
    public final void addParams(RequestParams params) {
        params.put("bio", this.inputField.getText().toString());
    }
}
