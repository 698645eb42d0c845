/*
 * Sends a comment-permission value to the privacy API and, once the request succeeds, publishes
 * that same value through a LiveData that observers read via getCheckPermissionResult.
 */
package com.ss.android.ugc.live.manager.privacy.vm;

import android.arch.lifecycle.MutableLiveData;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.ugc.live.tools.utils.rxutils.RxViewModel;
import com.ss.android.ugc.live.manager.privacy.PrivacyApi;

public class CommentPermissionViewModel extends RxViewModel {

    private MutableLiveData<Integer> permissionResult = new MutableLiveData<>();

    private PrivacyApi privacyApi;

    public CommentPermissionViewModel(PrivacyApi api) {
        this.privacyApi = api;
    }

    public void updateCommentPermission(int permission) {
        // The int is sent as its decimal string under the key comment_restrict. On error only a
        // stack trace is printed, and the LiveData keeps its previous value.
        addDisposable(this.privacyApi.setPrivacy("comment_restrict", String.valueOf(permission))
                .subscribe(response -> permissionResult.setValue(permission), ThrowableExtension::printStackTrace));
    }

    public MutableLiveData<Integer> getCheckPermissionResult() {
        return this.permissionResult;
    }
}
