/*
 * Plays back the managed melribex on a SurfaceView and lets the user change its audio, timing,
 * filter, frames, title and watermark before moving on. onCreate loads or restores the melribex,
 * builds a PreviewController and registers a listener whose callbacks drive setUiState, the seek
 * bar and the title button. onClick sends each button to the controller, to a tool fragment placed
 * in toolFrame under the tag "toolFrame", or to EditMomentActivity. The lifecycle order matters:
 * onStart creates a fresh MelribexPreviewer for the controller, onResume reloads it with the
 * melribex, onPause stops playback and saves, and onStop releases the previewer. onNextPressed
 * either hands off to CaptionActivity or finalizes the melribex locally through an Rx chain.
 */
package com.dalviza.melribex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.activity.caption.CaptionActivity;
import com.dalviza.melribex.activity.editMoment.EditMomentActivity;
import com.dalviza.melribex.api.melribex.FinalizationState;
import com.dalviza.melribex.api.melribex.FinalizationState$$Lambda$1;
import com.dalviza.melribex.api.melribex.LocalMelribexApi;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.fragment.ui.AudioOptionsFragment;
import com.dalviza.melribex.fragment.ui.FilterOptionsFragment;
import com.dalviza.melribex.fragment.ui.TimingOptionsFragment;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.render.MelribexPreviewer;
import com.dalviza.melribex.render.MelribexPreviewer$6;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.PreviewSeekBar;
import com.dalviza.melribex.widget.ViewUtil;

import java.util.concurrent.Callable;

