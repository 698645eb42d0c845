/*
 * Reports the user currently shown by a UserProfileFragment when a dialog button is clicked, then
 * shows a dialog telling whether the report went through. It reads fragment.user only at click
 * time, so that field must be set by then.
 */
package com.dalviza.melribex.activity.user;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.ReportUserCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.http.HttpClient;

public class UserProfileFragment$11 implements DialogInterface.OnClickListener {

    final UserProfileFragment fragment;
    final Activity            activity;

    public UserProfileFragment$11(UserProfileFragment userProfileFragment, Activity activity) {
        this.fragment = userProfileFragment;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        final HttpClient httpClient = MelribexApplication.getInstance().httpClient;
        ReportUserCommand command = new ReportUserCommand();
        command.userId = fragment.user.getId();
        // onFinish gets only a success flag, so any failure shows the network-error message, and
        // both dialogs use the activity passed to the constructor.
        command.callbacks = new ReportUserCommand.Callbacks() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_report_user_reported);
                        } else {
                            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_error_network);
                        }
                    }
                };
        httpClient.execute(command);

    }
}
