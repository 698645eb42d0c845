/*
 * Base class for one field of a multi-step profile form inside an activity. onAttach parses the
 * fragment tag into a field name and options and loads colors. validate reports through
 * reportValidation to the activity, cast to PromptListener. advance asks the activity, cast to
 * PromptHost, for the next prompt. addParams lets each prompt put its value into the shared
 * RequestParams.
 */
package com.dalviza.melribex.activity.profile.prompt;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.dalviza.melribex.R;
import com.dalviza.melribex.request.RequestParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class PromptFragment extends Fragment {
    protected int errorColor;
    protected int errorTextColor;
    protected int mediumGreyColor;

    protected String fieldTag = null;
    /**
     * Options after the colon in the tag. This stays the shared empty list when the tag has none.
     */
    protected List<String> fieldOptions = Collections.emptyList();
    protected int fieldState = FieldState.NORMAL;
    /**
     * validationState tracks the field's own check, and pendingState tracks a later step that
     * onNext may wait on. Both start as VALID.
     */
    private int validationState = PromptState.VALID;
    private int pendingState = PromptState.VALID;
    private String errorMessage;

    public void addParams(RequestParams params) {
    }

    public void onFocus() {
    }

    public void onNext() {
        this.advance();
    }

    public final void advance() {
        // Class.cast throws ClassCastException when the activity does not implement PromptHost;
        // the null check only covers a fragment with no activity.
        PromptHost host = (PromptHost) PromptHost.class.cast(this.getActivity());
        if (host != null) {
            host.showNextPrompt();
        }

    }

    /**
     * Default for prompts without checks: reports straight away and leaves the state unchanged.
     */
    public void validate(boolean emailToVerify) {
        this.reportValidation(false);
    }

    public final void reportValidation(boolean emailVerify) {
        PromptListener listener = (PromptListener)PromptListener.class.cast(this.getActivity());
        if (listener != null) {
            listener.onPromptValidated(this, emailVerify);
        }

    }

    public void setFieldState(int state) {
        this.fieldState = state;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The tag must be a String in the form "name:opt1,opt2", or attaching fails.
        if (this.getTag() == null || !String.class.isAssignableFrom(this.getTag().getClass())) {
            throw new IllegalArgumentException("PromptFragment android:tag attributes MUST be in the form name:opt1,opt2,...,optN");
        } else {
            // The tag holds the field name, optionally followed by comma-separated options
            String[] args = this.getTag().split(":");
            // Example: "avatar:register" gives fieldTag "avatar" and options ["register"]. Both
            // "bio" and "bio:" split into one part, so their options stay empty.
            this.fieldTag = args[0];
            if (args.length > 1 && args[1].length() > 0) {
                // Arrays.asList returns a fixed-size list, so the options can be read or replaced
                // but not added to.
                this.fieldOptions = Arrays.asList(args[1].split(","));
            }

            Resources res = activity.getResources();
            this.errorColor = res.getColor(android.R.color.black);
            this.mediumGreyColor = res.getColor(R.color.fg_color_medium_grey);
            this.errorTextColor = res.getColor(R.color.fg_color_text_error);
        }
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final int getValidationState() {
        return this.validationState;
    }

    public final void setValidationState(int validationState) {
        this.validationState = validationState;
    }

    public final int getPendingState() {
        return this.pendingState;
    }

    public void setPendingState(int pendingState) {
        this.pendingState = pendingState;
    }

    /**
     * Base prompts never report edits; TextPromptFragment overrides this with its dirty flag.
     */
    public boolean consumeDirty() {
        return false;
    }
}