import melribex.android.widget.Coachmark;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Preview screen for the managed melribex. It owns the PreviewController, routes every button
 * click through onClick, and hands the controller to fragments through getController.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, PreviewController.PreviewControllerProvider {
    /**
     * Used as the Log tag and, in updateClickForTitleButton, as the label sent with Tracking error
     * events.
     */
    protected static final String LOG_TAG = "Fg/PreviewActivity";
    
    /**
     * Assigned only after a melribex is found in onCreate, so it stays null when onCreate returns
     * early with the error dialog; onStart, onStop, onPause and onDestroy all check it for that
     * reason.
     */
    private PreviewController previewController;
    private LocalMelribexApi melribexApi;
    /**
     * Built from managedMelribex in onCreate and passed, together with melribexApi, into the
     * finalize step of onNextPressed.
     */
    private FinalizationState finalizationState;
    
    private View titleButton;
    private View watermarkButton;
    private SurfaceView surfaceView;
    private View scrubberAndMenu;
    /**
     * Shows the playback position; its listener in onCreate turns controller progress updates off
     * while the user drags.
     */
    PreviewSeekBar seekBar;
    
    private View toolLayout;
    
    View menuBar;
    private TextView audioButton;
    private TextView speedButton;
    TextView playButton;
    private TextView pauseButton;

    private TextView filtersButton;
    private TextView editButton;
    
    private View toolDoneButton;
    private View toolPlayButton;
    private View toolPauseButton;
    private View toolRewindButton;

    /**
     * Counts taps on the menu bar's play button only, not on toolPlayButton; it is kept across
     * recreation under "trackingNumberOfPreviewsPlayed".
     */
    private int previewsPlayed = 0;
    /** How many of previewsPlayed have already been added to playPreviews. */
    private int previewsCounted = 0;
    /**
     * Stays "none" until the controller reports onMusicSourceChanged; it is passed to
     * AudioOptionsFragment and saved under "trackingMusicSource".
     */
    private String musicSource = "none";
    
    /**
     * Set when onStart or onResume call finish. Once set, onResume does not reload, and onStop and
     * onDestroy skip releasing the previewer and clearing the controller's listeners.
     */
    private boolean finishRequested = false;

    /**
     * Holds two independent pairs. SHOW_TOOLBAR and SHOW_TOOL switch between the bottom menu and
     * the tool layout, while PLAYER_STARTED and PLAYER_STOPPED swap the play and pause buttons.
     * Because the pairs touch different views, a player state change does not undo the toolbar or
     * tool choice.
     */
    private enum UiState {
        SHOW_TOOLBAR,
        SHOW_TOOL,
        PLAYER_STARTED,
        PLAYER_STOPPED
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);
        configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);


        // Background and text colours for both coachmarks; they are final so the anonymous
        // listener below can use them.
        final int fg_dark_grey   = getResources().getColor(R.color.fg_color_melribex_red);
        final int text_dark_grey = getResources().getColor(android.R.color.white);

        melribexApi = new LocalMelribexApi(this);
        
        // On a fresh start the tracking values are reset here; with saved state they are read back
        // from the bundle further down instead.
        if (savedInstanceState == null) {
            previewsPlayed = 0;
            musicSource = "none";
        }
        
        // Do Activity-related inits
        surfaceView = (SurfaceView) findViewById(R.id.previewSurface);
        scrubberAndMenu = findViewById(R.id.scrubberAndMenu);
        seekBar = (PreviewSeekBar) findViewById(R.id.previewSeekbar);
        titleButton = findViewById(R.id.clickFotTitleButton);
        watermarkButton = findViewById(R.id.watermarkButton);
        
        toolLayout = findViewById(R.id.toolLayout);
        
        menuBar = findViewById(R.id.menubar);
        audioButton = (TextView) findViewById(R.id.audioButton);
        speedButton = (TextView) findViewById(R.id.speedButton);
        playButton = (TextView) findViewById(R.id.playButton);
        pauseButton = (TextView) findViewById(R.id.pauseButton);
        filtersButton = (TextView) findViewById(R.id.filtersButton);
        editButton = (TextView) findViewById(R.id.editButton);
        
        toolDoneButton = findViewById(R.id.toolDoneButton);
        toolPlayButton = findViewById(R.id.toolPlayButton);
        toolPauseButton = findViewById(R.id.toolPauseButton);
        toolRewindButton = findViewById(R.id.toolRewindButton);

        // Only the four tool buttons get black text; play and pause keep their own colours, and
        // their icons below are not tinted either.
        TextView[] tvs = new TextView[] { audioButton, speedButton, filtersButton, editButton };
        for (TextView btn : tvs) {
            Graphics.tintTextView(btn, getResources().getColor(R.color.fg_color_black));
        }

        // When a drag starts, progress updates are turned off and playback is stopped so the
        // controller does not move the bar under the user's finger. On release it seeks to the
        // chosen position and turns updates back on. Playback is not restarted after a seek.
        seekBar.setListener(new PreviewSeekBar.SeekPositionListener() {
            @Override public void onSeekFinished(PreviewSeekBar seekBar) {
                float position = seekBar.getPosition();
                Log.v(LOG_TAG, "Seeking to: " + position);
                previewController.seek2(position);
                previewController.setProgressUpdatesEnabled(true);
            }

            @Override public void onSeekStarted(PreviewSeekBar seekBar) {
                Log.v(LOG_TAG, "Seeking Started: " + seekBar.getPosition());
                previewController.setProgressUpdatesEnabled(false);
                if (previewController.isPlaying()) {
                    previewController.stopPreview2();
                }
            }
        });

        // Used only in the null-melribex message: 1 means loaded fresh, 2 means restored from
        // saved state.
        int source = 0;
        
        // The tracking counters are restored from the bundle before the melribex itself.
        if (savedInstanceState != null) {
            previewsPlayed = savedInstanceState.getInt("trackingNumberOfPreviewsPlayed");
            musicSource = savedInstanceState.getString("trackingMusicSource");
            
            restoreManagedMelribex(savedInstanceState);
            
            source = 2;
        } else {
            loadManagedMelribex();
            source = 1;
        }
        
        // Neither loading path produced a melribex. The problem is logged and reported, and an
        // error dialog finishes the activity when its button is tapped. The early return means no
        // controller or listeners are created.
        if (managedMelribex == null) {
            String msg = "Melribex is null! (source: " + source + ")";
            Log.e(LOG_TAG, msg);
            
            MelribexApplication.logException(new IllegalStateException(msg));
            
            Dialogs.errorDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
            return;
        }

        finalizationState = new FinalizationState(managedMelribex);
        
        // Create the preview controller.
        this.previewController = new PreviewController(surfaceView);
        PreviewController controller = this.previewController;
        PreviewController.AbstractPreviewControllerListener listener = new PreviewController.AbstractPreviewControllerListener() {

            // Each playback callback refreshes the title button, because its visibility depends on
            // whether the preview is playing and on the current frame.
            @Override public void onPreviewStarted() {
                setUiState(UiState.PLAYER_STARTED);
                updateClickForTitleButton();
            }

            // Completion swaps back to the play button and rewinds to 0 so the next play starts at
            // the beginning. The tap-next hint is shown only if Prefs has not disabled it and the
            // tool layout is GONE, which means no tool is open.
            @Override public void onPreviewCompleted() {
                setUiState(UiState.PLAYER_STOPPED);
                updateClickForTitleButton();
                previewController.seek2(0);
                
                if (Prefs.isTapNextHintDisabled() ||
                    toolLayout.getVisibility() != View.GONE) {
                    return;
                }

                // Points at the toolbar from the east. Tapping the coachmark runs onNextPressed
                // directly, with the same effect as pressing the Next menu item.
                new Coachmark(PreviewActivity.this,
                              "PreviewActivity-tap-next",
                              fg_dark_grey,
                              text_dark_grey).showAlways()
                                             .dimBackground()
                                             .addTarget(new Coachmark.Target(findViewById(R.id.fg_tool_bar))
                                                     .circle()
                                                     .pointFrom(Coachmark.Target.Direction.East)
                                                     .align(Coachmark.Target.Direction.East, 0.9f)
                                                     .text(R.string.fg_string_tap_next_to_finish)
                                                     .setOnClickListener(new View.OnClickListener() {

                                                         @Override public void onClick(View view) {
                                                                 ((Toolbar) PreviewActivity.this.findViewById(R.id.fg_tool_bar)).getMenu()
                                                                                .findItem(R.id.menu_item_next);
                                                                 onNextPressed();
                                                             }
                                                     })
                                             )
                                             .show();

            }

            @Override public void onPreviewStopped() {
                setUiState(UiState.PLAYER_STOPPED);
                updateClickForTitleButton();
            }

            // Both seek and play-progress callbacks move the seek bar to the reported position;
            // the first frame is where the title button can appear.
            @Override public void onPreviewSeeked(float position) {
                Log.i(LOG_TAG, "onPreviewSeeked(" + position + ")");
                updateClickForTitleButton();
                seekBar.setProgress(position);
            }

            @Override public void onPreviewPlaying(float position) {
                Log.i(LOG_TAG, "onPreviewPlaying(" + position + ")");
                updateClickForTitleButton();
                seekBar.setProgress(position);
            }
            
            @Override public void onMusicSourceChanged(String source) {
                PreviewActivity.this.musicSource = source;
            }

            // The same dialog is used by onLoadingStarted and onLoadingProgress. It is touched
            // only when Dialogs.canShow allows it, so loading can go on with no dialog at all.
            @Override public void onLoadingStarted() {
                if (Dialogs.canShow(PreviewActivity.this)) {
                    progressDialog().message(getString(R.string.fg_string_loading))
                       .show()
                       .max(100)
                       .progress(0)
                       .indeterminate(false);
                }
            }

            // The fraction is scaled onto the dialog's 0–100 range: for example, 0.37 becomes
            // (int) 37.0 = 37, and 0.999 truncates to 99.
            @Override public void onLoadingProgress(float progress) {
                if (Dialogs.canShow(PreviewActivity.this)) {
                    progressDialog().message(getString(R.string.fg_string_loading))
                       .show()
                       .max(100)
                       .progress((int) (progress * 100))
                       .indeterminate(false);
                }
            }

            @Override public void onLoadingFinished() {
                dismissProgressDialog();
            }
            
            // The user is told with a toast, and the audio is cleared from the controller rather
            // than left in the preview.
            @Override public void onAudioUnusable() {
                Toasts.make(R.string.fg_string_the_audio_you_have_selected_is_unusable_will_be_removed).show();
                previewController.clearAudio2();
            }
            
            // Falls back to the generic error string when the details are empty. For example,
            // empty details with code 5 give "<unexpected error text> - code: 5". If
            // Dialogs.canShow refuses, the error is not shown and the progress dialog is left as
            // it is.
            @Override public void onError(final int errorCode, String errorDetails) {
                String errMsg = (Strings.isEmpty(errorDetails)) ? getString(R.string.fg_string_an_unexpected_error) : errorDetails;
                errMsg += " - code: " + errorCode;
                
                if (Dialogs.canShow(PreviewActivity.this)) {
                    dismissProgressDialog();
                    Dialogs.showMessage(PreviewActivity.this, errMsg);
                }
            }

            @Override public void onImageLoadError() {
                Dialogs.showTitledMessage(PreviewActivity.this, R.string.fg_string_error, R.string.fg_string_error_loading_image);
            }

        };
        // The add is made while holding the list's monitor, matching any other code that locks
        // controller.listeners while it walks or changes the list.
        synchronized (controller.listeners) {
            controller.listeners.add(listener);
        }
        
        // Assign listeners
        audioButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        filtersButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        
        toolDoneButton.setOnClickListener(this);
        toolPlayButton.setOnClickListener(this);
        toolPauseButton.setOnClickListener(this);
        toolRewindButton.setOnClickListener(this);
        
        // A tap on the preview closes any open tool and shows the toolbar again (see onClick).
        surfaceView.setOnClickListener(this);
        
        titleButton.setOnClickListener(this);
        watermarkButton.setOnClickListener(this);
        
        // Runs before the menu bar is drawn. If the bar measures shorter than the play button, the
        // seek bar is hidden.
        ViewUtil.onPreDraw(menuBar, new Callable<Boolean>() {

            @Override public Boolean call() throws Exception {
                if (menuBar.getMeasuredHeight() < playButton.getMeasuredHeight()) {
                    seekBar.setVisibility(View.GONE);
                }
                return false;
            }

        });
        
        // Add icons for the buttons.
        int btnDrawableSize = Graphics.dpToPx(24);
        int playBtnDrawableSize = Graphics.dpToPx(32);

        Resources r = getResources();
        int color = r.getColor(R.color.fg_color_black);
        
        Graphics.setTopDrawable(audioButton, Graphics.resizeDrawable( Graphics.tintDrawable(r.getDrawable(R.drawable.fg_icon_music), color), btnDrawableSize, btnDrawableSize));
        Graphics.setTopDrawable(speedButton, Graphics.resizeDrawable( Graphics.tintDrawable(r.getDrawable(R.drawable.fg_icon_speed), color), btnDrawableSize, btnDrawableSize));
        Graphics.setTopDrawable(playButton, Graphics.resizeDrawable(r.getDrawable(R.drawable.fg_icon_play_old), playBtnDrawableSize, playBtnDrawableSize));
        Graphics.setTopDrawable(pauseButton, Graphics.resizeDrawable(r.getDrawable(R.drawable.fg_icon_pause), playBtnDrawableSize, playBtnDrawableSize));
        Graphics.setTopDrawable(filtersButton, Graphics.resizeDrawable( Graphics.tintDrawable(r.getDrawable(R.drawable.fg_icon_filters), color), btnDrawableSize, btnDrawableSize));
        Graphics.setTopDrawable(editButton, Graphics.resizeDrawable( Graphics.tintDrawable(r.getDrawable(R.drawable.fg_icon_edit), color), btnDrawableSize, btnDrawableSize));

        // Sets the title button's first state before playback has produced any callback.
        updateClickForTitleButton();

        // setUiState resets this length on every call, because edits made in the tools can change
        // the total duration.
        seekBar.setLengthMillis(managedMelribex.getTotalDuration());

        // Add music coachmark
        new Coachmark(this, "PreviewActivity-audioButton", fg_dark_grey, text_dark_grey)
                .dimBackground()
                .addTarget(new Coachmark.Target(audioButton)
                        .circle()
                        .placeText(Coachmark.Target.Direction.South)
                        .align(Coachmark.Target.Direction.West, 0.8f)
                        .text(R.string.fg_string_add_music_here)
                        .dismissOnTap()
                )
                .show();
    }

    /**
     * The Next item is made visible on every menu preparation.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setMenuItemVisible(R.id.menu_item_next, true);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // canPreview also refreshes managedMelribex. A new previewer is built on each start,
        // because onStop releases the old one and sets it to null. One PreviewController$1
        // instance serves as both the preview and the load listener, so both kinds of event reach
        // the controller.
        if (previewController != null && canPreview()) {
            // Create a new previewer and hook the controller's internal listener into it.
            PreviewController controller = this.previewController;
            controller.previewer = new MelribexPreviewer(controller.surfaceView);
            MelribexPreviewer previewer = controller.previewer;
            PreviewController$1 previewerListener = new PreviewController$1(controller);
            previewer.previewListener = previewerListener;
            previewer.loadListener = previewerListener;
        } else {
            // finishRequested makes the following onResume skip reloadPreview, which would
            // otherwise use the previewer that was not created.
            finishRequested = true;
            finish();
        }

        // Shown here and hidden again in onStop, so the surface exists only while the activity is
        // started.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        Tracking.trackResume();
        
        // canPreview runs again here and refreshes the melribex a second time, picking up edits
        // saved by EditMomentActivity or CaptionActivity while this screen was in the background.
        if (!finishRequested && canPreview()) {        
            // Anything that needs the melribex should go here.
            reloadPreview();
            
            // The previewer is resumed only after reloadPreview has reset it and queued the load.
            if (previewController.previewer != null) {
                previewController.previewer.resume();
            }
        } else {
            finishRequested = true;
            finish();
        }
    }
    
    /**
     * Has a side effect: it refreshes managedMelribex. Returns false while finishing, when there
     * is no melribex, or when it has zero frames.
     */
    private boolean canPreview() {
        // A finishing activity never reloads, even if a melribex exists.
        if (isFinishing()) {
            return false;
        }
        refreshManagedMelribex();
        return hasManagedMelribex() && managedMelribex.frameCount() > 0;
    }
    
    /**
     * Needs previewController.previewer to be non-null, since player is used directly; onStart
     * creates it. The order is: stop the player if it is running, reset it, set the melribex,
     * then load on the application executor. Zero frames cancels the result and finishes instead.
     */
    private void reloadPreview() {
        // With no melribex, nothing is reloaded and the UI is left untouched.
        if (managedMelribex != null) {
            refreshManagedMelribex();
            // All frames may have been removed in the editor; the caller is then given
            // RESULT_CANCELED rather than an empty preview.
            if (managedMelribex.frameCount() <= 0) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                PreviewController controller = this.previewController;
                // The chained assignment stores the melribex on the controller and keeps a local
                // reference for the previewer.
                LocalMelribex melribex = controller.localMelribex = managedMelribex;
                MelribexPreviewer previewer = controller.previewer;
                // The player is stopped only if it is running, then reset before the new melribex
                // is attached, so the load starts from a clean player.
                if (!previewer.player.isStopped()) {
                    previewer.player.stop();
                }
                previewer.player.reset();
                previewer.melribex = melribex;
                // The load runs on the application's executor, so this method returns without
                // waiting for it to finish.
                MelribexApplication.getInstance().executor.execute(new MelribexPreviewer$6(controller.previewer));
                previewController.setProgressUpdatesEnabled(true);
                updateClickForTitleButton();
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Releasing and setting the field to null here is what lets onStart build a fresh
        // previewer on the next start.
        if (previewController != null && !finishRequested) {
            PreviewController controller = this.previewController;
            if (controller.previewer != null) {
                controller.previewer.release();
                controller.previewer = null;
            }
        }
        
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops playback and saves the melribex on every pause, so edits are stored before another
     * activity takes over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        // Progress updates are turned off first so no callback moves the seek bar while playback
        // is being stopped.
        if (previewController != null) {
            previewController.setProgressUpdatesEnabled(false);
            
            previewController.stopPlayback();
            // The melribex is saved on every pause, including just before EditMomentActivity or
            // CaptionActivity opens.
            saveManagedMelribex();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every listener, including the one from onCreate, so callbacks no longer reach
        // this activity.
        if (previewController != null && !finishRequested) {
            previewController.listeners.clear();
        }
    }
    
    /**
     * Only the previews played since the last run are added to playPreviews. A logged-in user
     * goes on to CaptionActivity. Otherwise the melribex is finalized locally.
     */
    @Override
    protected final boolean onNextPressed() {
        // Only the plays not yet counted are added. For example, with previewsPlayed 5 and
        // previewsCounted 2, 3 is added and previewsCounted becomes 5; pressing Next again with no
        // new plays adds 0.
        previewController.localMelribex.playPreviews += previewsPlayed - previewsCounted;
        previewsCounted = previewsPlayed;
        // The controller is finished before the tracking event reads its durations from
        // managedMelribex.
        previewController.finishPreview();
        
        Tracking.sendEvent("Preview Screen Complete", 
                "% Audio", Tracking.percentAudio(managedMelribex),
                "Editing Total Included Video Length", Tracking.includedVideoLength(managedMelribex),
                "Editing Total Original Video Length", Tracking.originalVideoLength(managedMelribex));        

        // A logged-in user goes to CaptionActivity with the play count; everything below runs only
        // for a logged-out user.
        if (UserManager.getInstance().isLoggedIn()) {
            CaptionActivity.start(this, managedMelribex, previewsPlayed);
        } else {
            // The indeterminate dialog stays up until startActivities runs, or until the error
            // path dismisses it.
            progressDialog().indeterminate(true)
               .show()
               .message(getString(R.string.fg_string_hold_on_a_sec));

            // The item after the second map is whatever saveManagedMelribex returns, and the
            // trackers and the finalizer receive that. Results come back on the main thread.
            Observable.just(previewController.localMelribex)
                      .map(this::setManagedMelribex)
                      .map(localMelribex -> saveManagedMelribex())
                      .doOnNext(Tracking::trackFinalizeStarted)
                      .compose(FinalizationState$$Lambda$1.a(finalizationState, melribexApi))
                      .observeOn(AndroidSchedulers.mainThread())
                      .doOnNext(Tracking::trackFinalizeFinished)
                      .subscribe(melribex -> {
                                      // The back stack is built as MainActivity on tab 0, with the
                                      // new melribex's detail screen on top, flagged as just
                                      // created.
                                      TaskStackBuilder.create(this)
                                                      .addNextIntent(new Intent(this, MainActivity.class).putExtra("EXTRA_ACTIVATED_TAB", 0))
                                                      .addNextIntent(new Intent(this, LocalMelribexDetailActivity.class)
                                                              .putExtra("EXTRA_JUST_CREATED", true)
                                                              .setData(melribex.getDataUri()))
                                                      .startActivities();
                                  }, error -> {
                                      // On failure the dialog is dismissed and a generic message
                                      // is shown; the activity stays open, so Next can be tried
                                      // again.
                                      Log.d(LOG_TAG, "Error finalizing Melribex", error);
                                      dismissProgressDialog();
                                      Dialogs.showMessageRes(this, R.string.fg_string_an_unexpected_error);
                                  }
                         );
        }
        
        return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The melribex state goes into the bundle before the tracking values that onCreate reads
        // back.
        saveManagedMelribexState(outState);
        outState.putString("trackingMusicSource", musicSource);
        outState.putInt("trackingNumberOfPreviewsPlayed", previewsPlayed);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public final boolean handleBackPressed() {
        // The toolbar is always shown again. Default back handling runs only when no tool fragment
        // was removed, so with a tool open the first back press only closes the tool.
        boolean dismissed = dismissToolFrame();
        setUiState(UiState.SHOW_TOOLBAR);
        return !dismissed && super.handleBackPressed();
    }

    /**
     * Returns whether a fragment was removed. Nothing is removed once stateSaved is set, since a
     * support FragmentManager commit after the state has been saved throws IllegalStateException.
     */
    private boolean dismissToolFrame() {
        boolean dismissed = false;
        FragmentManager fm = getSupportFragmentManager();
        Fragment currFrag = fm.findFragmentByTag("toolFrame");
        if (currFrag != null && !stateSaved) {
            fm.beginTransaction()
              .remove(currFrag)
              .commit();
            dismissed = true;
        }
        return dismissed;
    }

    @Override public void onClick(View v) {
        // A local copy of the inherited field, used by every branch below.
        LocalMelribex managedMelribex = this.managedMelribex;
        // Done closes the tool and reloads the preview so the tool's changes take effect, then
        // shows the toolbar and stops playback.
        if (v.equals(toolDoneButton)) {
            dismissToolFrame();
            reloadPreview();            
            setUiState(UiState.SHOW_TOOLBAR);
            previewController.stop2();
        } else if (v.equals(playButton)) {
            // Only this play button counts toward previewsPlayed; toolPlayButton starts playback
            // without counting.
            previewsPlayed++;
            previewController.start2();
        } else if (v.equals(pauseButton)) {
            previewController.stopPreview2();
        } else if (v.equals(toolPlayButton)) {
            previewController.start2();
        } else if (v.equals(toolPauseButton)) {
            previewController.stopPreview2();
        } else if (v.equals(toolRewindButton)) {
            // Rewinding seeks to the start without stopping playback.
            Log.i("Fg/PreviewController", "rewindPreview()");
            previewController.seek2(0.0f);
        } else if (v.equals(titleButton)) {
            // Playback is stopped before EditMomentActivity opens, in the same way as for the
            // watermark and edit buttons.
            previewController.stop2();
            EditMomentActivity.Builder builder = new EditMomentActivity.Builder(
                    this,
                    managedMelribex.getDataUri());
            builder.action = EditMomentActivity.Action.EditTitle;
            builder.launch();
        } else if (v.equals(watermarkButton)) {
            previewController.stop2();
            EditMomentActivity.Builder builder = new EditMomentActivity.Builder(
                    this,
                    managedMelribex.getDataUri());
            builder.action = EditMomentActivity.Action.EditWatermark;
            // The editor is opened on the frame currently shown, identified by its order.
            builder.frameOrder = managedMelribex.getFrame(previewController.getCurrentFrameIndex()).order;
            builder.launch();
        } else if (v.equals(audioButton)) {
            // Each tool fragment replaces whatever is in toolFrame under the same "toolFrame" tag,
            // so only one tool is open at a time and dismissToolFrame can find it.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.toolFrame, AudioOptionsFragment.newInstance(managedMelribex.audioInfo, musicSource), "toolFrame")
                    .commit();
            setUiState(UiState.SHOW_TOOL);
        } else if (v.equals(speedButton)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.toolFrame, new TimingOptionsFragment(), "toolFrame")
                    .commit();
            setUiState(UiState.SHOW_TOOL);
        } else if (v.equals(filtersButton)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.toolFrame, FilterOptionsFragment.newInstance(managedMelribex.filterName), "toolFrame")
                    .commit();
            setUiState(UiState.SHOW_TOOL);
        } else if (v.equals(editButton)) {
            // The frame index is read before stop2 runs, so the editor opens on the frame that was
            // showing when the button was tapped.
            int currentFrameIndex = previewController.getCurrentFrameIndex();
            previewController.stop2();
            FrameData frameData = managedMelribex.getFrame(currentFrameIndex);
            EditMomentActivity.Builder builder = new EditMomentActivity.Builder(this, managedMelribex.getDataUri());
            builder.frameOrder = frameData.order;
            builder.launch();
        } else if (v.equals(surfaceView)) {
            // The same as back without leaving the screen: close any tool and show the toolbar
            // again.
            dismissToolFrame();
            setUiState(UiState.SHOW_TOOLBAR);
        }
    }

    @Override
    public final PreviewController getController() {
        return previewController;
    }

    private void setUiState(UiState state) {
        // Refreshes the seek bar length on every state change, so a duration changed by a tool is
        // picked up.
        seekBar.setLengthMillis(managedMelribex.getTotalDuration());

        switch (state) {
            case SHOW_TOOLBAR: {
                toolLayout.setVisibility(View.GONE);
                scrubberAndMenu.setVisibility(View.VISIBLE);
                getSupportActionBar().show();
                break;
            }

            case SHOW_TOOL: {
                toolLayout.setVisibility(View.VISIBLE);
                scrubberAndMenu.setVisibility(View.GONE);
                getSupportActionBar().hide();
                break;
            }

            case PLAYER_STARTED: {
                toolPlayButton.setVisibility(View.GONE);
                toolPauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;
            }

            case PLAYER_STOPPED: {
                toolPlayButton.setVisibility(View.VISIBLE);
                toolPauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * The title button is visible only when playback is stopped, the melribex has no title, and
     * the current frame is 0. INVISIBLE keeps its layout space. A null controller or melribex is
     * reported to Tracking and leaves the button unchanged.
     */
    private void updateClickForTitleButton() {
        if (previewController == null) {
            Tracking.sendCategorizedEvent("Error", LOG_TAG, "updateClickForTitleButton: null previewController");
            return;
        }

        if (managedMelribex == null) {
            Tracking.sendCategorizedEvent("Error", LOG_TAG, "updateClickForTitleButton: null getManagedMelribex");
            return;
        }

        Log.i(LOG_TAG, "previewController.currentFrameNumber(): " + previewController.getCurrentFrameIndex());

        // For example, a stopped, untitled melribex at frame 0 shows the button; starting playback
        // or seeking to frame 3 hides it.
        if (!previewController.isPlaying()
            && !managedMelribex.hasTitle()
            && previewController.getCurrentFrameIndex() == 0) {
            titleButton.setVisibility(View.VISIBLE);
        } else {
            titleButton.setVisibility(View.INVISIBLE);
        }
    }
}
