/*
 * Shows users suggested by the server, each with follow and unfollow actions. Rows come from an
 * ObjectAdapter, under a header text chosen by whether friends were found. onCreate reads the
 * extras and builds the listener, the adapter and the header. onResume fetches suggestions again
 * each time and replaces the list. followedCount is shared by the row clicks, the follow-all
 * callback and the final metrics event. Back, next, accept and follow-all success all end in
 * finishWithResult, which reports the count, clears the pending follow id and closes the screen
 * with RESULT_OK.
 */
package com.dalviza.melribex.activity.suggestedUsers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.user.UserListItemView;
import com.dalviza.melribex.activity.user.UserListItemViewListenerAdapter;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.FollowUsersCommand;
import com.dalviza.melribex.client.command.SuggestedUsersCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;
import com.dalviza.melribex.metrics.events.user.UserSuggestedUsersDisplayedEvent;
import com.dalviza.melribex.metrics.events.user.UserSuggestedUsersFollowedCompleteEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.ObjectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists suggested users that can be followed.
 */
public class SuggestedUsersActivity extends RxBaseActivity {

  /**
   * Makes the follow-more prompt in handleAccept appear at most once per instance; it is not saved
   * in onSaveInstanceState.
   */
  private boolean dialogShown = false;
  private int friendCount = 0;
  /**
   * Grows by one on each row follow click and is never lowered by unfollow; follow-all overwrites
   * it with the server's count.
   */
  private int followedCount = 0;

  /**
   * These two keys are also written in onSaveInstanceState, so a saved bundle carries the flags
   * under the same names onCreate reads.
   */
  private final static String extraNextInsteadOfDone = ActivityConstants.extraName("NEXT_INSTEAD_OF_DONE");
  private final static String extraEnableBack = ActivityConstants.extraName("ENABLE_BACK");

  private ListView listView;

  ProgressBar progressBar;

  private boolean nextInsteadOfDone;

  private boolean enableBack;

  private HttpClient httpClient;

  private UserListItemViewListenerAdapter listener;

  ObjectAdapter<User> userAdapter;

  private boolean foundFriends;

  private LoginLocationType loginLocation = LoginLocationType.NOT_LOGIN;

  /**
   * Always sends found-friends true, friend count 0, Next off and Back on, so the header shows the
   * follow-others text and the accept item is visible.
   */
  public static Intent createIntent(Context context, LoginLocationType loginLocationType) {
    return new Intent(context, SuggestedUsersActivity.class)
        .putExtra(extraNextInsteadOfDone, false)
        .putExtra(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, loginLocationType)
        .putExtra("EXTRA_FOUND_FRIENDS", true)
        .putExtra("EXTRA_FRIEND_COUNT", 0)
        .putExtra(extraEnableBack, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_list_of_users);
    listView = (ListView)findViewById(R.id.userList);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
    nextInsteadOfDone = extras.getBoolean(extraNextInsteadOfDone);
    enableBack = extras.getBoolean(extraEnableBack);
    configureActionBar(false, enableBack);
    foundFriends = extras.getBoolean("EXTRA_FOUND_FRIENDS");
    friendCount = extras.getInt("EXTRA_FRIEND_COUNT", 0);
    // If the extra is absent, getSerializable returns null, and finishWithResult treats null like
    // any value other than NOT_LOGIN.
    loginLocation = (LoginLocationType) extras.getSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE);
    httpClient = MelribexApplication.getInstance().httpClient;
    // Profile clicks are ignored. Follow and unfollow each send a tracking event, with screen set
    // to Y or N, before the base adapter handles the click.
    listener = new UserListItemViewListenerAdapter(this) {

    	@Override
        public final void onProfileClicked(UserListItemView view) {
        }

        @Override
        public final void onFollowClicked(UserListItemView userListItemView) {
            MelribexTTFollowEvent ttFollowEvent = MelribexTTFollowEvent.create();
            ttFollowEvent.source = "suggested_users";
            ttFollowEvent.screen = "Y";
            ttFollowEvent.userId = userListItemView.user.getId();
            ttFollowEvent.send();

            // Counted per click, so follow, unfollow, follow on the same user gives 2.
            followedCount++;
            super.onFollowClicked(userListItemView);
          }

        @Override
        public final void onUnfollowClicked(UserListItemView userListItemView) {
            MelribexTTFollowEvent ttFollowEvent = MelribexTTFollowEvent.create();
            ttFollowEvent.source = "suggested_users";
            ttFollowEvent.screen = "N";
            ttFollowEvent.userId = userListItemView.user.getId();
            ttFollowEvent.send();

            super.onUnfollowClicked(userListItemView);
        }

    };
    userAdapter = new ObjectAdapter<User>(User.class) {
    	@Override
        public View getView(int position, View v, ViewGroup container) {
        	// A new row is created, and the listener attached, only when there is no recycled
        	// view; setUser rebinds recycled rows to the current position.
        	if (v == null) {
        		v = new UserListItemView(SuggestedUsersActivity.this);
        		((UserListItemView)v).setListener(listener);
        	}
        	((UserListItemView)v).setUser(userAdapter.getItem(position));
        	return v;
        }
    };
    View inflate = getLayoutInflater().inflate(R.layout.view_follow_all_container, null);
    TextView followAllText = (TextView) inflate.findViewById(R.id.follow_all_text);
    // The header text depends only on the found-friends extra read above.
    if (!foundFriends) {
    	followAllText.setText(getString(R.string.fg_string_oops_no_friends_found));
    } else {
    	followAllText.setText(getString(R.string.fg_string_follow_other_interesting_users));
    }
    
