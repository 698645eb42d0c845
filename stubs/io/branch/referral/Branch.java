/*
 * Stand-in for io.branch.referral.Branch (Branch deep-link and attribution SDK), which is not
 * served here. It sends nothing: no session is opened with the Branch server, so referral
 * sessions and short links end with a BranchError (no connectivity) and the callers fall back
 * to their own deep links. Identity and events are kept in memory only.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Branch {
    private static final String TAG = "Branch";
    private static Branch instance;

    private final Context context;
    private String identity;
    private final List<String> completedActions = new ArrayList<>();

    private Branch(Context context) {
        this.context = context;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch(null);
        }
        return instance;
    }

    public void setIdentity(String userIdentity) {
        this.identity = userIdentity;
    }

    public void userCompletedAction(String action) {
        completedActions.add(action);
        Log.d(TAG, "userCompletedAction " + action);
    }

    /** No session can be opened without the Branch server: the listener gets an error. */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        return initSession(callback, data);
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data) {
        Log.d(TAG, "initSession " + data + ": not available");
        if (callback != null) {
            final BranchError error = new BranchError("Trouble initializing Branch: no connection to the Branch server",
                    BranchError.ERR_BRANCH_NO_CONNECTIVITY);
            post(() -> callback.onInitFinished(new JSONObject(), error));
        }
        return false;
    }

    static void post(Runnable runnable) {
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            new Handler(looper).post(runnable);
        } else {
            runnable.run();
        }
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
