/*
 * Shows one user's profile by placing a UserProfileFragment in the content container. The
 * fragment's arguments come from the intent extras or from saved state. onCreate reads the user
 * id, user name and artist-page flag, and onSaveInstanceState writes the same three keys back, so
 * a recreated activity builds the same fragment. Launcher builds the intent that carries these
 * extras and plays a matching slide-in animation. The menu, report and settings overrides, along
 * with the lifecycle calls to shareHelper, fill out the screen's behaviour.
 */
package com.dalviza.melribex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.dalviza.melribex.activity.user.UserProfileFragment;
import com.dalviza.melribex.activity.user.UserProfileFragment$11;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;
import com.dalviza.melribex.widget.MelribexShareHelper;

public class ProfileActivity extends RxBaseActivity {
    /**
     * These three keys are shared by Launcher's intent extras and by onSaveInstanceState, so
     * onCreate reads both sources the same way.
     */
    private static final String userIdExtra = ActivityConstants.extraName("USERID");
    private static final String userNameExtra = ActivityConstants.extraName("USER_NAME");
    private static final String fromArtistPageExtra = ActivityConstants.extraName("FROM_ARTIST_PAGE");

    private UserProfileFragment profileFragment;

    private MelribexShareHelper shareHelper;

    private String userId = null;
    private String userName = null;
    private boolean fromArtistPage = false;

    public static String getFromArtistPageExtra() {
        return fromArtistPageExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // Binding runs after setContentView, so the view binder can find the fab in the inflated
        // layout.
        ButterKnife.bind(this);

        shareHelper = new MelribexShareHelper(this, MelribexDetailViewListenerAdapter.Container.Profile.name());

        // The three values are read from this bundle with the same keys that onSaveInstanceState
        // writes.
        Bundle bundle = Bundles.getActivityExtras(this, savedInstanceState);
        userId = bundle.getString(userIdExtra);
        userName = bundle.getString(userNameExtra);
        fromArtistPage = bundle.getBoolean(fromArtistPageExtra, false);

        UserProfileFragment.Factory factory = new UserProfileFragment.Factory();

        // Supplying an id, a name or both marks the profile as not the viewer's own. If neither is
        // given, the my-profile key is never put.
        if (userId != null) {
            factory.bundle.putString(UserProfileFragment.getUserIdKey(), userId);
            factory.bundle.putBoolean(UserProfileFragment.getMyProfileKey(), false);
        }

        if (userName != null) {
            factory.bundle.putString(UserProfileFragment.getUsernameKey(), userName);
            factory.bundle.putBoolean(UserProfileFragment.getMyProfileKey(), false);
        }

        // The artist-page flag is always passed, and it is false when the bundle lacks it.
        factory.bundle.putBoolean(UserProfileFragment.getFromArtistPageKey(), fromArtistPage);

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(factory.bundle);
        profileFragment = fragment;

        // The fragment is replaced, not added, on every onCreate, so a recreated activity holds
        // exactly one profile fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, profileFragment)
                .commit();

        configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);
    }

    protected final CustomDimension[] getCustomDimensions() {
        return CustomDimension.builder()
                .add(UserManager.getInstance().isLoggedIn(), Integer.valueOf(8), Tracking.getScreenName())
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share helper follows the activity's resume and pause.
        shareHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shareHelper.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing these fields lets onCreate rebuild identical fragment arguments after
        // recreation.
        outState.putString(userIdExtra, userId);
        outState.putString(userNameExtra, userName);
        outState.putBoolean(fromArtistPageExtra, fromArtistPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final boolean onHomeSelected(MenuItem item) {
        finish();
        // This reverses the slide animation that Launcher.launch applies.
        overridePendingTransition(R.anim.fg_slide_in_from_left, R.anim.fg_slide_out_to_right);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setMenuItemVisible(R.id.menu_item_refresh, true);
        setMenuItemVisible(R.id.menu_item_settings, true);
        setMenuItemVisible(R.id.menu_item_report_user, true);
        setMenuItemVisible(R.id.menu_item_share_profile, true);
        setMenuItemVisible(R.id.menu_item_copy_profile_link, true);
        // Returning true keeps the menu shown with all five items visible.
        return true;
    }

    @Override
    protected final boolean reportUser() {
        UserProfileFragment fragment = profileFragment;
        // Only ask for confirmation once the profile's user is known
        if (fragment.user != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(R.string.fg_string_report_user_description);
            // The positive button gets a listener built from the fragment and this activity.
            builder.setPositiveButton(R.string.fg_string_yes, new UserProfileFragment$11(fragment, this));
            builder.setNegativeButton(R.string.fg_string_no, null);
            builder.show();
        }
        // The item counts as handled even when no dialog appears because the user is still null.
        return true;
    }

    @Override
    protected final boolean openSettings() {
        PreferencesActivity.start(this);
        return true;
    }

    public static class Launcher {
        public Intent intent;
        Context context;

        public Launcher(Context context) {
            this.context = context;
            intent = new Intent(context, ProfileActivity.class);
        }

        /**
         * The setters return this, so calls can be chained before launch().
         */
        public final Launcher setUserId(String user_id) {
            intent.putExtra(userIdExtra, user_id);
            return this;
        }

        public final Launcher setUserName(String username) {
            intent.putExtra(userNameExtra, username);
            return this;
        }

        public final Launcher launch() {
            context.startActivity(intent);

            // The slide animation applies only when the context is an Activity. Any other context
            // starts the screen without it.
            if (Activity.class.isInstance(context)) {
                Activity activity = Activity.class.cast(context);
                activity.overridePendingTransition(R.anim.fg_slide_in_from_right, R.anim.fg_slide_out_to_left);
            }

            return this;
        }
    }
}
