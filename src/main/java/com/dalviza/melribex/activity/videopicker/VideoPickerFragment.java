/*
 * Hosts the video frame picker: a preview of the chosen frames, a horizontal strip for picking
 * frames, and a seek bar across the selection. Picks made in VideoSegmentView come back through
 * its listener and replace the segments list. The fragment then rebuilds the seek bar and tells
 * the host activity, which must implement VideoPickerFragmentListener. Player callbacks from
 * EditMomentView drive the seek bar and the view visibility. The cropRect field is shared by the
 * preview, the clips built in onResume, and the crop reported to the host.
 */
package com.dalviza.melribex.activity.videopicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.editMoment.EditMomentView;
import com.dalviza.melribex.activity.editMoment.Moment;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows the current video moment and provides a row for selection of each frame of the video. Typically
 * including an area to select the cropping frame and all images/frames in the horizontally scrolling layout.
 */
public class VideoPickerFragment extends BaseFragment implements EditMomentView.EditMomentViewListener, VideoPickerSeekBar.OnVideoPickerSeekBarChangeListener, VideoSegmentView.OnVideoSegmentSelectedListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key.
     */
    private static String uriArgKey = "ARG_URI";
    private static String clipsArgKey = "ARG_VIDEO_CLIPS";

    EditMomentView editMomentView;

    private Uri videoUri;
    /**
     * Crop shared by every clip; null until clips passed in supply one or onResume computes a
     * default.
     */
    RectF cropRect;

    private boolean loadFailed = false;
    private VideoSegmentView segmentView;
    private VideoPickerSeekBar seekBar;
    private View emptyView;

    public interface VideoPickerFragmentListener {
        void onPlaybackStarted();

        void onSegmentsSelected(List<VideoSegment> segments);

        void onCropChanged(RectF cropRect, boolean animation, boolean playOnAnimationEnd);

        void onSelectionCountChanged(int count);

        void onDurationChanged(long duration);

        void onSegmentRemoved(int index);
    }

    private VideoPickerFragmentListener listener;
    /**
     * Segment index last chosen by dragging the seek bar; onSeekStopped seeks the player to it and
     * onPlaybackPaused resets it to 0.
     */
    private int selectedIndex;
    /**
     * Records whether any clips were passed in when the fragment was created.
     */
    private boolean hasSegments;

    public static VideoPickerFragment newInstance(Uri videoUri, Clip[] selectedClips) {
        VideoPickerFragment fragment = new VideoPickerFragment();

        Bundle args = new Bundle();
        args.putParcelable(uriArgKey, videoUri);
        args.putParcelableArray(clipsArgKey, selectedClips);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Current selection, replaced as a whole by onSegmentsSelected; when it is empty the
     * placeholder view is shown in place of the preview and seek bar.
     */
    private List<VideoSegment> segments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cropRect = null;

        videoUri = getArguments().getParcelable(uriArgKey);
        // Defaults to an empty array, so a missing clips argument simply yields no segments.
        Clip[] existingClips = Bundles.getParcelableArray(getArguments(), Clip.class, clipsArgKey, new Clip[0]);
        // Each prior clip becomes one segment at its start position; cropRect ends up holding the
        // last clip's crop, and stays null if there were none.
        for (Clip selectedClip : existingClips) {
            segments.add(new VideoSegment(selectedClip.getStart().intValue()));
            cropRect = selectedClip.getCropRect();
        }

        hasSegments = !segments.isEmpty();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, otherwise attaching fails with a
            // ClassCastException that names the activity.
            listener = (VideoPickerFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + " must implement VideoPickerFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("VideoPickerFragment", "onCreateView");
        View v = inflater.inflate(R.layout.fragment_video_picker, container, false);
        emptyView = v.findViewById(R.id.edit_like_a_pro);
        editMomentView = (EditMomentView) v.findViewById(R.id.video_view);
        editMomentView.ensurePlayer();
        segmentView = (VideoSegmentView) v.findViewById(R.id.frame_picker);
        segmentView.setListener(this);
        seekBar = (VideoPickerSeekBar) v.findViewById(R.id.video_picker_seek_bar);
        seekBar.setListener(this);
        // Both time labels start at zero until onSegmentsSelected sets a real total.
        seekBar.setElapsedTime(0);
        seekBar.setTotalTime(0);

        selectedIndex = 0;
        updateViewVisibility();
        return v;
    }

    private void updateViewVisibility() {
        boolean empty = segments.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        editMomentView.setVisibility(empty ? View.GONE : View.VISIBLE);
        seekBar.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Reads the video duration and builds the frame adapter; the segment view's listener
            // was set in onCreateView, so the duration callback reaches this fragment.
            segmentView.setVideoUri(videoUri);
        } catch (IllegalArgumentException e) {
            // The flag stops onResume from loading a moment; the content is hidden and the only
            // way out is the dialog's OK button, which finishes the activity.
            loadFailed = true;
            Resources resources = getActivity().getResources();
            getActivity().findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.fg_string_sorry_cant_load_file).create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.fg_string_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            } );
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        // The player is restored before super.onResume and before a moment is set on it.
        editMomentView.restorePlayer();
        super.onResume();
        editMomentView.setListener(this);

        if (!loadFailed) {
            // Builds a moment from the current segments, one clip per segment, all sharing
            // cropRect.
            editMomentView.setMoment(new Moment(videoUri, VideoSegment.toClips(segments, cropRect)), false);
            if (cropRect == null) {
                // Computed here rather than in onCreate because the default crop may depend on the
                // still image's drawable size.
                cropRect = computeDefaultCrop();
                editMomentView.setCropRect(cropRect);
            }

            // Restoring prior selections re-marks them in the frame strip and sends the crop to
            // the host with no animation.
            if (!segments.isEmpty()) {
                segmentView.setSelectedVideoSegment(segments);
                editMomentView.setCropRect(cropRect);
                listener.onCropChanged(cropRect, false, false);
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
        editMomentView.releasePlayer();
        // cancel a pending delayed selection callback
        if (segmentView.pendingClick != null) {
            segmentView.handler.removeCallbacks(segmentView.pendingClick);
        }
        editMomentView.removePlayer();
    }

    @Override
    public final void onSegmentsSelected(List<VideoSegment> segmentPositionAndColorMap) {
        EditMomentView linearm = editMomentView;
        // Proceeds only when a player exists and has not been released; otherwise the new
        // selection is ignored.
        if (((linearm.videoPlayer == null || linearm.videoPlayer.isPlayerReleased()) ? 1 : 0) == 0) {
            // An unfinished playback is stopped before the segments are replaced.
            if (!editMomentView.videoPlayer.isFinished()) {
                VideoMomentPlayerView videoPlayer = editMomentView.videoPlayer;
                if (videoPlayer.player != null) {
                    videoPlayer.setState(VideoMomentPlayerView.State.COMPLETED);
                    videoPlayer.player.start(false);
                } else {
                    android.util.Log.e("VideoPickerPlayer", "startPaused: player is null");
                }
                editMomentView.videoPlayer.stop();
            }
            Log.d("VideoPickerFragment", "updateElapsedAndTotalTime");
            segments = segmentPositionAndColorMap;

            updateViewVisibility();

            seekBar.setPositionAndColor(segments);
            // Each segment gets 1000 units on the seek bar; for example, 3 segments give a max of
            // 3000 and a total label of "0:03".
            seekBar.setMax(segments.size() * 1000);
            seekBar.setElapsedTime(0);
            seekBar.setTotalTime(segments.size() * 1000);
            editMomentView.setState(EditMomentView.State.VideoStill);

            segmentPositionAndColorMap.isEmpty();

            if (listener != null) {
               listener.onSegmentsSelected(segmentPositionAndColorMap);
            }
        }
    }

    @Override
    public final void onDurationChanged(long durationInSeconds) {
        if (listener != null) {
            listener.onDurationChanged(durationInSeconds);
        }
    }

    @Override
    public final void onSelectionCountChanged(int numberSectionsOfColor) {
        if (listener != null) {
            listener.onSelectionCountChanged(numberSectionsOfColor);
        }
    }

    @Override
    public final void onSegmentAdded(final int position) {
        if (listener != null) {
            // The player's indices and the moment's clips are updated only when a host listener is
            // attached.
            editMomentView.videoPlayer.addIndex(position);
            Clip.addIndex(editMomentView.moment.clips, position);
            editMomentView.refreshMoment();
            listener.onSegmentRemoved(position);
        }
    }

    @Override
    public final void onSegmentRemoved(final int position) {
        VideoMomentPlayerView videoPlayer = editMomentView.videoPlayer;
        // Removes the entry whose value equals position, found through indexOf, then drops that
        // position's clip and refreshes the preview.
        if (videoPlayer.indices.contains(position)) {
            videoPlayer.indices.remove(videoPlayer.indices.indexOf(position));
        }
        Clip.removeIndex(editMomentView.moment.clips, position);
        editMomentView.refreshMoment();
    }

    @Override
    public final void onSegmentsChanged(List<VideoSegment> segmentPositionAndColorMap) {
        if (listener != null) {
            listener.onSegmentsSelected(segmentPositionAndColorMap);
        }
    }

    @Override
    public final void onSeekProgress(int currentSecond, boolean fromUser) {
        // Only user drags move the strip. The progress value is used as a segment index, and
        // values past the end clamp to the last segment: with 3 segments, 1 picks segments[1] and
        // 1500 picks segments[2].
        if (fromUser) {
            selectedIndex = currentSecond;
            int position;
            if (currentSecond >= segments.size()) {
                position = segments.get(segments.size() - 1).position;
            } else {
                position = segments.get(currentSecond).position;
            }
            // Scrolls only when the frame position lies within the adapter's items.
            if (position >= 0 && position < segmentView.adapter.getItemCount()) {
                segmentView.layoutManager.smoothScrollToPosition(segmentView.recyclerView, null, position);
            }
        }
    }

    @Override
    public final void onSeekStarted() {
        if (editMomentView.videoPlayer.isPlaying()) {
            editMomentView.videoPlayer.pause();
        }
    }

    @Override
    public final void onSeekStopped() {
        if (!segments.isEmpty()) {
            // A finished player is rebuilt and the crop reapplied before seeking, so the seek has
            // slides to land on.
            if (editMomentView.videoPlayer.isFinished()) {
                editMomentView.videoPlayer.stop();
                editMomentView.videoPlayer.buildSlides(true);
                editMomentView.setCropRect(cropRect);
            }
            editMomentView.videoPlayer.seekTo(selectedIndex);
        }
    }

    @Override
    public final void onPlayRequested() {
        if (editMomentView != null){
            editMomentView.setCropRect(cropRect);
            // Playback always restarts from freshly built slides with the current crop.
            editMomentView.videoPlayer.stop();
            editMomentView.videoPlayer.buildSlides(true);
        }
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    @Override
    public final void onPlaybackStarted() {
        Log.d("VideoPickerFragment", "onVideoStarted");

        updateViewVisibility();
    }

    @Override
    public final void onProgress(final float progress) {
        // Progress is ignored while paused. Updates are posted to the UI thread because the seek
        // bar is a view.
        if (!editMomentView.videoPlayer.isPaused()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress((int) progress);
                    seekBar.setElapsedTime((int) progress);
                }
            });
        }
    }

    @Override
    public final void onPlaybackPaused() {
        Log.d("VideoPickerFragment", "onVideoCompleted");
        // Resets to the start; the posted runnable reads selectedIndex when it runs, so both the
        // bar and the label show 0.
        selectedIndex = 0;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(selectedIndex);
                seekBar.setElapsedTime(selectedIndex);
            }
        });
        updateViewVisibility();
    }

    @Override
    public final void onPlaybackStopped() {
        Log.d("VideoPickerFragment", "onVideoPaused");

        updateViewVisibility();
    }

    @Override
    public final void onCropChanged(RectF newCropRect, boolean wasDragging, boolean applyToAll) {
        cropRect = newCropRect;
        listener.onCropChanged(newCropRect, wasDragging, applyToAll);
    }

    @Override
    public final void onPlaybackCompleted() {
        // Works as a play/pause toggle on the UI thread. A finished player is rebuilt and played,
        // a paused one resumes, and a playing one pauses and the view is marked paused.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editMomentView.setState(EditMomentView.State.VideoPlaying);
                editMomentView.notifyCropChanged(false, false);
                if (editMomentView.videoPlayer.isFinished()) {
                    editMomentView.videoPlayer.stop();
                    editMomentView.videoPlayer.buildSlides(true);
                    editMomentView.setCropRect(cropRect);
                }
                if (editMomentView.videoPlayer.isFinished()) {
                    editMomentView.videoPlayer.play();
                } else if (editMomentView.videoPlayer.isPaused()) {
                    editMomentView.videoPlayer.resume();
                } else if (editMomentView.videoPlayer.isPlaying()) {
                    editMomentView.videoPlayer.pause();
                    editMomentView.setState(EditMomentView.State.VideoPaused);
                }
            }
        });
    }

    public final RectF computeDefaultCrop() {
        RectF returnRect;
        // Crop mode 1 derives the crop from the still image's intrinsic width and height; any
        // other mode uses the unit rectangle from 0,0 to 1,1.
        if (Prefs.getCropMode() == 1) {
            EditMomentView linearm = editMomentView;
            Point point = new Point(linearm.stillImage.getDrawable().getIntrinsicWidth(), linearm.stillImage.getDrawable().getIntrinsicHeight());
            returnRect = Graphics.getCropRect(point.x, point.y);
        } else {
            returnRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        }
        return returnRect;
    }
}
