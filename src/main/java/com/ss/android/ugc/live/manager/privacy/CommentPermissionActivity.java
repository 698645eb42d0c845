/*
 * Lets the user choose who may comment from four mutually exclusive options, and keeps the checked
 * box in step with the value the view model reports back. A tap on a row only sends a request
 * through CommentPermissionViewModel. The checkboxes, the stored user and the analytics event
 * change only when a result arrives in applyPermissionResult. currentPermission and switchType are
 * the shared state: the first decides which taps are ignored and which box to clear, and the
 * second is overwritten by every setPermissionChecked call and read when the change is logged.
 */
package com.ss.android.ugc.live.manager.privacy;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.ies.uikit.toast.ToastUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.ugc.core.depend.user.IUserCenter;
import com.ss.android.ugc.core.di.activity.DiAppCompatActivity;
import com.ss.android.ugc.core.model.user.UserFollowInfo;
import com.ss.android.ugc.core.model.user.api.IUser;
import com.ss.android.ugc.core.utils.V3Utils;
import com.ss.android.ugc.core.utils.ResourceUtils;
import com.ss.android.ugc.live.manager.privacy.vm.CommentPermissionViewModel;
import com.ss.android.ugc.share.R;

import dagger.Lazy;
import javax.inject.Inject;

public class CommentPermissionActivity extends DiAppCompatActivity {
    @BindView(R.id.back)
    TextView back;
    @BindView(com.facebook.R.id.title)
    TextView title;
    @BindView(com.ss.android.ugc.live.R.id.check_all)
    CheckBox checkAll;
    @BindView(com.ss.android.ugc.live.R.id.check_my_follower)
    CheckBox checkMyFollower;
    @BindView(com.ss.android.ugc.live.R.id.check_my_following)
    CheckBox checkMyFollowing;
    @BindView(com.ss.android.ugc.live.R.id.check_my_mutual)
    CheckBox checkMyMutual;
    @BindView(com.ss.android.ugc.live.R.id.my_follower_number)
    TextView myFollowerNumber;
    @BindView(com.ss.android.ugc.live.R.id.my_following_number)
    TextView myFollowingNumber;
    @BindView(com.ss.android.ugc.live.R.id.mutual_number)
    TextView mutualNumber;
    @Inject
    IUserCenter userCenter;
    @Inject
    protected Lazy<ViewModelProvider.Factory> viewModelFactory;
    private CommentPermissionViewModel viewModel;

    /**
     * Permission code (1 to 4) whose box is checked. It is read from the current user in onCreate
     * and replaced only in applyPermissionResult, so it tracks values reported back, not taps.
     */
    private int currentPermission;

