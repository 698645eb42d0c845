/*
 * Lets JavaScript start two native social flows: a Facebook read request, sent as an app broadcast
 * for whichever receiver listens for that action, and the native login dialog. The login path
 * shows the dialog on the current activity. When the dialog reports a login, it calls that
 * activity's onLoggedIn on the main thread.
 */
package com.dalviza.melribex.reactnative.social;

import android.content.Intent;

import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.dalviza.melribex.util.ActivityConstants;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;

public class ReactSocialPackage extends AbstractSingleModuleReactPackage {
    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactSocialModule(reactContext);
    }


    public static class ReactSocialModule extends AbstractReactModule {

        /**
         * Receivers must register for this same action value to get the Facebook request.
         */
        public static final String ACTION_REACT_FB_REQUEST = ActivityConstants.actionName("REACT_FB_REQUEST");

        public ReactSocialModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "ReactSocialModule";
        }

        @ReactMethod
        public void connectFacebookForReadAction() {
            Intent intent = new Intent(ACTION_REACT_FB_REQUEST);
            // Only broadcasts the request; the module gets no result back from it.
            getReactApplicationContext().sendBroadcast(intent);
        }

        @ReactMethod
        public void launchLoginDialog() {
            LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(LoginLocationType.REACT_NATIVE);
            // Requires the current activity to be an RxBaseActivity, since the cast needs its
            // support fragment manager.
            loginDialog.show(((RxBaseActivity) getCurrentActivity()).getSupportFragmentManager(), TAG);
            // The subscription is bound to the dialog's DESTROY event, so it ends with the dialog.
            // The activity is looked up again when a login is emitted, not captured when the
            // dialog is shown.
            loginDialog.authRelay.compose(loginDialog.bindUntilEvent(FragmentEvent.DESTROY))
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(loggedIn -> ((RxBaseActivity) getCurrentActivity()).onLoggedIn());
        }
    }
}
