/*
 * Ignores its argument, hides the loading dialog of the captured LoginHelper's activity, then
 * shows a message dialog built from the password-reset-instructions-emailed string resource.
 */
package com.dalviza.melribex.login;

import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.Dialogs;

import rx.functions.Action1;

final /* synthetic */ class LoginHelper$$Lambda$19 implements Action1 {
    private final LoginHelper arg$1;

    private LoginHelper$$Lambda$19(LoginHelper loginhelper) {
        this.arg$1 = loginhelper;
    }

    public static Action1 lambdaFactory$(LoginHelper loginhelper) {
        return new LoginHelper$$Lambda$19(loginhelper);
    }

    @Override
    public final void call(Object arg0) {
        // The argument is never read, so any emitted value brings up the same dialog.
        this.arg$1.activity.hideLoadingDialog();
        Dialogs.createMessageDialogByResId(this.arg$1.activity, R.string.fg_string_a_password_reset_instructions_emailed).show();
    }
}
