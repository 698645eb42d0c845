/*
 * Once the user is logged in, looks up drafts on a computation thread and opens the suggested
 * users screen on the main thread only if there are none. Without login, it asks to be called back
 * after login.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestedUserLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(final Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        }
        // Suggested users are only shown when there are no drafts
        CreationApi.getInstance().observeDrafts().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).first().subscribe(drafts -> {
            // Because of first(), only the first emitted list is checked, and a null list counts
            // the same as an empty one.
            if (drafts == null || drafts.size() == 0) {
                Activities.startActivity(context, SuggestedUsersActivity.createIntent(context, LoginLocationType.NOT_LOGIN));
            }
        });
        // HANDLED is returned at once, before the drafts check completes, so it does not tell
        // whether the screen opened.
        return LinkHandleResult.HANDLED;
    }
}
