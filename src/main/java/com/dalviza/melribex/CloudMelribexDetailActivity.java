/*
 * Loads a melribex by the id in its intent through GetMelribexCommand on the shared HttpClient and
 * shows it in MelribexDetailView. Intent extras can also start playback or open a share sheet.
 * onResume registers on the application event bus and replays pending comment or like actions
 * flagged in Prefs, and onPause pauses the player and unregisters, so event handling happens only
 * while the screen is in front. A deletion event for the shown melribex closes the screen. A
 * failed load shows an error dialog whose button also closes it.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.client.command.GetMelribexCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.dialog.TweetDialogFragment;
import com.dalviza.melribex.fb.FacebookHelper;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.http.UnExpectedStatusCodeException;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.util.Events;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.detail.MelribexDetailView;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;
import com.dalviza.melribex.widget.MelribexShareHelper;

/**
 * Detail screen for a server-side melribex, fetched by the "MELRIBEX_ID" intent extra and
 * re-fetched from the refresh menu item.
 */
public class CloudMelribexDetailActivity extends RxBaseActivity
        implements MelribexDetailViewListenerAdapter.OnFacebookInteractionListener {
    /**
     * Its melribex field stays null until the first load succeeds, which the pending-action replay
     * in onResume and the deletion handler both depend on.
     */
    private MelribexDetailView                 detailView;
    private MelribexDetailViewListenerAdapter detailListener;
    /**
     * Receives every activity result first, before the request code is checked in
     * onActivityResult.
     */
    private FacebookHelper                     facebookHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_melribex_detail);

		detailView = (MelribexDetailView) findViewById(R.id.detail);
        facebookHelper = new FacebookHelper();

        // The adapter is built with this activity, and facebookListener is then assigned so that
        // Facebook interactions in the view reach onFacebookInteraction.
        detailListener = new MelribexDetailViewListenerAdapter(this, MelribexDetailViewListenerAdapter.Container.Detail, this);
        detailListener.facebookListener = this;
		detailView.setListener(detailListener);
        detailView.setFollowButtonEnable(true);

        setupActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);

        Intent intent = getIntent();

		// With no intent there is no MELRIBEX_ID to fetch, so the screen closes before any request
		// is made.
		if (intent == null) {
            finish();
            return;
        }

        loadMelribex(intent);
	}

    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the deletion handler only runs while this
        // screen is resumed.
        MelribexApplication.getInstance().eventBus.register(this);

        detailListener.resume();

        // A pending comment or like is replayed only if a melribex is already shown and the user
        // is logged in. Otherwise the flag is removed rather than kept. This includes a load that
        // has not finished yet, so the action is dropped, not retried.
        Melribex melribex = detailView.melribex;
        if (Prefs.contains("ACTION_PENDING_COMMENT")) {
            if (melribex != null && UserManager.getInstance().isLoggedIn())
                detailListener.onCommentClicked(detailView, false);
            else
                Prefs.remove("ACTION_PENDING_COMMENT");
        }

        if (Prefs.contains("ACTION_PENDING_LIKE")) {
            if (melribex != null && UserManager.getInstance().isLoggedIn())
                detailListener.onLikeClicked(detailView);
            else
                Prefs.remove("ACTION_PENDING_LIKE");
        }
    }

    protected void onPause() {
        super.onPause();

        // Playback stops when the screen leaves the foreground; onResume does not restart it, only
        // a load with SHOULD_PLAY does.
        detailView.player.pause();

        detailListener.pause();

        MelribexApplication.getInstance().eventBus.unregister(this);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean supres = super.onPrepareOptionsMenu(menu);

        // Only the refresh item is made visible here; the other items keep the state the base
        // class set.
        setMenuItemVisible(R.id.menu_item_refresh, true);

        return supres;
    }

    @Override
    protected final boolean onRefreshMenuItemClicked() {
        // Reuses the launch intent, so SHOULD_PLAY and SHOW_SHARE_SHEET take effect again on every
        // refresh.
        loadMelribex(getIntent());

        return true;
    }

    public void onEventMainThread(MelribexEvents.MelribexDeletedEvent event) {
        if (Events.addSubscriberIfAbsent(this, event)) {
            // Only a deletion of the melribex on screen closes it. The share count is tracked
            // before finishing.
            if (event.melribex.equals(detailView.melribex)) {
                int shareCount = new MelribexShareHelper(
                        this,
                        MelribexDetailViewListenerAdapter.Container.Detail.name()
                ).getShareCount(event.melribex);
                Tracking.track("Melribex Deleted",
                        "Share Count", shareCount);
                finish();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

        facebookHelper.onActivityResult(requestCode, resultCode, intent);

        // Only a successful result with request code 1235 does anything more: it opens the tweet
        // dialog with the returned SHARE_TEXT extra. Any other code, or a cancelled result, is
        // ignored here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1235:
                    TweetDialogFragment.newInstance(intent.getStringExtra("SHARE_TEXT")).show(getSupportFragmentManager(), "TWITTER");
                    break;
            }
        }
    }

    private void loadMelribex(Intent intent) {
        final String melribexId = intent.getStringExtra("MELRIBEX_ID");
        // SHOULD_PLAY counts by its presence alone, so even an extra set to false starts playback.
        // SHOW_SHARE_SHEET is read as a boolean that defaults to false.
        final boolean hasShouldPlay = intent.hasExtra("SHOULD_PLAY");
        final boolean shouldShowShareSheet = intent.getBooleanExtra("SHOW_SHARE_SHEET", false);

        final HttpClient client = HttpClient.getInstance();

        GetMelribexCommand command = new GetMelribexCommand();
        command.melribexId = melribexId;
        command.callbacks = new GetMelribexCommand.Callbacks() {
            @Override
            public void onSuccess(final Melribex melribex) {
                // The view gets the melribex before playback and the share sheet, so both act on
                // the loaded one.
                CloudMelribexDetailActivity.this.detailView.setMelribex(melribex);

                if (hasShouldPlay) {
                    CloudMelribexDetailActivity.this.detailView.player.play();
                }

                // Artist interactions are shown only when the music exists, reports having
                // interactions and returns a non-null list.
                if (melribex.getMusic() != null && melribex.getMusic().hasArtistInteractions()) {
                    if (melribex.getMusic() != null && melribex.getMusic().getArtistInteractions() != null) {
                        CloudMelribexDetailActivity.this.detailListener.showArtistInteractions(melribex);
                    }
                }

                if (shouldShowShareSheet) {
                    MelribexShareHelper shareHelper
                            = CloudMelribexDetailActivity.this.detailListener.shareHelper;

                    shareHelper.setMelribex(melribex);
                    // A melribex whose known creator is not the current user gets the others-share
                    // options, labelled with the creator's name. One of the user's own, or one
                    // with no creator, gets the own-share options.
                    if (melribex.getAsCloudMelribex().getCreatedBy() != null && !melribex.getAsCloudMelribex().getCreatedBy().isMe()) {
                        ShareMelribexDialog.show(
                                shareHelper.buildOthersShareOptions(melribex.getCreatedBy().getName()),
                                CloudMelribexDetailActivity.this
                        );
                    } else {
                        ShareMelribexDialog.show(
                                shareHelper.buildOwnShareOptions(),
                                CloudMelribexDetailActivity.this
                        );
                    }
                }
            }

            @Override
            public final void onError(Throwable e) {
                // A 404 status gets the does-not-exist message. Every other failure, including
                // other status codes and non-HTTP errors, falls through to the network error
                // message.
                if (UnExpectedStatusCodeException.class.isInstance(e)) {
                    UnExpectedStatusCodeException exception = UnExpectedStatusCodeException.class.cast(e);
                    if (exception.statusCode == 404) {
                        showErrorDialog(R.string.fg_string_error_melribex_does_not_exist);
                        return;
                    }
                }
                showErrorDialog(R.string.fg_string_error_network);
            }

            private void showErrorDialog(int errorMessageId) {
                // When Dialogs.canShowDialog refuses, no message appears and the screen stays
                // open.
                if (Dialogs.canShowDialog((Context) CloudMelribexDetailActivity.this)) {
                    new AlertDialog.Builder(CloudMelribexDetailActivity.this)
                            .setMessage(errorMessageId)
                                    .setPositiveButton(R.string.fg_string_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Acknowledging either error closes the screen, even when a
                                    // refresh fails while a melribex is already shown.
                                    CloudMelribexDetailActivity.this.finish();
                                }
                            })
                            .show();
                }
            }
        };
        // The outcome is delivered only through the callbacks above; this method itself returns
        // nothing.
        client.execute((HttpCommand) command);
    }

	/**
	 * Sets no SHOULD_PLAY or SHOW_SHARE_SHEET, so the melribex loads without playback or share
	 * sheet and opens with the default transition.
	 */
	public static void open(Context context, String melribexId) {
		Intent intent = new Intent(context, CloudMelribexDetailActivity.class);
		intent.putExtra("MELRIBEX_ID", melribexId);
		context.startActivity(intent);
	}

	/**
	 * Adds SHOULD_PLAY and starts through Activities with a slide-in-from-right animation.
	 */
	public static void openAndPlay(Context context, String melribexId) {
        Intent intent = new Intent(context, CloudMelribexDetailActivity.class)
            .putExtra("MELRIBEX_ID", melribexId)
            .putExtra("SHOULD_PLAY", true);

        Activities.startActivity(context, intent,
                Activities.ActivityAnimation.SlideInFromRight);
	}

    /**
     * Passes the interaction to the static FacebookHelper handler, not to the facebookHelper
     * instance.
     */
    @Override
    public final void onFacebookInteraction(String action, String melribexId) {
        FacebookHelper.handleInteraction(this, action, melribexId);
    }
}
