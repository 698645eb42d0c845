/*
 * Edits one frame (a Moment) of the activity's melribex at a time, with prev/next buttons to move
 * between frames and a tool strip of per-frame actions. It must be started through Builder, which
 * puts a flag, a starting frame number and an Action into the intent extras. Those extras live in
 * one Bundle that also tracks the current frame number and is restored after recreation. onResume
 * and shiftFrame call showMoment, which builds a Moment from the frame and fills the tool strip
 * through ToolBelt. saveMoment copies the view's Moment back into the frame before navigation,
 * done and duplicate. Each Tool constant holds one button's behaviour, and ToolBelt picks which
 * buttons appear for a moment.
 */
package com.dalviza.melribex.activity.editMoment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.videopicker.VideoPickerActivity;
import com.dalviza.melribex.iab.InAppBillingHelper;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.widget.ViewUtil;

import melribex.android.widget.PrevNextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class EditMomentActivity extends BaseActivity {

    /**
     * Collects launch options: set the public frameNumber and action fields before calling launch.
     * The Uri becomes the intent data.
     */
    public static class Builder {
        public int frameNumber = 0;
        public Action action = Action.Edit;
        private final Activity activity;
        private final Uri data;

        public Builder(Activity activity, Uri data) {
            this.activity = activity;
            this.data = data;
        }

        @SuppressWarnings("all")
        public final void launch() {
            // The EXTRA_FROM_BUILDER flag is the one onCreate checks, and it rejects any intent
            // that lacks it.
            Intent         i = new Intent(this.activity, EditMomentActivity.class)
                                       .putExtra(EXTRA_FROM_BUILDER, true)
                                       .putExtra(EXTRA_FRAME_NUMBER, this.frameNumber)
                                       .putExtra(EXTRA_ACTION, this.action)
                                       .setData(this.data);

            // Started for a result, so the caller gets RESULT_OK after done or after the last
            // frame is deleted, and RESULT_CANCELED after the home button.
            this.activity.startActivityForResult(i, REQUEST_EDIT_MOMENT);
        }
    }

    /***
     * What are you doing to this Moment?
     */
    public enum Action {
        /***
         * I'm just editing, yo.
         */
        Edit,
        /***
         * Please make sure the watermark is focused and the text entry is active.
         */
        EditWatermark,
        /***
         * Please make sure the title is focused and the text entry is active.
         */
        EditTitle
    }

    /**
     * Used only by launch; onActivityResult here handles request code 1000 itself and passes every
     * other code to the billing helper.
     */
    private static final int    REQUEST_EDIT_MOMENT   = 1;
    private static final String EXTRA_FROM_BUILDER    = "EXTRA_FROM_BUILDER";
    private static final String EXTRA_ARGS            = "EXTRA_ARGS";
    private static final String EXTRA_FRAME_NUMBER    = "EXTRA_FRAME_NUMBER";
    private static final String EXTRA_ACTION          = "EXTRA_ACTION";

    private EditMomentView        editView;
    private PrevNextView          prevNextView;
    private ToolStripView         toolStrip;
    /**
     * Holds the launch extras and the current frame number; getFrameNumber and setFrameNumber read
     * and write it, and onSaveInstanceState saves it under EXTRA_ARGS so a recreated activity
     * stays on the same frame.
     */
    private Bundle                extras;
    private InAppBillingHelper    billingHelper;
    /**
     * Set only when the clip picker returns clips, so the next showMoment reuses this edited
     * Moment instead of rebuilding from the frame; showMoment clears it after one use.
     */
    private Moment moment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareWindow();
        this.setContentView(R.layout.activity_edit_moment);
        this.configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);

        // On first creation the intent extras are used; after recreation the saved bundle is used,
        // which keeps any frame number changed since launch.
        if (savedInstanceState == null) {
            this.extras = this.getIntent().getExtras();
        } else {
            this.extras = savedInstanceState.getBundle(EXTRA_ARGS);
        }

        // Only Builder.launch sets this flag together with the frame number and action, so any
        // other way of starting the activity is refused here.
        if (!this.extras.getBoolean(EXTRA_FROM_BUILDER)) {
            throw new IllegalArgumentException("EditMomentActivity must be started using its Builder");
        }

        this.editView   = EditMomentView.class.cast(this.findViewById(R.id.editMoment));
        this.prevNextView = PrevNextView.class.cast(this.findViewById(R.id.prevNext));
        this.toolStrip = (ToolStripView) this.findViewById(R.id.toolStrip);

        this.editView.setBackgroundColor(Prefs.getBackgroundColor());
        // Each button moves by one frame; shiftFrame ignores a move that would leave the range 0
        // to frameCount - 1.
        this.prevNextView.setPrevOnClickedListener(view -> EditMomentActivity.this.shiftFrame(-1));
        this.prevNextView.setNextOnClickedListener(view -> EditMomentActivity.this.shiftFrame(1));

        this.editView.setTextModeCallbacks(new EditMomentView.TextModeCallbacks() {
            @Override
            public final boolean isTextModeActive() {
                // True only when the user has neither purchased nor is a logged-in, verified user;
                // the EditWatermark case below runs the same test with the opposite meaning.
                return !(InAppBillingHelper.hasPurchased() ||
                        (UserManager.getInstance().isLoggedIn() &&
                                UserManager.getInstance().currentUser.isVerified()));
            }

            @Override
            public final void exitTextMode() {
                // Starts the purchase flow and changes no views.
                EditMomentActivity.this.billingHelper.startPurchase(false);
            }

            @Override
            public final void enterTextMode() {
                // While text is entered, the tool strip, the prev/next bar and the action bar are
                // hidden; onTextEntryFinished shows all three again.
                EditMomentActivity.this.toolStrip.setVisibility(View.GONE);
                EditMomentActivity.this.prevNextView.setVisibility(View.GONE);
                EditMomentActivity.this.getSupportActionBar().hide();
            }

            @Override
            public final void onTextEntryFinished() {
                EditMomentActivity.this.toolStrip.setVisibility(View.VISIBLE);
                EditMomentActivity.this.prevNextView.setVisibility(View.VISIBLE);
                EditMomentActivity.this.getSupportActionBar().show();
            }
        });

        // The listener opens watermark editing once a purchase completes, which is how the
        // EditWatermark path continues after startPurchase.
        this.billingHelper = InAppBillingHelper.attach(this, this.getSupportFragmentManager());
        this.billingHelper.init();
        this.billingHelper.setListener(new InAppBillingHelper.InAppBillingListener() {
            @Override
            public final void onPurchaseComplete() {
                EditMomentActivity.this.editView.editWatermark();
            }
        });

        // Deferred until ViewUtil.runOnLayout reports that the edit view has been laid out, so the
        // overlay's views are in place before the Action is applied.
        ViewUtil.runOnLayout(this.editView, () -> {
            // A missing EXTRA_ACTION falls back to Edit, which matches no case below and so does
            // nothing.
            Action action = EditMomentActivity.this.extras.getSerializable(EXTRA_ACTION) == null
                    ? Action.Edit
                    : (Action) EditMomentActivity.this.extras.getSerializable(EXTRA_ACTION);

            switch (action) {
                case EditTitle:
                    // EditTitle acts only on frame 0, the only frame whose bottom text showMoment
                    // fills with the title; on any other frame it does nothing.
                    if (EditMomentActivity.this.getFrameNumber() == 0) {
                        EditMomentOverlayLayout overlay = editView.textOverlay;

                        // On frame 0 there are four outcomes: no title throws; a title with no
                        // title view but some other first text view throws; a title with no text
                        // views at all removes the placeholders; an existing title view is
                        // selected.
                        if (!overlay.hasTitle) {
                            throw new IllegalStateException("Can't edit title on a Moment > than the first");
                        } else if (overlay.titleView == null) {
                            if (overlay.getFirstTextView() != null) {
                                throw new IllegalStateException("The first text should be the title.");
                            } else {
                                overlay.removePlaceholders();
                            }
                        } else {
                            overlay.selectView(overlay.titleView);
                        }
                    }
                    break;
                case EditWatermark:
                    // Purchased or verified users edit the watermark at once; other users are sent
                    // to purchase, and onPurchaseComplete then calls editWatermark.
                    boolean hasWatermark = InAppBillingHelper.hasPurchased() ||
                            (UserManager.getInstance().isLoggedIn() &&
                                    UserManager.getInstance().currentUser.isVerified());
                    if (hasWatermark) {
                        EditMomentActivity.this.editView.editWatermark();
                    } else {
                        EditMomentActivity.this.billingHelper.startPurchase(false);
                    }
                    break;
            }

            return true;
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The player is released and removed on every stop; onResume restores it and rebuilds the
        // moment, so the two methods must stay paired.
        this.editView.releasePlayer();
        this.editView.removePlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.editView.restorePlayer();
        // Rebuilding on each resume also picks up this.moment set from the clip picker, because
        // Android delivers onActivityResult before onResume.
        this.showMoment(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The whole extras bundle is saved, so the frame number written by setFrameNumber survives
        // along with the launch flag and action.
        bundle.putBundle(EXTRA_ARGS, this.extras);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.setMenuItemVisible(R.id.menu_item_done, true);
        return true;
    }

    @Override
    protected final boolean onHomeItemSelected(MenuItem item) {
        // Leaves without calling saveMoment, so edits to the visible frame since it was last saved
        // are dropped.
        this.setResult(RESULT_CANCELED);
        this.finish();
        return true;
    }

    @Override
    protected final boolean onDoneSelected() {
        // The visible moment is saved before finishing with RESULT_OK.
        this.saveMoment();
        this.setResult(RESULT_OK);
        this.finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // result of the video clip picker
            case 1000:
                if (resultCode == RESULT_OK) {
                    Clip[] clips = Bundles.getArray(
                            data.getExtras(),
                            Clip.class,
                            VideoPickerActivity.extraVideoClips,
                            new Clip[0]
                    );
                    // Only a non-empty clip array replaces the clips; an empty or missing array
                    // leaves the moment unchanged. The edited moment is parked in this.moment for
                    // the showMoment call in onResume.
                    if (clips != null && clips.length > 0) {
                        moment = editView.getMoment();
                        moment.clips = Arrays.asList(clips);
                    }
                }
                break;
            default:
                // Every request code other than 1000 is treated as a billing result.
                this.billingHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final boolean usesMelribex() {
        return super.usesMelribex();
    }

    private void shiftFrame(final int shift) {
        final LocalMelribex melribex = this.melribex;
        // Example with 5 frames: on frame 4, +1 gives 5, which fails next < 5, so nothing happens;
        // -1 gives 3, so the video is paused, frame 4 is saved, 3 is stored and the moment is
        // shown with isNext true.
        final int next = this.getFrameNumber() + shift;

        if (0 <= next && next < melribex.frameCount()) {
            if (this.editView.videoPlayer != null) { this.editView.videoPlayer.pause(); }
            this.saveMoment();
            this.setFrameNumber(next);
            this.showMoment(true);

            // Sent only after a real move, labelled Left for a negative shift and Right otherwise.
            Tracking.sendEvent("Creation", "Edit Moment Nav", shift < 0 ? "Left" : "Right");
        }
    }

    private void showMoment(final boolean isNext) {
        LocalMelribex melribex = this.melribex;
        int i = this.getFrameNumber();
        final FrameData    frame = melribex.getFrame(i);

        Moment moment;

        // A Moment waiting from the clip picker is used once and then cleared, so later calls
        // build a fresh Moment from the frame.
        if(this.moment != null) {
            moment = this.moment;
            this.moment = null;
        } else {
            moment = new Moment(frame);
        }

        // The watermark always comes from the melribex; the title appears as bottom text only on
        // frame 0 and is null elsewhere, which matches saveMoment writing the title back only for
        // frame 0.
        moment.topText = melribex.watermark;
        moment.bottomText = i == 0 ? melribex.getPopulatedTitle() : null;

        // The tool strip is rebuilt before the view receives the moment; the chosen belt depends
        // on hasVideo and mixAudio.
        ToolBelt.forMoment(moment).apply(this.toolStrip, this);
        this.editView.setMoment(moment, isNext);

        // The counter is 1-based: index 2 of 5 frames shows as 3 of 5.
        this.prevNextView.setN(i + 1);
        this.prevNextView.setM(melribex.frameCount());

        this.setTitle(moment.hasVideo ? R.string.fg_title_activity_edit_video : R.string.fg_title_activity_edit_photo);
    }

    /**
     * Copies the visible moment's edits back into its frame and saves the whole melribex.
     */
    private void saveMoment() {
        LocalMelribex melribex = this.melribex;
        FrameData      frame     = melribex.getFrame(this.getFrameNumber());
        Moment         moment    = this.editView.getMoment();

        frame.order     = moment.order;
        frame.mixAudio  = moment.mixAudio;
        frame.texts     = moment.texts;
        frame.crop      = moment.crop;
        frame.rotation  = moment.rotation;

        // For video frames the clips also set the stored duration: clips totalling 12 seconds by
        // Clip.toDurationSeconds give durationMillis 12000.
        if (frame.info.is(VideoInfo.class)) {
            VideoInfo info = frame.info.as(VideoInfo.class);
            info.clips          = moment.clips;
            info.durationMillis = TimeUnit.SECONDS.toMillis(Clip.toDurationSeconds(moment.clips));
        }

        // The frame is written back at its index and the watermark is copied; the title is copied
        // only on frame 0. saveMelribex then saves the whole melribex.
        melribex.replaceFrame(this.getFrameNumber(), frame);
        melribex.watermark = moment.topText;

        if (this.getFrameNumber() == 0) {
            melribex.title = moment.bottomText;
        }

        this.saveMelribex();
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, so a missing frame number means the first
     * frame.
     */
    final int getFrameNumber() {
        return this.extras.getInt(EXTRA_FRAME_NUMBER);
    }

    final void setFrameNumber(int n) {
        this.extras.putInt(EXTRA_FRAME_NUMBER, n);
    }

    /**
     * Each constant carries an icon and a title resource id and overrides perform, which runs when
     * its strip button is clicked.
     */
    private enum Tool {
        Text(R.drawable.fg_icon_text, R.string.fg_string_text) {
            @Override
            final void perform(EditMomentActivity activity) {
                activity.editView.collapseText();
            }
        },

        Clips(R.drawable.fg_tool_clips, R.string.fg_string_clips) {
            @Override
            final void perform(EditMomentActivity activity) {
                // Does nothing for a photo moment; for video it opens the picker with a new
                // ArrayList holding the current clips, so the picker gets its own list rather than
                // moment.clips.
                final Moment moment = activity.editView.getMoment();
                if (moment.hasVideo) {
                    VideoPickerActivity.start(
                            activity, moment.uri, new ArrayList<>(moment.clips), null
                    );
                }
            }
        },

        Delete(R.drawable.fg_icon_delete, R.string.fg_string_delete) {
            @Override
            final void perform(final EditMomentActivity activity) {
                // Nothing changes unless the user confirms; the No button only dismisses the
                // dialog.
                new AlertDialog.Builder(activity).setMessage(R.string.fg_string_are_you_sure)
                        .setPositiveButton(R.string.fg_string_yes, (dialog, which) -> {
                            int frameNumber = activity.getFrameNumber();
                            LocalMelribex melribex = activity.melribex;
                            // The frame is removed and the melribex saved at once. With no frames
                            // left, the activity finishes with RESULT_OK. Deleting the last index
                            // steps back: removing index 4 of 5 leaves 4 frames, 4 == 4, so the
                            // frame number becomes 3. Removing index 2 keeps index 2, which now
                            // shows the frame that followed.
                            melribex.removeFrame(frameNumber);
                            activity.saveMelribex();

                            if (melribex.frameCount() == 0) {
                                activity.setResult(RESULT_OK);
                                activity.finish();
                            } else {
                                if (frameNumber == melribex.frameCount()) {
                                    activity.setFrameNumber(--frameNumber);
                                }
                                activity.showMoment(false);
                            }
                        }).setNegativeButton(R.string.fg_string_no, null).show();
            }
        },

        Unmute(R.drawable.fg_icon_unmute, R.string.fg_string_unmute) {
            @Override
            final void perform(EditMomentActivity activity) {
                // After mixAudio changes, the strip is rebuilt so forMoment picks the belt again
                // from the moment's current state, which swaps the Mute and Unmute buttons.
                activity.editView.setMixAudio(true);
                ToolBelt.forMoment(activity.editView.getMoment()).apply(activity.toolStrip, activity);
            }
        },

        Mute(R.drawable.fg_icon_mute, R.string.fg_string_mute) {
            @Override
            final void perform(EditMomentActivity activity) {
                activity.editView.setMixAudio(false);
                ToolBelt.forMoment(activity.editView.getMoment()).apply(activity.toolStrip, activity);
            }
        },

        Rotate(R.drawable.fg_icon_rotate, R.string.fg_string_rotate) {
            @Override
            final void perform(EditMomentActivity activity) {
                EditMomentView view = activity.editView;
                // Rotation steps by 90 degrees and wraps at 360: 270 becomes 360, which becomes 0.
                // A video player gets the matching quarter turns, so 270 gives 3.
                float r = view.panZoomAdapter.transform.rotation + 90;
                if (r >= 360) {
                    r = r - 360;
                }

                view.panZoomAdapter.setRotation(r);

                if (view.moment.hasVideo) {
                    view.videoPlayer.quarterTurns = (int)r / 90;
                }
                view.notifyCropChanged(true, false);
            }
        },

        Duplicate(R.drawable.fg_icon_duplicate, R.string.fg_string_duplicate) {
            @Override
            final void perform(EditMomentActivity activity) {
                // The current edits are saved first so the duplicate carries them; shiftFrame(1)
                // then saves again and moves to index i + 1, which is in range because the frame
                // count has grown.
                activity.saveMoment();
                int i = activity.getFrameNumber();
                activity.melribex.duplicateFrame(i);
                activity.shiftFrame(1);
            }
        };

        int iconRes;
        int titleRes;

        @SuppressWarnings("all")
        private Tool(int iconRes, int titleRes) {
            this.iconRes  = iconRes;
            this.titleRes = titleRes;
        }

        abstract void perform(EditMomentActivity activity);

    }

    /**
     * Each constant is an ordered tool list, and the strip shows the tools in argument order. The
     * two video belts differ only in Unmute versus Mute; Photo has no clip or audio tools.
     */
    private enum ToolBelt {
        VideoMuted  (Tool.Clips, Tool.Text, Tool.Unmute, Tool.Rotate, Tool.Duplicate, Tool.Delete),
        VideoUnmuted(Tool.Clips, Tool.Text, Tool.Mute, Tool.Rotate, Tool.Duplicate, Tool.Delete),
        Photo       (Tool.Rotate, Tool.Text, Tool.Duplicate, Tool.Delete);

        Tool[] tools;

        ToolBelt(Tool... tools) {
            this.tools = tools;
        }

        public final void apply(ToolStripView toolStrip, final EditMomentActivity activity) {
            ToolStripAdapter adapter = toolStrip.adapter;
            // The adapter is cleared by giving it a new empty list and notifying, then each tool's
            // action is appended with an insert notification. Each listener holds its tool and the
            // activity, so a click runs tool.perform.
            adapter.actions = new ArrayList<>();
            adapter.notifyDataSetChanged();
            if (this.tools != null) {
                for (Tool tool : this.tools) {
                    EditMomentAction action = new EditMomentAction(
                        tool.iconRes, tool.titleRes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tool.perform(activity);
                        }
                    });
                    ToolStripAdapter ad2 = toolStrip.adapter;
                    ad2.actions.add(action);
                    ad2.notifyItemInserted(ad2.actions.size() - 1);
                }
            }
        }

        public static ToolBelt forMoment(final Moment moment) {
            // Video with mixAudio gives VideoUnmuted, which shows Mute; video without it gives
            // VideoMuted, which shows Unmute; any photo gives Photo whatever mixAudio holds.
            return moment.hasVideo ?
                   moment.mixAudio ? VideoUnmuted : VideoMuted :
                   Photo;
        }
    }

}
