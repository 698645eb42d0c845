/*
 * An RxJava action that ignores the value it receives and clears the signed-in account's ID token
 * from the Google auth cache, using the helper's activity as the context.
 */
package com.dalviza.melribex.gp;

import com.dalviza.melribex.Log;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import rx.functions.Action1;

public final class ClearTokenAction implements Action1 {
    private final GooglePlusHelper helper;
    private final GoogleSignInAccount account;

    private ClearTokenAction(GooglePlusHelper helper, GoogleSignInAccount account) {
        this.helper = helper;
        this.account = account;
    }

    public static Action1 create(GooglePlusHelper helper, GoogleSignInAccount account) {
        return new ClearTokenAction(helper, account);
    }

    @Override
    public final void call(Object value) {
        try {
            GoogleAuthUtil.clearToken(this.helper.activity, this.account.getIdToken());
        } catch (Exception e) {
            Log.w("Fg/GP", "Error clearing token, this could lead to trouble", e);
        }

    }
}
