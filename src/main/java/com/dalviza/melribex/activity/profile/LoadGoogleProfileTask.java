/*
 * Fetches the signed-in Google person in the background and stores three things in the activity's
 * extras: the token, a shortened display name, and the account name as the email. Then, on the
 * main thread, it either calls registerUser or cancels and finishes the activity. The activity's
 * googlePlusHelper client must already be signed in, because doInBackground reads the profile
 * through it.
 */
package com.dalviza.melribex.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.MetricsClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

class LoadGoogleProfileTask extends AsyncTask<Void, Void, Boolean> {
    final RegisterViaGoogleActivity activity;
    final String accessToken;

    LoadGoogleProfileTask(RegisterViaGoogleActivity activity, String accessToken) {
        this.activity = activity;
        this.accessToken = accessToken;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stored first, so the token is in extras even when the profile lookup fails; registerUser
        // later copies it into Prefs.
        activity.setGoogleAccessToken(accessToken);
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(activity.googlePlusHelper.apiClient);
        Boolean isSuccess;
        if (currentPerson == null) {
            activity.hideLoadingDialog();
            MetricsClient.logException(new IllegalStateException("google person==null"));
            isSuccess = false;
        } else {
            final String accountName = Plus.AccountApi.getAccountName(activity.googlePlusHelper.apiClient);
            final String name = currentPerson.getDisplayName();
            activity.setName(name);
            // Names of 30 or more characters are cut to their first 29, so a 35-character name
            // becomes 29 characters and a 29-character name is kept.
            if (activity.getName() != null && activity.getName().length() >= 30) {
                activity.setName(activity.getName().substring(0,29));
            }
            activity.setEmail(accountName);
            if (activity.getName() == null) {
                MetricsClient.logException(new IllegalStateException("google name==null"));
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        activity.hideLoadingDialog();
        // A null result counts as failure, just as false does.
        if (success != null && success) {
            activity.registerUser();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected void onPreExecute() {
        if (Dialogs.isActivityUsable((Context) activity)) {
            activity.getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_please_wait)).setCancelable(false);
        }
    }

}
