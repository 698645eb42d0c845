/*
 * Offers the signed-in user a bottom sheet with three ways to invite friends: Facebook, a text
 * message or email. Every option first adds a label for its channel to the caller's set, so the
 * caller can later see which channels were used, and repeated taps collapse into one entry. The
 * permalink (the base URL, a slash, then the current username) and the display name are computed
 * once when the sheet is built, and every click handler reuses them.
 */
package com.dalviza.melribex.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.BottomSheetDialogs;

import java.util.Set;

public class InviteFriendsHelper {


    public static void showInviteDialog(FragmentActivity activity, Set<String> surfacesSentInvites) {
        final android.content.res.Resources resources = activity.getResources();
        final String dotcomBaseUrl = Prefs.getDotcomBaseUrl();
        // getCurrentUser is dereferenced here before the sheet is shown, so a signed-in user is
        // required.
        final String currentUserPermalinkUrl = (dotcomBaseUrl + "/" + AuthApi.getCurrentUser().getUsername());
        final String currentUserDisplayName = Users.getDisplayName(AuthApi.getCurrentUser());

        new BottomSheetDialogs.Builder(activity)
                .addItem(R.string.fg_string_invite_via_facebook, v -> {
                    surfacesSentInvites.add("Invite - Facebook");
                    String message = resources.getString(R.string.fg_string_invite_friends_facebook);
                    FacebookApi.shareLink(activity, currentUserPermalinkUrl);

                })
                .addItem(R.string.fg_string_invite_via_text, v -> {
                    try {
                        // The label is recorded before the share starts, so it stays in the set
                        // even when no app can handle the intent.
                        surfacesSentInvites.add("Invite - Text");
                        String message = resources.getString(R.string.fg_string_invite_friends_textmessage, currentUserPermalinkUrl);

                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        // This MIME type together with the sms_body extra asks a messaging app to
                        // open a draft containing the invitation text.
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("sms_body", message);
                        Activities.startActivity(activity, smsIntent);

                    } catch (ActivityNotFoundException e) {
                        // Reached only when starting the text-message activity throws
                        // ActivityNotFoundException.
                        Dialogs.createMessageDialogByResId(activity, R.string.fg_string_unable_to_share_via_sms);
                    }
                })
                .addItem(R.string.fg_string_invite_via_email, v -> {
                    try {
                        surfacesSentInvites.add("Invite - Email");
                        String subject = resources.getString(R.string.fg_string_invite_friends_text_email_subject);
                        // The body resource takes two format arguments in this order: the
                        // permalink, then the display name.
                        String message = resources.getString(R.string.fg_string_invite_friends_text_email_body, currentUserPermalinkUrl, currentUserDisplayName);
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                        Activities.startActivity(activity, emailIntent);
                    } catch (ActivityNotFoundException e) {
                        Dialogs.createMessageDialogByResId(activity, R.string.fg_string_unable_to_share_via_email);
                    }
                })
                .create()
                .show();
    }
}