    /**
     * Analytics label for the last code passed to setPermissionChecked, or empty for a code
     * outside 1 to 4. applyPermissionResult calls setPermissionChecked for the new code last, so
     * this holds the new code's label when the change is logged.
     */
    private String switchType = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ss.android.ugc.live.R.layout.activity_comment_permission);
        ButterKnife.bind(this);
        viewModel = ViewModelProviders.of(this, viewModelFactory.get()).get(CommentPermissionViewModel.class);
        // Restores the stored choice. A code outside 1 to 4 checks no box and leaves switchType
        // empty.
        currentPermission = userCenter.currentUser().getCommentRestrict();
        setPermissionChecked(currentPermission, true);
        title.setText(ResourceUtils.getString(com.ss.android.ugc.live.R.string.who_can_comment));
        // The three counts are filled only when follow info exists; otherwise those views keep the
        // text from the layout.
        UserFollowInfo info = userCenter.currentUser().getUserFollowInfo();
        if (info != null) {
            myFollowerNumber.setText(ResourceUtils.getString(com.ss.android.ugc.live.R.string.live_people, info.getFollowers()));
            myFollowingNumber.setText(ResourceUtils.getString(com.ss.android.ugc.live.R.string.live_people, info.getFollowings()));
            mutualNumber.setText(ResourceUtils.getString(com.ss.android.ugc.live.R.string.live_people, info.getFriends()));
        }
        // LiveData delivers each result the view model publishes to applyPermissionResult while
        // this activity is at least started.
        viewModel.getCheckPermissionResult().observe(this, this::applyPermissionResult);
    }

    // 1 = everyone, 2 = my following, 3 = my followers, 4 = mutual follows
    private void setPermissionChecked(int checkType, boolean chosen) {
        // Touches only one checkbox, because the boxes are not linked as a group, so the caller
        // must clear the old box itself. Example: setPermissionChecked(3, false) unchecks
        // checkMyFollower and sets switchType to "followers".
        switch (checkType) {
            case 1:
                checkAll.setChecked(chosen);
                switchType = "everyone";
                break;
            case 2:
                checkMyFollowing.setChecked(chosen);
                switchType = "follow";
                break;
            case 3:
                checkMyFollower.setChecked(chosen);
                switchType = "followers";
                break;
            case 4:
                checkMyMutual.setChecked(chosen);
                switchType = "followed";
                break;
            default:
                switchType = "";
                break;
        }
    }

    @OnClick({com.ss.android.ugc.live.R.id.check_all_container, com.ss.android.ugc.live.R.id.check_my_following_container,
            com.ss.android.ugc.live.R.id.check_my_follower_container,
            com.ss.android.ugc.live.R.id.check_my_mutual_container, R.id.back})
    void onCommentPermissionItemClick(View view) {
        // A row sends a request only when its code differs from currentPermission, so tapping the
        // row that is already checked does nothing. Back just closes the screen. Example: with
        // currentPermission 1, a tap on the mutual row calls requestPermissionChange(4).
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case com.ss.android.ugc.live.R.id.check_all_container:
                if (currentPermission != 1) {
                    requestPermissionChange(1);
                }
                break;
            case com.ss.android.ugc.live.R.id.check_my_following_container:
                if (currentPermission != 2) {
                    requestPermissionChange(2);
                }
                break;
            case com.ss.android.ugc.live.R.id.check_my_follower_container:
                if (currentPermission != 3) {
                    requestPermissionChange(3);
                }
                break;
            case com.ss.android.ugc.live.R.id.check_my_mutual_container:
                if (currentPermission !=
                        4) {
                    requestPermissionChange(4);
                }
                break;
            default:
        }
    }

    private void requestPermissionChange(int permissionType) {
        // Without a connection the user sees a toast and nothing is sent, so currentPermission and
        // the boxes stay as they were.
        if (!NetworkUtils.isNetworkAvailable(ResourceUtils.getContext())) {
            ToastUtils.displayToast(ResourceUtils.getContext(), com.ss.android.ugc.live.R.string.network_unavailable);
        } else {
            viewModel.updateCommentPermission(permissionType);
        }
    }

    /**
     * Order matters here. The old box is cleared using currentPermission before that field is
     * replaced, then the new box is checked, which also leaves switchType set for the new code.
     * Example: going from 1 to 4 unchecks checkAll, checks checkMyMutual and logs switch_type
     * "followed".
     */
    private void applyPermissionResult(int permission) {
        IUser user = userCenter.currentUser();
        // Stores the new code on the current user and hands that user back to the user center, so
        // later reads of the current user see it.
        user.setCommentRestrict(permission);
        userCenter.update(user);
        setPermissionChecked(currentPermission, false);
        currentPermission = permission;
        setPermissionChecked(currentPermission, true);
        trackSwitchMode(switchType);
    }

    /**
     * Logs a click event named privacy_switch_mode that carries the chosen label under
     * switch_type.
     */
    private void trackSwitchMode(String type) {
        V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.ACCOUNT, "comment_permission").put("switch_type",
                type).submit("privacy_switch_mode");
    }
}
