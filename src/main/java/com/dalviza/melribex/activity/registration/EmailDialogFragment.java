/*
 * Shows a dialog that asks for an email address, checks it against an email pattern and then asks
 * the server whether the address is free, reporting the result to the hosting activity. onAttach
 * binds the activity as the listener, and onCreateDialog builds the view with buttons that have no
 * handlers. onStart then puts click handlers on the real buttons so a click no longer closes the
 * dialog by itself. Both the Next button and the keyboard's next action go through submitEmail,
 * whose submitting flag allows one server check at a time.
 */
package com.dalviza.melribex.activity.registration;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.ValidateEmailCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.util.MelribexPatterns;

public class EmailDialogFragment extends AppCompatDialogFragment {

    EmailDialogListener listener;
    private EditText emailInput;
    private TextInputLayout emailLayout;
    private boolean submitting;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast requires the host activity to implement EmailDialogListener; a host that
            // does not fails here with a message naming the activity.
            listener = (EmailDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EmailDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        final View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.email_dialog_fragment, null);

        emailLayout = (TextInputLayout)dialogView.findViewById(R.id.emailAddressLayout);
        emailInput = (EditText)dialogView.findViewById(R.id.emailAddress);
        emailInput.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                submitEmail();
                return true;
            }
            return false;
        });

        // Dialog content and buttons; the button clicks are handled in onStart
        builder.setView(dialogView);
        builder.setTitle(R.string.fg_string_enter_your_email_address);
        // Passing null still creates the buttons; the handlers attached in onStart replace the
        // default behavior, which would close the dialog on any click, so an invalid or taken
        // address keeps the dialog open.
        builder.setPositiveButton(R.string.fg_string_next, null);
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialogView = (AlertDialog) getDialog();
        // AlertDialog buttons can only be looked up once the dialog has been shown, which
        // super.onStart does, so they are wired here rather than in onCreateDialog.
        if (dialogView != null)
        {
            Button positive = dialogView.getButton(Dialog.BUTTON_POSITIVE);
            positive.setOnClickListener(v -> submitEmail());

            Button negative = dialogView.getButton(Dialog.BUTTON_NEGATIVE);
            negative.setOnClickListener(v -> {
                listener.onEmailCancelled();
                dismiss();
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps a stray touch outside the dialog from closing it.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    final void submitEmail(){
        Log.i("Fg/EmailDialogFragment", "NEXT clicked");
        // While a check is pending, further clicks and keyboard actions are ignored.
        if(!submitting) {
            String error;
            if(!MelribexPatterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
                error = getString(R.string.fg_string_err_you_must_enter_a_valid_email_address);
            }
            else{
                error = null;
            }
            // A null error clears any message left from an earlier attempt.
            emailLayout.setError(error);
            if(error == null) {
                ValidateEmailCommand command = new ValidateEmailCommand();
                command.email = emailInput.getText().toString().trim();
                command.callbacks =  new ValidateEmailCommand.Callbacks() {
                    @Override
                    public void onResult(final Boolean emailIsAvailable) {
                        // Cleared first, so the user can retry whatever the answer is, even when
                        // the dialog is already gone.
                        submitting = false;
                        // A dialog cancelled or dismissed while the request was pending ignores
                        // the answer.
                        if (!isAdded()) return;
                        // A free address is handed to the host and closes the dialog; a taken one
                        // keeps it open with the error under the field.
                        if (emailIsAvailable) {
                            listener.onEmailEntered(command.email);
                            EmailDialogFragment.this.dismiss();
                        } else {
                            String errorMessage = getResources().getString(R.string.fg_string_err_this_email_address_is_already_in_use);
                            emailLayout.setError(errorMessage);
                        }
                    }

                    @Override
                    public final void handleError(Throwable e) {
                        // On a failure only the flag is reset; no message is shown and the dialog
                        // stays open, so Next can be pressed again.
                        submitting = false;
                    }
                };
                // Set before the call, so a second click arriving while the request is under way
                // is rejected.
                submitting = true;
                HttpClient.getInstance().executeAsync(command);
            }
        }
    }

    /**
     * Implemented by the activity that shows this dialog, as enforced in onAttach.
     */
    public interface EmailDialogListener {
        /** An address was entered and the server says it is free. */
        void onEmailEntered(String email);

        /** The dialog was cancelled. */
        void onEmailCancelled();
    }
}
