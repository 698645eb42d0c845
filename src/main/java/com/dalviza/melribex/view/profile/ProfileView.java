/*
 * A profile header that inflates its layout into itself, looks up every child view once, and fills
 * them from a User through setUser. The constructor registers this view as the click listener of
 * every interactive child and starts in the empty state by calling setUser(null), which depends on
 * all lookups having run. setUser decides which single follow-related button is visible from the
 * user's relationship status, shows or hides the follow-request row, and greys the count texts
 * when a private profile is not followed by the current user. onClick returns immediately unless a
 * listener has been set through setListener.
 */
package com.dalviza.melribex.view.profile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.RelationshipStatus;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;

public class ProfileView extends FrameLayout implements View.OnClickListener {

	private Listener listener;

	private RelativeLayout followRequestsLayout;
	private ImageButton checkButton, xButton, viewArtistButton;
	
	private CachedImageView avatarView;
	private TextView displayNameView, usernameView;
	private TextView postsCountView, flipagramsTextView, followingCountView, followersCountView;
	private TextView bioView, websiteView;
	private Button editProfileButton, followButton, followingButton, requestedButton;
	
	private View countsView, flipagramsView, followingView, followersView;
	
	public interface Listener {
	}

	private User user;
	
	public static class SimpleListener implements Listener {
	}
	
	public ProfileView(Context context) {
		this(context, null, 0);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors delegate here; the layout must be inflated before the lookups,
	 * and each cast assumes the id in that layout has that widget type.
	 */
	public ProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		View.inflate(context, R.layout.profile_view, this);

		followRequestsLayout = (RelativeLayout) this.findViewById(R.id.followRequestsLayout);
		checkButton = (ImageButton) this.findViewById(R.id.checkButton);
		xButton = (ImageButton) this.findViewById(R.id.xButton);
		viewArtistButton = (ImageButton) this.findViewById(R.id.btnViewArtist);
		
		avatarView = (CachedImageView) this.findViewById(R.id.avatar);
		displayNameView = (TextView) this.findViewById(R.id.displayName);
		usernameView = (TextView) this.findViewById(R.id.username);

		postsCountView = (TextView) this.findViewById(R.id.postsCount);
		flipagramsTextView = (TextView) this.findViewById(R.id.melribex_text);
		followingCountView = (TextView) this.findViewById(R.id.followingCount);
		followersCountView = (TextView) this.findViewById(R.id.followersCount);

		bioView = (TextView) this.findViewById(R.id.bio);
		websiteView = (TextView) this.findViewById(R.id.website);

		editProfileButton = (Button) this.findViewById(R.id.btnEditProfile);
		followButton = (Button) this.findViewById(R.id.btnFollow);
		followingButton = (Button) this.findViewById(R.id.btnFollowing);
		requestedButton = (Button) this.findViewById(R.id.btnRequested);

		countsView = this.findViewById(R.id.counts);
		flipagramsView = this.findViewById(R.id.flipagrams);
		followingView = this.findViewById(R.id.following);
		followersView = this.findViewById(R.id.followers);

		editProfileButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		followingButton.setOnClickListener(this);
		requestedButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		websiteView.setOnClickListener(this);
		flipagramsView.setOnClickListener(this);
		followingView.setOnClickListener(this);
		followersView.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		xButton.setOnClickListener(this);
		viewArtistButton.setOnClickListener(this);

		setUser(null);

		Graphics.tintImageView(viewArtistButton, getResources().getColor(R.color.fg_color_medium_grey));
	}

