/*
 * Hosts a fragment where the user picks segments of one video and a crop, then returns them to the
 * launching screen as clips. start launches it for a result with the video URI, the existing clips
 * and a media item. onCreate adds the fragment under the tag "frag" only on first creation. The
 * fragment reports back through the listener callbacks, which store the segments and crop and
 * count events for tracking. Saving turns the segments plus the crop into clips and returns them
 * with the same URI and media item. Leaving by back or up cancels, and asks first if the crop, the
 * scale or the segments were touched.
 */
package com.dalviza.melribex.activity.videopicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.addmoments.AddMomentsActivity;
import com.dalviza.melribex.activity.editMoment.EditMomentActivity;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Tracking;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerActivity extends BaseActivity implements VideoPickerFragment.VideoPickerFragmentListener {
    /**
     * Key used both for the clips passed in at launch and for the clips returned by onSave.
     */
    public static String extraVideoClips = ActivityConstants.extraKey("EXTRA_VIDEO_CLIPS");
    public static String extraMediaItem = ActivityConstants.extraKey("MEDIA_ITEM");

    /**
     * Static so start can set it from the launching activity's class before this instance exists;
     * a launch from any other class leaves the previous value in place.
     */
    private static String currentScreen;
    private Uri videoUri;
    private RectF cropRect;

    private List<VideoSegment> segments = new ArrayList<>();
    private MediaItem mediaItem;

    // Tracking Events Variables.
    private int segmentAdjustCount;
    private int totalClips;
    private long availableSegments;
    private float lastSegmentSelected;
    private boolean segmentSelected;
    private boolean cropUsed;
    private boolean scaleUsed;
    private int previewAttempts;

    public static void start(Activity activity, Uri data, List<Clip> clipList, MediaItem mediaItem) {
        Intent intent = new Intent(activity, VideoPickerActivity.class);
        intent.setData(data);
        intent.putExtra(extraMediaItem, mediaItem);
        // A null list is sent as an empty array, so onCreate always finds an array extra.
        intent.putExtra(extraVideoClips, clipList != null ? clipList.toArray(new Clip[0]) : new Clip[0]);
        // The result reaches the launcher with request code 1000.
        activity.startActivityForResult(intent, 1000);
        if (EditMomentActivity.class.isInstance(activity)) {
            currentScreen = "Edit Moments";
        } else if (AddMomentsActivity.class.isInstance(activity)) {
            currentScreen = "Add Moments";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);
        // Read on every creation: the intent survives recreation, and onSave puts both in the
        // result.
        videoUri = getIntent().getData();
        mediaItem = getIntent().getExtras().getParcelable(extraMediaItem);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already tagged "frag", and adding it again would stack a second one.
        if (savedInstanceState == null) {
            scaleUsed = false;
            cropUsed = false;
            Clip[] clips = Bundles.getParcelableArray(getIntent().getExtras(), Clip.class, extraVideoClips, new Clip[0]);
            getSupportFragmentManager().beginTransaction().add(R.id.container, VideoPickerFragment.newInstance(videoUri, clips), "frag").commit();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateSaveMenu();
        return true;
    }

    @Override
    protected final boolean onSave() {
        // cropRect stays null until the fragment calls onCropChanged, so an untouched crop falls
        // back to the fragment's default.
        if (cropRect == null) {
            VideoPickerFragment videoPickerFragment = (VideoPickerFragment) getSupportFragmentManager().findFragmentByTag("frag");
            cropRect = videoPickerFragment.computeDefaultCrop();
        }
        List<Clip> clips = VideoSegment.toClips(segments, cropRect);
        setResult(Activity.RESULT_OK, new Intent().putExtra(extraVideoClips, clips.toArray(new Clip[0])).putExtra(extraMediaItem, mediaItem).setData(videoUri));
        // finish does not stop this method, so the tracking below still runs before it returns.
        finish();

        // The percentage uses float division, so an availableSegments of zero gives NaN or
        // Infinity rather than throwing.
        Tracking.track("Video Picker Completed",
                "Segment Adjust", segmentAdjustCount,
                "Video Segments Included", segments.size(),
                "Video Segments Available", availableSegments,
                "% Video Segments Included", segments.size() / (float)availableSegments,
                "Total Video Clips", totalClips,
                "Current Screen",
                currentScreen,
                "Last Segment Selected", lastSegmentSelected,
                "Picker Preview Attempts", previewAttempts,
                "Video Picker Scale", scaleUsed,
                "Video Picker Crop", cropUsed
        );
        return true;
    }

    @Override
    public final void onSegmentsSelected(List<VideoSegment> segments) {
        segmentAdjustCount++;
        // Replaces the list with the fragment's list; segmentAdjustCount counts every report, not
        // distinct segments.
        this.segments = segments;
        updateSaveMenu();
    }

    @Override
    public final void onDurationChanged(long duration) {
        availableSegments = duration;
    }

    @Override
    public final void onSelectionCountChanged(int count) {
        totalClips = count;
    }

    @Override
    public final void onPlaybackStarted() {
        previewAttempts++;
    }

    @Override
    public final void onSegmentRemoved(int index) {
        // The cast comes before dividing, so this is a fraction and not integer division: index 4
        // with availableSegments 20 gives 5 / 20 = 0.25.
        lastSegmentSelected = (float)(index + 1) / availableSegments;
        // Only this callback sets segmentSelected, which confirmExit checks.
        segmentSelected = true;
    }

    private void updateSaveMenu() {
        // Save stays disabled until at least one segment is selected; runs from
        // onPrepareOptionsMenu and after each segment change.
        setMenuItemEnabled(R.id.menu_item_save, segments.size() > 0);
    }

    @Override
    public final boolean onUpButtonSelected(MenuItem item) {
        confirmExit();
        return false;
    }

    @Override
    protected final boolean onBackButtonPressed() {
        confirmExit();
        return false;
    }

    @Override
    public final void onCropChanged(RectF rectF, boolean cropChanged, boolean scaleChanged) {
        this.cropRect = rectF;
        // The flags only ever turn on here, so a later callback with false keeps an earlier true
        // for tracking and for confirmExit.
        if (cropChanged) {
            cropUsed = cropChanged;
        }
        if (scaleChanged) {
            scaleUsed = scaleChanged;
        }
    }

    private void confirmExit() {
        // Asks before discarding only when one of the three edit flags is set; otherwise it
        // cancels at once.
        boolean showConfirmationDialog = cropUsed || scaleUsed || segmentSelected;
        if (showConfirmationDialog) {
            new AlertDialog.Builder(VideoPickerActivity.this)
                    .setMessage(R.string.fg_string_video_picker_edit_warning)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Do nothing.
                        }
                    })
                    .show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
