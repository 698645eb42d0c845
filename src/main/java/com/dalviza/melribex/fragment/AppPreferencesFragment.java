/*
 * Runs the settings screen loaded from app_prefs: an Instagram connect checkbox, three follow or
 * like links, and the auto-crop mode list. Instagram state is the access token stored in Prefs.
 * Whether a token is stored decides the checkbox state, whether tapping follow calls the Instagram
 * API, and whether the summary shows the fetched user name. Connecting starts an auth activity
 * whose success comes back through onActivityResult, while disconnecting just removes the token.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Instagram;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class AppPreferencesFragment extends PreferenceFragment {

	/**
	 * Lets onActivityResult recognise the result of the Instagram auth activity.
	 */
	private static final int REQUEST_INSTAGRAM_AUTH = 100;

	private CheckBoxPreference igPref;
	private Preference followOnIgPref;
	private Preference followOnTwPref;
	private Preference followOnFbPref;
	private ListPreference autoCropModePref;

	private Prefs prefs;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.app_prefs);

		final Resources res = getResources();
		// Preference keys come from string resources and must match the keys declared in
		// app_prefs.
		igPref = CheckBoxPreference.class.cast(findPreference(res.getString(R.string.fg_string_instagram)));
		followOnIgPref = Preference.class.cast(findPreference(res.getString(R.string.fg_string_follow_on_instagram)));
		followOnTwPref = Preference.class.cast(findPreference(res.getString(R.string.fg_string_follow_on_twitter)));
		followOnFbPref = Preference.class.cast(findPreference(res.getString(R.string.fg_string_follow_on_facebook)));
		autoCropModePref = ListPreference.class.cast(findPreference(res.getString(R.string.fg_string_auto_crop_mode)));

		setInstagramUsername();

		autoCropModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// Only the two aspect labels update Prefs and the summary; returning true still
				// lets any chosen value be stored.
				if (newValue.equals(res.getString(R.string.fg_string_aspect_fill))) {
					Prefs.setDefaultCropAspectFill();
					preference.setSummary(R.string.fg_string_aspect_fill);
				}
				else if (newValue.equals(res.getString(R.string.fg_string_aspect_fit))) {
					Prefs.setDefaultCropAspectFit();
					preference.setSummary(R.string.fg_string_aspect_fit);
				}
				return true;
			}
		});

		followOnIgPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				Tracking.trackGaEvent("Settings", "FollowOnInstagram");
				// With no token the click returns false, so the preference's default click
				// handling runs instead of the follow request.
				boolean consume = false;
				if (Prefs.hasIgAccessToken()) {
					followOnInstagram();
					consume = true;
				}
				return consume;
			}
		});

		followOnTwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				Tracking.trackGaEvent("Settings", "FollowUsOnTwitter");
				// Returning false leaves the link's default click handling in place after the
				// event is tracked.
				return false;
			}
		});

		followOnFbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				Tracking.trackGaEvent("Settings", "LikeUsOnFacebook");
				return false;
			}
		});

		// The checkbox mirrors whether a token is stored, not its own saved value.
		igPref.setChecked(Prefs.hasIgAccessToken());
		igPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				boolean consume;
				// Returning true on disconnect lets the box uncheck. Returning false on connect
				// keeps it unchecked until onActivityResult sees a successful auth.
				if (Prefs.hasIgAccessToken()) {
					Prefs.removeIgAccessToken();
					setInstagramUsername();
					consume = true;
				}
				else {
					final Intent intent =
							new Intent("com.dalviza.melribex.InstagramAuthActivity.AUTHENTICATE");
					startActivityForResult(intent, REQUEST_INSTAGRAM_AUTH);
					consume = false;
				}
				return consume;
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Other results and request codes go to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_INSTAGRAM_AUTH:
				setInstagramUsername();
				// setChecked does not go through the change listener, so this marks the box
				// without starting another auth.
				igPref.setChecked(true);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setInstagramUsername() {
		if (Prefs.hasIgAccessToken()) {
			// Asks for the self user with the stored token; on success the response's
			// data.username becomes the summary, so {"data":{"username":"x"}} shows x.
			Instagram.getUser("self", Prefs.getIgAccessToken(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(final int status, final Header[] headers, final byte[] body) {
					final JsonNode node = Json.parseTree(new String(body));
					igPref.setSummary(node.get("data").get("username").asText());
				}

				@Override
				public void onFailure(final int status, final Header[] headers, final byte[] body, final Throwable error) {
					// The summary keeps its text when the user name cannot be fetched.
					Log.w("Fg/AppPreferencesFragment", "Fetching the Instagram user failed with status " + status, error);
				}
			});
		}
		else {
			// With no token the summary is blanked.
			igPref.setSummary("");
		}
	}

	private void followOnInstagram() {
		final Resources res = getResources();
		// Indeterminate, non-cancelable progress stays up until one of the two handlers below
		// dismisses it.
		final ProgressDialog dialog =
				ProgressDialog.show(getActivity(), null, getString(R.string.fg_string_following_on_instagram),
						true, false);

		// The account to follow is the user id held in a string resource.
		Instagram.followUser(res.getString(R.string.ig_flipagramapp_user_id), Prefs.getIgAccessToken(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(final int status, final Header[] headers, final byte[] body, final Throwable e) {
						dialog.dismiss();
						Toast.makeText(getActivity(), R.string.fg_string_there_was_a_problem_following,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(final int status, final Header[] headers, final byte[] body) {
						dialog.dismiss();
						Toast.makeText(getActivity(), R.string.fg_string_thank_you, Toast.LENGTH_LONG).show();
					}
				});
	}
}
