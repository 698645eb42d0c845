/*
 * Shows the options offered when playback ends (replay, learn more through the user link, and get
 * song) and counts down to an automatic replay. Callers supply the ids, music flags, user link,
 * player and listener through setters before use. onClick sends each tapped option to the
 * listener, and the CircularTimerView calls onTimerTick and onTimerFinished. Each tick hides the
 * overlay once less than 90% of the player's height is visible. A finished countdown replays only
 * when it belongs to the current melribexId.
 */
package com.dalviza.melribex.view.detail;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.widget.CircularTimerView;
import com.dalviza.melribex.widget.MelribexPlayerView;

/**
 * Renders a {@link PostRollView}, which is a series of options and information that
 * is rendered at the end of a Melribex playback
 */
public class PostRollView extends FrameLayout implements View.OnClickListener, CircularTimerView.CircularTimerListener {

	/**
	 * Every method used from this listener is called without a null check, so one must be set
	 * before any click or finished countdown.
	 */
	public static interface OnPostRollViewListener {
		public void onLearnMoreClicked(final Uri uri);

		public void onGetSongClicked();

		public void onAutoReplay();

		public void onReplayClicked();

		public void onPostRollShown(boolean showNoLinkMessage, boolean showSongSection);
	}

	/**
	 * A finished countdown acts only when this id equals melribexId.
	 */
	private String countDownMelribexId;
	private String melribexId;
	boolean hasMusic;
	boolean hasMusicBuyLinks;
	private String userLink;

	LinearLayout noLinkLayout;
	LinearLayout linkLayout;
	RelativeLayout tapToReplayLayout;
	RelativeLayout tapToReplayNoAutoPlayLayout;
	RelativeLayout learnMoreLayout;
	RelativeLayout getSong1Layout;
	RelativeLayout getSong2Layout;
	CircularTimerView timerView;
	private MelribexPlayerView player;
	View firstDivider;	
	View secondDivider;
	
	Animation fadeInAnimation;

	public OnPostRollViewListener listener;

	public void setListener(final OnPostRollViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Records the item the countdown was started for; onTimerFinished compares it with melribexId.
	 */
	public void setCountDownMelribexId(final String melribexId) {
		countDownMelribexId = melribexId;
	}

	public void setMelribexId(final String melribexId) {
		this.melribexId = melribexId;
	}

	public void setHasMusic(final boolean hasMusic) {
		this.hasMusic = hasMusic;
	}

	public void setHasMusicBuyLinks(final boolean hasMusicBuyLinks) {
		this.hasMusicBuyLinks = hasMusicBuyLinks;
	}

	public void setUserLink(final String userLink) {
		this.userLink = userLink;
	}

	/**
	 * The player must be set before a replay tap or any timer event, since both read it directly.
	 */
	public void setPlayer(final MelribexPlayerView player) {
		this.player = player;
	}

	public PostRollView(final Context context) {
		this(context, null);
	}

	public PostRollView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PostRollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.view_post_roll, this);
		
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fg_music_info_fade_in);

		noLinkLayout = (LinearLayout) findViewById(R.id.post_roll_no_link);
		linkLayout = (LinearLayout) findViewById(R.id.post_roll_link);
		tapToReplayLayout = (RelativeLayout) findViewById(R.id.tap_to_replay);
		tapToReplayNoAutoPlayLayout = (RelativeLayout) findViewById(R.id.tap_to_replay_no_auto_play);
		learnMoreLayout = (RelativeLayout) findViewById(R.id.learn_more);
		getSong1Layout = (RelativeLayout) findViewById(R.id.get_song_1);
		getSong2Layout = (RelativeLayout) findViewById(R.id.get_song_2);
		timerView = (CircularTimerView) findViewById(R.id.circular_timer);
		firstDivider = findViewById(R.id.divider1);
		secondDivider = findViewById(R.id.divider2);

		timerView.setCircularTimerListener(this);
		tapToReplayLayout.setOnClickListener(this);
		tapToReplayNoAutoPlayLayout.setOnClickListener(this);
		learnMoreLayout.setOnClickListener(this);
		getSong1Layout.setOnClickListener(this);
		getSong2Layout.setOnClickListener(this);
	}

	final boolean hasUserLink() {
		return !Strings.isEmpty(userLink);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.get_song_1 || v.getId() == R.id.get_song_2) {
			listener.onGetSongClicked();
		} else if (v.getId() == R.id.learn_more) {
			// userLink must be set before learn more is tapped, since it is parsed as the target
			// Uri.
			listener.onLearnMoreClicked(Uri.parse(userLink));
		} else if (v.getId() == R.id.tap_to_replay || v.getId() == R.id.tap_to_replay_no_auto_play) {
			// Playback restarts before the listener is told, for both replay layouts.
			player.startPlayback();
			listener.onReplayClicked();
		}
	}

	@Override
	public final void onTimerFinished() {
		// melribexId must be non-null. When the ids differ, the finished timer does nothing.
		if (this.melribexId.equals(this.countDownMelribexId)) {
			// Fraction of the player's height visible on screen. For example, 850 of 1000 pixels
			// gives 0.85, which is below 0.90, so the overlay hides instead of replaying.
			float visibility = Views.getVisibleHeightRatio(player);

			// Only replay automatically while the player is mostly on screen
			if (visibility < 0.90) {
				hide();
			} else {
				listener.onAutoReplay();
				player.startPlayback();
			}
		}
	}

	@Override
	public final void onTimerTick() {
		// Checked on every tick, so the overlay closes during the countdown as soon as the player
		// scrolls mostly off screen.
		float visibility = Views.getVisibleHeightRatio(player);

		if (visibility < 0.90) {
			hide();
		}
	}


	public final void hide() {
		timerView.stopAnimation();
		// Both the link and no-link layouts are hidden, whichever was shown; their animations are
		// cleared first so no running animation is left on them.
		noLinkLayout.clearAnimation();
		linkLayout.clearAnimation();
		noLinkLayout.setVisibility(View.GONE);
		linkLayout.setVisibility(View.GONE);
	}
}
