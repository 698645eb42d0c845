/*
 * Hosts a single fragment listing one user's community posts under a toolbar. The toolbar title
 * depends on whether that user is the signed-in one. start puts the user id into the intent, and
 * initViews reads it back and picks the title. createFragment builds the list fragment for the id
 * with fixed tracking parameters.
 */
package com.ss.android.ugc.live.profile.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.ugc.core.depend.user.IUserCenter;
import com.ss.android.ugc.core.utils.ResourceUtils;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.community.fragments.CommunityFragmentFactory;
import com.ss.android.ugc.live.profile.communitycollect.base.ToolbarSingleFragmentActivity;

import java.util.HashMap;

import javax.inject.Inject;

public class CommuBrowseUserListActivity extends ToolbarSingleFragmentActivity{

    /**
     * Stays 0 until initViews sets it from the intent, and createFragment reads this field rather
     * than the intent.
     */
    long userId;

    @Inject
    IUserCenter userCenter;

    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, CommuBrowseUserListActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A missing extra yields 0, which is then compared against the current user id to choose
        // the title.
        userId = getIntent().getLongExtra("user_id", 0);
        if (userId == userCenter.currentUserId()) {
            setToolbarTitle(ResourceUtils.getString(R.string.commu_other_my_profile_list_title));
        } else {
            setToolbarTitle(ResourceUtils.getString(R.string.commu_other_profile_list_title));
        }
    }

    @Override
    protected Fragment createFragment() {
        // Both keys are set to other_profile even when the list belongs to the signed-in user.
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("enter_from", "other_profile");
        eventMap.put("event_page", "other_profile");
        return CommunityFragmentFactory.newUserCommuListFragment(userId, eventMap);
    }
}
