/*
 * Shows the signed-in user's profile feed, with menu items to edit, share or copy a link to the
 * profile. Two Intent extras, which startWithAnimation() sets together, decide whether a right
 * slide on the feed goes back and whether finish() plays a slide-out animation. onBackPressed()
 * sends the feed impression metrics before leaving.
 */
package com.dalviza.melribex.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.GestureViewControlHelper;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexSharingEvent;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.Menus;

public class MyProfileActivity extends RxBaseFeedActivity {
    /**
     * Read once in onCreate and used by finish() to choose the exit animation.
     */
    private boolean slideAnimation;
    private boolean showGestureControl;
    private GestureViewControlHelper gestureHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ButterKnife.bind(this);

        configureActionBar(false, true);

        // A missing Intent or missing extra both give false.
        slideAnimation = Optional.ofNullable(getIntent())
                                 .map(i -> i.getBooleanExtra(ProfileActivity.showSlideAnimationExtra, false))
                                 .orElse(false);

        showGestureControl = Optional.ofNullable(getIntent())
                                     .map(i -> i.getBooleanExtra(ProfileActivity.supportSlideOutExtra, false))
                                     .orElse(false);

        // The gesture helper exists only when the extra is set, and it watches the view with id
        // feed.
        if (showGestureControl){
            gestureHelper = new GestureViewControlHelper(findViewById(R.id.feed));
            gestureHelper.attachListener();
            // Goes through onBackPressed() and not finish(), so the impression metrics are still
            // sent.
            gestureHelper.rightSlideListener = view -> {
                this.onBackPressed();
            };
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both menu methods need a signed-in user and throw IllegalStateException without one.
        User user = AuthApi.getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("user == null");
        }
        // The title is set again each time the menu is prepared, so it follows username changes.
        setTitle(user.getUsername());

        Menus.setVisible(menu, R.id.menu_item_edit_profile, true);
        Menus.setVisible(menu, R.id.menu_item_share_profile, true);
        Menus.setVisible(menu, R.id.menu_item_copy_profile_link, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final User user = AuthApi.getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("user == null");
        }

        switch (item.getItemId()) {
            case R.id.menu_item_edit_profile:
                Activities.startActivity(this, new Intent(this, EditProfileActivity.class));
                return true;
            case R.id.menu_item_share_profile:
                MelribexSharingEvent event = new MelribexSharingEvent();
                event.shareType = "ShareProfile";
                event.profileUserId = user.getId();
                // The share event is sent before the share Intent starts.
                event.send();

                // The text formatted with the profile URL becomes both the title and the body. The
                // subject is a separate fixed string.
                String profileUrlFormat = getString(R.string.fg_string_sharing_profile_other, user.getProfileUrl());
                String profileUrl = getString(R.string.fg_string_sharing_profile);
                Activities.startActivity(this, new Intent().setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, profileUrl)
                        .putExtra(Intent.EXTRA_TITLE, profileUrlFormat)
                        .putExtra(Intent.EXTRA_TEXT, profileUrlFormat)
                        .setType("text/plain"));
                return true;
            case R.id.menu_item_copy_profile_link:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // This link joins the base URL and the username, not user.getProfileUrl(), so it
                // can differ from the link that is shared.
                ClipData clip = ClipData.newPlainText("profileLink", Prefs.getDotcomBaseUrl() + "/" + user.getUsername());
                clipboard.setPrimaryClip(clip);

                Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();
                return true;
            default:
                // Other items, such as the up button set up by configureActionBar, go to the
                // parent class.
                return super.onOptionsItemSelected(item);
        }
    }

    public static void start(Context context) {
        Activities.startActivity(context, new Intent(context, MyProfileActivity.class));
    }

    /**
     * Both extras are true, so an activity opened this way supports the right-slide gesture and
     * plays the slide-out animation when it finishes.
     */
    public static void startWithAnimation(Context context) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        intent.putExtra(ProfileActivity.showSlideAnimationExtra, true);
        intent.putExtra(ProfileActivity.supportSlideOutExtra, true);
        Activities.startActivityWithTransition(context,
                intent,
                R.anim.fg_slide_in_from_right,
                R.anim.fg_slide_out_to_left);
    }

    @Override
    public void onBackPressed() {
        // Sent before super.onBackPressed(), so the event goes out before the activity finishes.
        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        super.onBackPressed();
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() and slides the screen out to the right, the reverse of the
        // slide-in from the right used by startWithAnimation().
        if (slideAnimation) {
            overridePendingTransition(R.anim.fg_slide_in_from_left, R.anim.fg_slide_out_to_right);
        }
    }
}
