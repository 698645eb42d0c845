/*
 * Shows a locally stored melribex in MelribexDetailView with its social buttons hidden, and offers
 * sharing from the share menu item. onResume resets the view to the local melribex unless an
 * upload result has replaced it. On a just-created launch it shows a rating prompt and the
 * own-share sheet, once per instance. It listens on the application event bus, sticky-registered
 * in onResume and unregistered in onPause, for login, upload success and deletion events. It
 * closes on login or on deletion of the shown melribex.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.service.MelribexUploadService;
import com.dalviza.melribex.util.Events;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.OneTimeEvent;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.detail.MelribexDetailView;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;
import com.dalviza.melribex.widget.MelribexShareHelper;

/**
 * Detail screen for a locally stored melribex from the intent data. It swaps to the reloaded
 * version once that melribex's upload succeeds.
 */
public class LocalMelribexDetailActivity extends RxBaseActivity {
    private MelribexDetailView                 detailView;
    private MelribexDetailViewListenerAdapter detailListener;
    /**
     * Set once the just-created prompts have been shown, so later resumes of this instance skip
     * them.
     */
    private boolean                             ratingPromptShown         = false;
    /**
     * Becomes true when a matching upload has replaced the view's melribex, and from then on stops
     * onResume from restoring the local one.
     */
    private boolean                             uploadApplied             = false;
    /**
     * Upload events go through setIfChanged, so an event it reports as unchanged, such as a sticky
     * event delivered again on a later resume, is not applied twice.
     */
    private OneTimeEvent<MelribexUploadService.UploadSucceededEvent> uploadEventGuard = new OneTimeEvent<MelribexUploadService.UploadSucceededEvent>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_melribex_detail);
		setupActionBar(ActionBarLogo.Show, ActionBarBackButton.Show);

		detailListener = new MelribexDetailViewListenerAdapter(this, MelribexDetailViewListenerAdapter.Container.Detail, this);
		detailView = (MelribexDetailView) findViewById(R.id.detail);
		detailView.setListener(detailListener);

        uploadApplied = false;
	}

    @Override
    protected void onResume() {
        super.onResume();

        if (getLocalMelribex() != null) {
            // After an upload was applied, the reloaded melribex is kept instead of being reset
            // to the local one.
            if (!uploadApplied) {
                detailView.setMelribex(localMelribex);
            }
            detailView.setSocialButtonsVisibility(View.GONE);

            detailListener.resume();

            if (!ratingPromptShown) {
                Intent intent = getIntent();
                // The prompts need intent data and EXTRA_JUST_CREATED set to true. start() always
                // passes false, so launches made through it never show them.
                if (intent != null && intent.getData() != null && intent.getBooleanExtra("EXTRA_JUST_CREATED", false)) {
                    ratingPromptShown = true;
                    RatingPromptDialog.maybeShow(this);
                    MelribexShareHelper shareHelper
                            = detailListener.shareHelper;
                    shareHelper.setMelribex(localMelribex);

                    ShareMelribexDialog.show(
                            shareHelper.buildOwnShareOptions(),
                            this
                    );
                }
            }
        } else {
            // Without a local melribex the screen closes. Registration below still runs and is
            // undone in onPause.
            finish();
        }

        // Sticky registration also delivers an upload success posted while the screen was paused.
        MelribexApplication.getInstance().eventBus.registerSticky(this);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean supres = super.onPrepareOptionsMenu(menu);

        setMenuItemVisible(R.id.menu_item_share, true);

        return supres;
    }

    @Override
    protected final boolean onShareMenuItemClicked() {
        // Hands the share menu item to the listener adapter's share handling for the shown view.
        detailListener.onShareClicked(detailView);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        detailView.player.pause();

        MelribexApplication.getInstance().eventBus.unregister(this);

        detailListener.pause();
    }

	public static void start(Context context, Uri uri) {
		Intent intent = new Intent(context, LocalMelribexDetailActivity.class);
		intent.setData(uri);
        intent.putExtra("EXTRA_JUST_CREATED", false);
		context.startActivity(intent);
	}

    public void onEventMainThread(UserManager.UserLoggedInEvent event) {
        // Any login closes this screen, whichever melribex is shown.
        finish();
    }

    public void onEventMainThread(MelribexUploadService.UploadSucceededEvent event) {
        if (uploadEventGuard.setIfChanged(event)) {
            // Only the upload matching this local id replaces the shown melribex.
            if (getLocalMelribex() != null && localMelribex.getLocalId().equals(event.localId)) {
                // The view gets the result of reloadLocalMelribex(), and uploadApplied then keeps
                // onResume from overwriting it with localMelribex.
                detailView.setMelribex(reloadLocalMelribex());
                uploadApplied = true;
            }
        }
    }

    public void onEventMainThread(MelribexEvents.MelribexDeletedEvent event) {
        if (Events.addSubscriberIfAbsent(this, event)) {
            // Same handling as in the cloud detail screen: the share count is tracked before
            // closing, and deletion of any other melribex is ignored.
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
}