	@Override
	public void onClick(View v) {
		
		if (listener == null) return;
		
		switch (v.getId()) {
		case R.id.btnEditProfile:
		    break;
		case R.id.btnFollow:
		    break;
		case R.id.btnFollowing:
		    break;
		case R.id.btnRequested:
		    break;
		case R.id.avatar:
		    break;
		case R.id.website:
		    break;
		case R.id.flipagrams:
		    break;
		case R.id.following:
		    break;
		case R.id.followers:
		    break;
		case R.id.checkButton:
		    break;
		case R.id.xButton:
		    break;
		case R.id.btnViewArtist:
		    break;
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Static so other screens can reuse it; a verified user gets a 20dp right-hand icon tinted
	 * blue, otherwise the right drawable is removed.
	 */
	public static void applyVerifiedBadge(TextView name, boolean verified) {
		if (verified) {
			Graphics.setRightDrawable(name, MelribexApplication.getInstance().getResources().getDrawable(R.drawable.fg_icon_verified));
			Graphics.setCompoundDrawableBounds(name, Graphics.dpToPx(20), Graphics.dpToPx(20));
			Graphics.tintCompoundDrawables(name, name.getResources().getColor(R.color.fg_color_melribex_blue));
		} else {
			Graphics.setRightDrawable(name, null);
		}
	}

	public void setUser(User newUser) {
		this.user = newUser;
		// Only the name, counts and edit/follow buttons are reset here; username, avatar, bio,
		// website, the artist button and the following/requested buttons keep whatever they showed
		// before.
		if (user == null) {
			displayNameView.setText("");
			Graphics.setRightDrawable(displayNameView, null);
			countsView.setVisibility(View.VISIBLE);
			postsCountView.setText("0");
			flipagramsTextView.setText(getResources().getQuantityString(R.plurals.fg_string_flipagrams, 0));
			followingCountView.setText("0");
			followersCountView.setText("0");

			editProfileButton.setVisibility(View.GONE);
			followButton.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout when the user has
			// no artist id.
			viewArtistButton.setVisibility(!Strings.isNotBlank(user.getArtistId()) ? View.INVISIBLE : View.VISIBLE);			
			displayNameView.setText(Users.getDisplayName(user));
			applyVerifiedBadge(displayNameView, user.getVerified());
			usernameView.setText(user.getUsername());

			ImageLoader.loadImage(avatarView, user.getAvatarUrl());

			if (Strings.isNotBlank(user.getWebsiteUrl())) {
				websiteView.setVisibility(View.VISIBLE);
				SpannableString websiteString = new SpannableString(user.getWebsiteUrl());
				// The underline spans the whole URL, from index 0 to its length.
				websiteString.setSpan(new UnderlineSpan(), 0, user.getWebsiteUrl().length(), 0);
				websiteView.setText(websiteString);
			} else {
				websiteView.setVisibility(View.GONE);
			}

			if (user.getBio() != null && ! user.getBio().isEmpty()) {
				bioView.setVisibility(View.VISIBLE);
				bioView.setText(user.getBio());
			} else {
				bioView.setVisibility(View.GONE);
			}

			RelationshipStatus status = user.getRelationshipStatus();

			// Checks run in priority order: own profile, already following, request pending,
			// followed by them (button reads "follow back"), else plain follow; each branch leaves
			// exactly one of the four action buttons visible.
			if (user != null && Users.isCurrentUser(user)) {
				editProfileButton.setVisibility(View.VISIBLE);
				followButton.setVisibility(View.GONE);
				followingButton.setVisibility(View.GONE);
				requestedButton.setVisibility(View.GONE);
			} else if (status.isFollowedByYou()) {
				editProfileButton.setVisibility(View.GONE);
				followButton.setVisibility(View.GONE);
				followingButton.setVisibility(View.VISIBLE);
				requestedButton.setVisibility(View.GONE);
			} else if (status.isFollowedRequestedByYou()) {
				editProfileButton.setVisibility(View.GONE);
				followButton.setVisibility(View.GONE);
				followingButton.setVisibility(View.GONE);
				requestedButton.setVisibility(View.VISIBLE);
			} else if (status.isFollowedByThem()) {
				editProfileButton.setVisibility(View.GONE);
				followButton.setVisibility(View.VISIBLE);
				followButton.setText(R.string.fg_string_follow_back);
				followingButton.setVisibility(View.GONE);
				requestedButton.setVisibility(View.GONE);
			} else {
				editProfileButton.setVisibility(View.GONE);
				followButton.setVisibility(View.VISIBLE);
				followButton.setText(R.string.fg_string_follow);
				followingButton.setVisibility(View.GONE);
				requestedButton.setVisibility(View.GONE);
			}

			// Independent of the button chain above, so a pending request from them shows its
			// accept/decline row alongside whatever action button was chosen.
			if (status.isFollowRequestedByThem()) {
				followRequestsLayout.setVisibility(View.VISIBLE);
			    Graphics.tintImageView(xButton, getResources().getColor(R.color.fg_color_dark_grey));
			    Graphics.tintImageView(checkButton, getResources().getColor(android.R.color.white));
			} else {
				followRequestsLayout.setVisibility(View.GONE);
			}

			countsView.setVisibility(View.VISIBLE);

			// Posts combine flipagrams and reflips, e.g. 12 + 3 = 15, and 15 also selects the
			// plural form of the label.
			long melribexCount = user.getCounts().getFlipagrams() + user.getCounts().getReflips();

			postsCountView.setText(Strings.formatNumber(melribexCount));
			flipagramsTextView.setText(getResources().getQuantityString(R.plurals.fg_string_flipagrams, (int) melribexCount));

			followingCountView.setText(Strings.formatNumber(user.getCounts().getFollowings()));
			followersCountView.setText(Strings.formatNumber(user.getCounts().getFollowers()));
			
			TextView[] countViews = { postsCountView, followingCountView, followersCountView };
			// False only when viewing someone else's private profile that you do not follow; your
			// own profile, public profiles and followed private ones all enable.
			boolean shouldEnable = (user != null && !Users.isCurrentUser(user)) ?
					(Users.isPrivate(user) && !user.getRelationshipStatus().isFollowedByYou()) ? false
							: true
							:true;
			
			if (shouldEnable) {
				for (TextView tv : countViews) {
					// Restores the color saved by the greying branch; a view never greyed has no
					// tag and keeps its current color.
					if (tv.getTag(R.id.originalTextColor) != null) {
						tv.setTextColor((ColorStateList) tv.getTag(R.id.originalTextColor));
					}
				}
			}
			else {
				for (TextView tv : countViews) {
					// The original colors are saved only once, so greying a view again does not
					// overwrite them with the grey.
					if (tv.getTag(R.id.originalTextColor) == null) {
						tv.setTag(R.id.originalTextColor, tv.getTextColors());
					}
					tv.setTextColor(getResources().getColor(R.color.fg_color_dark_grey));
				}
			}
		}
	}

	/**
	 * Passing null makes onClick ignore every click again.
	 */
	public void setListener(Listener newListener) {
		this.listener = newListener;
	}
}