    Button followAllButton = (Button) inflate.findViewById(R.id.follow_all_button);
    followAllButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
            // Collects the ids of every user currently held by the adapter.
            List<String> userIds = new ArrayList<>();

            for(User user : userAdapter.getItems()) {
                userIds.add(user.getId());
            }
            
            FollowUsersCommand c = new FollowUsersCommand();
            c.userIds = userIds;
            HttpClient httpClient = SuggestedUsersActivity.this.httpClient;
            c.callbacks = new FollowUsersCommand.Callbacks() {
				@Override
				public void onUsersFollowed(List<User> followedUsers) {
					// Replaces the click count with the number of users the server reports
					// followed, then closes the screen.
					followedCount = followedUsers.size();
					finishWithResult();
				}

				// Errors are dropped, so the screen stays open and nothing is shown.
				@Override
				public final void handleError(Throwable e) {
				}
            };
            
            httpClient.executeAsync((HttpCommand) c);

            // Sent in onClick, whether or not the follow request later succeeds.
            MelribexTTFollowEvent ttFollowEvent = MelribexTTFollowEvent.create();
            ttFollowEvent.source = userIds.toString();
            ttFollowEvent.screen = "Y";
            ttFollowEvent.userId = "user_profile";
            ttFollowEvent.sourceId = "unhandle";
            ttFollowEvent.send();
		}
	});
    // The header is added with its button hidden, so only the text shows.
    followAllButton.setVisibility(View.GONE);
    // The header is added before setAdapter, which ListView required before API level 19.
    listView.addHeaderView(inflate);
    listView.setAdapter(userAdapter);
  }

  @Override
  public final boolean shouldTrackEvent() {
    return false;
  }

  @Override
  public void onResume() {
  	super.onResume();

    // Runs on every resume, so coming back to this screen fetches the suggestions again.
    progressBar.setVisibility(View.VISIBLE);
		HttpClient httpClient = this.httpClient;
		SuggestedUsersCommand command = new SuggestedUsersCommand();
		// Uses the pending follow id kept in Prefs; finishWithResult clears it.
		command.userId = Prefs.getPendingFollowUserId();
		command.callbacks = new SuggestedUsersCommand.Callbacks() {
            @Override
			public void onSuccess(List<User> result) {
                ObjectAdapter<User> userAdapter = SuggestedUsersActivity.this.userAdapter;
				// The old items are cleared first, so each resume replaces the list instead of
				// appending duplicates.
				userAdapter.items.clear();
				userAdapter.notifyDataSetChanged();
                UserSuggestedUsersDisplayedEvent displayedEvent = new UserSuggestedUsersDisplayedEvent();
                displayedEvent.suggestedCount = result.size();
                displayedEvent.send();
                SuggestedUsersActivity.this.userAdapter.addItems(result);
            }

            @Override
			public void onFinish(boolean success) {
              // Hides the spinner whether the request succeeded or failed; failures also raise a
              // network-error toast via handleError.
              progressBar.setVisibility(View.GONE);
            }

            @Override
      			public final void handleError(Throwable e) {
      				Toasts.showNetworkError();
      			}
		};
		httpClient.executeAsync((HttpCommand) command);
	}
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only the two flags are saved; the counts, found-friends and login location are not.
    outState.putBoolean(extraNextInsteadOfDone, nextInsteadOfDone);
    outState.putBoolean(extraEnableBack, enableBack);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    // finish runs inside finishWithResult before the default back handling.
    finishWithResult();
    super.onBackPressed();
  }

  @Override
  public final boolean handleNext() {
    finishWithResult();
    return true;
  }

  @Override
  public final boolean handleAccept() {
    User user = AuthApi.getCurrentUser();
    long followings = user.getCounts().getFollowings();
    // For example, 4 existing followings plus 0 friends plus 3 follow clicks gives 7, which is
    // below 10, so the first accept shows the dialog. A second accept finishes at once because
    // dialogShown is already true. The positive button has no listener, so it only closes the
    // dialog.
    if (followings + friendCount + followedCount < 10L && !dialogShown) {
      dialogShown = true;
      new AlertDialog.Builder(SuggestedUsersActivity.this)
      .setTitle(R.string.fg_string_wait_there_is_more)
      .setMessage(R.string.fg_string_the_more_users_you_follow)
      .setNeutralButton(R.string.fg_string_skip, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finishWithResult();
        }
      }).setPositiveButton(R.string.fg_string_ok, null)
      .show();
    } else {
      finishWithResult();
    }
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Exactly one of Next and Accept is visible, chosen by nextInsteadOfDone.
    Menus.setVisible(menu, R.id.menu_item_next, nextInsteadOfDone);
    Menus.setVisible(menu, R.id.menu_item_accept, !nextInsteadOfDone);
    return true;
  }

  final void finishWithResult() {
    UserSuggestedUsersFollowedCompleteEvent completeEvent = new UserSuggestedUsersFollowedCompleteEvent();
    completeEvent.followedCount = followedCount;
    completeEvent.send();
    // Cleared so a later suggestion request does not reuse this id.
    Prefs.clearPendingFollowUserId();
    setResult(RESULT_OK);
    finish();
    // The account toast is shown only when the screen was reached from a login flow.
    if (loginLocation!=LoginLocationType.NOT_LOGIN) {
      Toasts.forResource(R.string.fg_string_you_now_have_a_melribex_account).show();
    }
  }

}
