/*
 * A form field for the user's website URL. It sets up the inherited input field for URI entry and
 * fills it with the logged-in user's saved URL. Each edit passes through WebsiteTextWatcher. On
 * validation it checks the text against Android's WEB_URL pattern, and on submit it adds the text
 * to the request as "websiteUrl".
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;
import com.dalviza.melribex.util.Session2;

public class WebsitePromptFragment extends TextPromptFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        TextView inputField = this.inputField;
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        inputField.addTextChangedListener(new WebsiteTextWatcher(this));

        // With no one logged in, the field starts blank.
        String website = "";
        if (Session2.getInstance().isLoggedIn()) {
            website = Session2.getInstance().getUser().getWebsiteUrl();
        }

        setupField(R.drawable.fg_ic_website, R.string.fg_string_hint_website, website);

        return root;
    }

    @Override
    public final void validate(boolean submitting) {
        setErrorMessage(validateWebsite(this.inputField.getText().toString()));
        setSubmitted(false);
    }

    @Override
    public final void addParams(RequestParams requestParams) {
        requestParams.put("websiteUrl", this.inputField.getText().toString());
    }

    private String validateWebsite(String website) {
        String errorMessage = null;
        // An empty entry is valid, so the website can be left out. For example, "" gives VALID
        // with a null message, while "not a url" fails the pattern and gives INVALID with the
        // error string.
        if (website.length() > 0 && Patterns.WEB_URL.matcher(website).matches() == false) {
            errorMessage = getResources().getString(R.string.fg_string_err_you_must_enter_a_valid_website);
            setPromptState(PromptState.INVALID);
        } else {
            setPromptState(PromptState.VALID);
        }
        return errorMessage;
    }
}
