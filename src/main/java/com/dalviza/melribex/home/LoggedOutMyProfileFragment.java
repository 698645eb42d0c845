/*
 * Shows the Profile tab to logged-out users as a fixed layout. Each time the menu is prepared, it
 * resets the action bar, turns the toolbar navigation icon into a find-friends button and, on
 * Lollipop and later, colours the status bar. onOptionsItemSelected handles search, sharing or
 * copying the current user's profile URL, and editing the profile. onPrepareOptionsMenu sets
 * search and the profile items to hidden and leaves settings visible.
 */
package com.dalviza.melribex.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.ActionBarEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexSharingEvent;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.Menus;

public class LoggedOutMyProfileFragment extends MainFragment {

  public LoggedOutMyProfileFragment() { }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
     return inflater.inflate(R.layout.fragment_logged_out_my_profile, container, false);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // These calls go straight to the main activity with no optional lookup, so they need the
    // fragment to be attached.
    getMainActivity().configureActionBar(false, false);
    getMainActivity().getSupportActionBar().show();
    getMainActivity().setTitle("");
    getMainActivity().getToolbar().setNavigationIcon(R.drawable.fg_icon_actionbar_findfriends);
    // A new listener replaces the previous one on every menu preparation. Logged-in users send a
    // FindFriends/Profile action bar event before navigating. Logged-out users go through the
    // location relay tagged "Add Friends" and send no event.
    getMainActivity().getToolbar().setNavigationOnClickListener(v -> {
      if(AuthApi.isLoggedIn()) {
        new ActionBarEvent().withActionAndLabel("FindFriends", "Profile").send();
        if (Prefs.hasSeenSuggestedUsers()) {
          // Started as a plain activity with the label "Navigation Bar - Profile", whereas the
          // other fragments use a fragment activity with the Explore label.
          Activities.startActivity(getActivity(), FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Profile"));
        } else {
          Activities.startActivity(getActivity(), SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
        }
      } else {
        locationRelay.call("Add Friends");
      }
    });

    Menus.setVisible(menu, R.id.menu_item_settings, true);
    Menus.setVisible(menu, R.id.menu_item_search, false);
    Menus.setVisible(menu, R.id.menu_item_refresh, false);
    Menus.setVisible(menu, R.id.menu_item_share_profile, false);
    Menus.setVisible(menu, R.id.menu_item_copy_profile_link, false);
    Menus.setVisible(menu, R.id.menu_item_edit_profile, false);

    // setStatusBarColor exists only from API 21, and the color only shows once the window draws
    // system bar backgrounds, which is why the flag is added first. Older versions keep their
    // default status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getActivity().getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Styles.getPrimaryDarkColor(getContext()));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.menu_item_search:
        SearchActivity.start(getActivity());
        handled = true;
        break;
      case R.id.menu_item_share_profile:
        // The sharing metric is sent before the send intent starts, so it is recorded even if the
        // user cancels.
        MelribexSharingEvent melribexSharingEvent = new MelribexSharingEvent();
        melribexSharingEvent.shareType = "ShareProfile";
        melribexSharingEvent.send();
        String shareSubject = getString(R.string.fg_string_sharing_profile);
        // The profile URL of AuthApi.getCurrentUser() is put into the format string as its
        // argument, so a current user must exist here.
        String shareBody = getString(R.string.fg_string_sharing_my_profile, AuthApi.getCurrentUser().getProfileUrl());
        // The same body goes into both EXTRA_TITLE and EXTRA_TEXT, with the subject kept separate.
        // The intent is a plain ACTION_SEND of type text/plain, with no chooser.
        Activities.startActivity(getActivity(), new Intent()
          .setAction(Intent.ACTION_SEND)
          .putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject)
          .putExtra(android.content.Intent.EXTRA_TITLE, shareBody)
          .putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
          .setType("text/plain"));
        handled = true;
        break;
      case R.id.menu_item_copy_profile_link:
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the profile URL under the clip label "profileLink", then confirms with a toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("profileLink", AuthApi.getCurrentUser().getProfileUrl()));
        Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();
        handled = true;
        break;
      case R.id.menu_item_edit_profile:
        // Started through this fragment rather than the activity, via startFragmentActivity.
        Activities.startFragmentActivity(this, new Intent(getContext(), EditProfileActivity.class));
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }
}
