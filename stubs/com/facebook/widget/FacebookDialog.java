/*
 * Stand-in for com.facebook.widget.FacebookDialog of the Facebook SDK 3 (served SDK 4 lacks it):
 * the native share dialog, which runs in the Facebook app. That app is not here, so the dialog
 * can never be presented: canPresentShareDialog answers false and present() fails.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.List;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    /** Told how a presented dialog ended. */
    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** A dialog call waiting for its result. */
    public static class PendingCall {
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        throw new FacebookException("The Facebook app is not available to show the share dialog");
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setApplicationName(String applicationName) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setFriends(List<String> friends) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
