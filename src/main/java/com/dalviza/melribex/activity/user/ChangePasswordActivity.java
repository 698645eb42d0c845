/*
 * Lets the signed-in user change their password. When the accept action fires, the new password
 * must match its confirmation; a ChangePasswordCommand holding the old and new passwords then runs
 * asynchronously through the shared HttpClient while an uncancelable loading dialog is shown. The
 * command's callback hides the dialog and either closes the screen with RESULT_OK or shows an
 * error message, leaving the form open for another try.
 */
package com.dalviza.melribex.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.client.command.ChangePasswordCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.view.FormTextFieldView;
import com.dalviza.melribex.view.Menus;

public class ChangePasswordActivity extends BaseActivity {
    private FormTextFieldView currentPasswordField;
    private FormTextFieldView newPasswordField;
    private FormTextFieldView confirmPasswordField;
    private HttpClient httpClient;

    public static void start(final Context sourceContext) {
        final Intent targetIntent = new Intent(sourceContext, ChangePasswordActivity.class);
        Activities.startActivity(sourceContext, targetIntent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        configureActionBar(false, false);

        currentPasswordField = (FormTextFieldView) findViewById(R.id.currentPassword);
        newPasswordField = (FormTextFieldView) findViewById(R.id.newPassword);
        confirmPasswordField = (FormTextFieldView) findViewById(R.id.newPasswordAgain);
        this.httpClient = HttpClient.getInstance();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the accept item visible before the base class prepares the rest of the menu.
        Menus.setItemVisible(menu, R.id.menu_item_accept, true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean handleAccept() {
        // The request is sent only when the new and confirmation texts match exactly
        // (case-sensitive). The current password is not checked here and goes to the server as
        // typed.
        if (newPasswordField.editText.getText().toString().equals(confirmPasswordField.editText.getText().toString())) {
            // Uncancelable, so the user cannot back out of the dialog while the request is still
            // pending.
            getLoadingDialog().setIndeterminate(true).makeUncancelable().setMessage2(getString(R.string.fg_string_please_wait));

            final ChangePasswordCommand command = new ChangePasswordCommand();
            command.oldPassword = currentPasswordField.editText.getText().toString();
            command.newPassword = newPasswordField.editText.getText().toString();
            // Runs when the request ends. Both branches hide the loading dialog first. On failure
            // the activity stays open, so the typed fields keep their values.
            command.callbacks = new ChangePasswordCommand.Callbacks() {
                @Override public void onFinish(final boolean success) {
                    if (success) {
                        hideLoadingDialog();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        hideLoadingDialog();
                        Dialogs.createMessageDialogByResId(ChangePasswordActivity.this, R.string.fg_string_change_password_error);
                    }
                }
            };
            this.httpClient.executeAsync((HttpCommand) command);
        } else {
            Dialogs.createMessageDialogByResId(this, R.string.fg_string_err_passwords_dont_match);
        }

        // Returns true whether or not the request was sent, so the accept event counts as handled
        // even after the mismatch dialog.
        return true;
    }
}
