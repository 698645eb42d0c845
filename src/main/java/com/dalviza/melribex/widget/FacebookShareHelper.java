/*
 * Shares a message and link on Facebook: it uses the native share dialog when the installed
 * Facebook app can show it, and otherwise falls back to a web feed dialog built with the Facebook
 * app id or the fb_app_id string resource. The instance share method registers the native dialog's
 * pending call with a UiLifecycleHelper, and handleActivityResult later logs whether it completed
 * or failed. initLifecycle must run before share with the native dialog, handleActivityResult or
 * saveState, because uiLifecycleHelper stays null until then. shareStatic needs no helper, so its
 * native dialog result is not tracked.
 */
package com.dalviza.melribex.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.fb.Facebook;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.Collections;
import java.util.List;

public class FacebookShareHelper {

    public final void share(final FragmentActivity activity, final String message, final String link) {

        // No friends are tagged; the same empty list becomes a zero-length array in the web
        // fallback.
        final List<String> friends = Collections.emptyList();

        if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog dialog = new FacebookDialog.ShareDialogBuilder(activity)
                .setApplicationName("Melribex")
                .setDescription(message)
                .setFriends(friends)
                .setLink(link)
                .build();

            // Tracking the pending call lets handleActivityResult match the result when Facebook
            // returns to the activity.
            uiLifecycleHelper.trackPendingDialogCall(dialog.present());
        } else {
            Bundle params = new Bundle();
            params.putString("name", "Melribex");
            params.putString("caption", message);
            params.putString("description", message);
            params.putString("link", link);
            params.putStringArray("friends", friends.toArray(new String[]{}));

            final WebDialog dlg;
            // The app id from the Facebook helper wins, and the fb_app_id resource is used only
            // when none is set.
            if (Facebook.hasAppId()) {
                dlg =  (new WebDialog.FeedDialogBuilder(activity, Facebook.getAppId(), params)).build();
            } else {
                dlg = (new WebDialog.FeedDialogBuilder(activity, activity.getString(R.string.fb_app_id), params)).build();
            }

            dlg.show();
        }
    }

    public static void shareStatic(final FragmentActivity activity, final String message, final String link) {

        // This version shows the same dialogs without a lifecycle helper, so it can be called
        // without an instance, but no completion or error is reported.
        if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            new FacebookDialog.ShareDialogBuilder(activity)
                    .setApplicationName("Melribex")
                    .setDescription(message)
                    .setLink(link)
                    .build()
                    .present();
        } else {
            Bundle params = new Bundle();
            params.putString("name", "Melribex");
            params.putString("caption", message);
            params.putString("description", message);
            params.putString("link", link);

            final WebDialog dlg;
            if (Facebook.hasAppId()) {
                dlg =  (new WebDialog.FeedDialogBuilder(activity, Facebook.getAppId(), params)).build();
            } else {
                dlg = (new WebDialog.FeedDialogBuilder(activity, activity.getString(R.string.fb_app_id), params)).build();
            }

            dlg.show();
        }
    }



    public UiLifecycleHelper uiLifecycleHelper;

    public final void initLifecycle(FragmentActivity activity, Bundle savedInstanceState) {
        // Any helper from an earlier call is destroyed first, so calling this again replaces it
        // instead of leaving the old one alive.
        if (null != uiLifecycleHelper) {
            uiLifecycleHelper.onDestroy();
            uiLifecycleHelper = null;
        }
        uiLifecycleHelper = new UiLifecycleHelper(activity, null);
        uiLifecycleHelper.onCreate(savedInstanceState);
    }


    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged, so callers get no signal of success or failure from this
        // method.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Fg/ShareHelper", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.info("Fg/ShareHelper", "Success!");
            }
        });

    }

    public final void saveState(Bundle outState) {
        // Saving the helper's state lets a pending dialog call survive the activity being
        // recreated.
        uiLifecycleHelper.onSaveInstanceState(outState);
    }
}
