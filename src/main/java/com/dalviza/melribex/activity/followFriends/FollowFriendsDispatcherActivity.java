/*
 * Runs a chain of follow-friends screens by remembering the request code of the last step that
 * returned OK and starting the next step from it. start puts the onboarding flag and source into
 * static fields that every dispatch reads. It therefore has to be called before the activity is
 * created. The last code is kept in instance state, so recreation resumes the chain rather than
 * restarting it, and any result other than OK ends it.
 */
package com.dalviza.melribex.activity.followFriends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.activity.profile.ProfileLauncher;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.fb.Facebook;
import com.dalviza.melribex.util.BundleUtil;
import com.dalviza.melribex.util.NetworkUtil;

/**
 * A dispatcher activity that starts the follow-friends steps one after another, based on
 * the request code of the last step that succeeded, and finally
 * {@link SuggestedUsersActivity}.
 **/
public class FollowFriendsDispatcherActivity extends BaseActivity{

    private static boolean fromOnboarding;
    private static String requestSource;
    /**
     * 0 means no step has finished yet; later values are request codes 1 to 6.
     */
    private int lastRequest = 0;

    public static void start(Activity activity, boolean onboarding, String source) {
        fromOnboarding = onboarding;
        requestSource = source;
        Intent intent = new Intent(activity, FollowFriendsDispatcherActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = BundleUtil.getState(this, savedInstanceState);
        if (state != null) {
            lastRequest = state.getInt("EXTRA_LAST_REQUEST", 0);
        }
        // Dispatch runs only on a fresh create, so a recreated activity waits for the pending
        // result instead of starting a step twice.
        if (savedInstanceState == null) {
            dispatch();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("EXTRA_LAST_REQUEST", lastRequest);
        super.onSaveInstanceState(outState);
    }

    private void dispatch() {
        switch (this.lastRequest) {
            case 0:
                // On Wi-Fi the step is started without a request code, so it never reports back
                // here. On other connections, code 2 leads next to code 4. Offline, code 1 leads
                // to code 5. Codes 4 and 5 then end at suggested users.
                if (NetworkUtil.isWifiConnected() && NetworkUtil.isConnected()) {
                    FollowFriendsActivity.start(this, requestSource, fromOnboarding);
                } else if (NetworkUtil.isConnected()) {
                    FollowFriendsActivity.startAlternateForResult(this, 2,
                                            requestSource, true, fromOnboarding);
                } else {
                    FollowFriendsActivity.startForResult(this, 1,
                                            requestSource, true, fromOnboarding);
                }
                break;
            case 1:
                FollowFriendsActivity.startAlternateForResult(this, 5,
                                        requestSource, false, fromOnboarding);
                break;
            case 2:
                FollowFriendsActivity.startForResult(this, 4,
                                        requestSource, false, fromOnboarding);
                break;
            case 3:
            case 4:
            case 5:
                SuggestedUsersActivity.start(this);
                break;
            case 6:
                finish();
                if (fromOnboarding) {
                    new ProfileLauncher(this).launch();
                }
                break;
            default:Log.d("Melribex/FollowFriendsDispatcherActivity", "Invalid activity to dispatch");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook sees every result before the OK check decides whether the chain goes on.
        Facebook.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            finish();
        } else {
            lastRequest = requestCode;
            dispatch();
        }
    }
}
