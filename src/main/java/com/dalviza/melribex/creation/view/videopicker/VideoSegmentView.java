/*
 * Hosts a horizontal RecyclerView of per-second video frames and turns the adapter's selection
 * callbacks into segment events for an OnVideoSegmentSelectedListener. setVideoUri reads the
 * duration, builds the VideoPickerAdapter and registers this view as its listener, so it must run
 * before setAllClipsSelectionState or setSelectedVideoSegment. Each selection change reports
 * onSegmentsChanged at once and posts a DelayedClickRunnable to the main thread, replacing any
 * that is still pending. That runnable later reports the chosen segments, the color count and
 * whether every second second is selected.
 */
package com.dalviza.melribex.creation.view.videopicker;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class VideoSegmentView extends FrameLayout implements VideoPickerAdapter.VideoPickerAdapterListener {

    /**
     * Tracks whether the header currently reads deselect-all, and is flipped by each tap on the
     * header.
     */
    boolean isAllSelected;
    private Set<Integer> selectedPositions;
    private Handler handler;
    /**
     * The runnable still waiting to run; a new selection change cancels it before posting its own.
     */
    private DelayedClickRunnable pendingClick;

    public interface OnVideoSegmentSelectedListener {
        void onSelectionsUpdated(Map<Integer, Integer> selections);
        void onSegmentsChanged(List<VideoSegment> segmentList);
        void onDurationChanged(long calculateSeconds);
        void onSegmentsChosen(List<VideoSegment> segmentList);
        void onSelectedCountChanged(int size);
        void onAlternatingChanged(boolean everySecondSelected);
    }

    private OnVideoSegmentSelectedListener listener;
    private VideoPickerAdapter adapter;
    private RecyclerView frameRecycler;
    private RecyclerView.LayoutManager layoutManager;

    private Uri videoUri;

    public void setListener(OnVideoSegmentSelectedListener listener) {
        this.listener = listener;
    }

    public VideoSegmentView(final Context context) {
        super(context);
        init();
    }

    public VideoSegmentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSegmentView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflate our content
        frameRecycler = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.view_video_segment, this, true).findViewById(R.id.video_frame_picker);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        handler = new Handler(Looper.getMainLooper());
        selectedPositions = new TreeSet<>();
    }

    public void setVideoUri(Uri uri, Dimension dimension, MediaItem mediaItem) throws InvalidVideoUri {
        this.videoUri = uri;

        long durationMs = getVideoDurationMs();
        // Round the duration down to whole seconds
        durationMs = durationMs - durationMs % 1000L;
        // The header's click action flips the flag and applies it to every second.
        adapter = new VideoPickerAdapter(getContext(), videoUri, durationMs, dimension, it -> {
            isAllSelected = !isAllSelected;
            setAllClipsSelectionState(isAllSelected);
        });
        if (listener != null) {
            listener.onDurationChanged(durationMs / 1000L);
        }
        // Set before setAdapter, because creating the header calls this listener at once.
        adapter.listener = this;
        frameRecycler.setAdapter(adapter);
    }

    public void setAllClipsSelectionState(boolean selectAll) {
        List<Integer> allSeconds = new ArrayList<>();
        // Collects seconds 0 through the item count minus 2, which means every second and not the
        // header.
        for (int i = 0; i < adapter.getItemCount() -1; i++) {
            allSeconds.add(i);
        }
        if (selectAll) {
            adapter.selectPositions(allSeconds);
        } else {
            adapter.deselectPositions(allSeconds);
        }
        // Set here directly, because deselectPositions never calls onItemDeselected to update the
        // label.
        adapter.updateSelectAllLabel(selectAll);
    }

    private long getVideoDurationMs() throws InvalidVideoUri {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), videoUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A source without duration metadata is reported as InvalidVideoUri rather than
            // parsed.
            if (duration == null) {
                throw new InvalidVideoUri("DURATION==null");
            }
            return Long.parseLong(duration);
        } finally {
            // The retriever is released even when reading fails, and a failure to release is only
            // logged.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.w("VideoSegmentView", "Unable to release MediaMetadataRetriever", e);
                }
            }
        }
    }

    @Override
    public final void onSelectionChanged(Map<Integer, Integer> selectedPositions, int position, boolean toInsert) {
        this.selectedPositions.add(position);
        if (pendingClick != null) {
            handler.removeCallbacks(pendingClick);
        }
        // The runnable keeps the adapter's live map, so it reads the selections as they are when
        // it runs.
        pendingClick = new DelayedClickRunnable(selectedPositions, position, this.selectedPositions, toInsert, listener);
        handler.postDelayed(pendingClick, 0);
        if (listener != null) {
            List<VideoSegment> segmentList = new ArrayList<>();
            for (int key : selectedPositions.keySet()) {
                segmentList.add(new VideoSegment(key, 1));
            }
            listener.onSegmentsChanged(segmentList);
        }
        // If we added an element, and it isn't the last, increment and move
        if (toInsert && position < adapter.getItemCount()) {
            // Tapped second s sits at adapter item s+1 because of the header, so this scrolls to
            // it, while a bulk select with position -1 scrolls to item 0.
            int currentPosition = position + 1;
            layoutManager.smoothScrollToPosition(frameRecycler, null, currentPosition);
        }
    }

    public void setSelectedVideoSegment(List<VideoSegment> segmentList) {
        List<Integer> selectedIndices = new ArrayList<>();
        for (VideoSegment videoSegment : segmentList) {
            // Only each segment's start second is selected, whatever its length.
            selectedIndices.add(videoSegment.start);
        }
        adapter.selectPositions(selectedIndices);
    }

    @Override
    public final void onItemSelected() {
        // Asks the adapter again, since one more selection may complete the full set.
        isAllSelected = adapter.isAllSelected();
        adapter.updateSelectAllLabel(isAllSelected);
    }

    @Override
    public final void onItemDeselected() {
        // Any deselection means not every second is selected.
        isAllSelected = false;
        adapter.updateSelectAllLabel(false);
    }

    @Override
    public final void onAllSelectedChanged(boolean allSelected) {
        // Called when the adapter creates its header.
        this.isAllSelected = allSelected;
    }

    @Override
    public final void onSelectionsUpdated(Map<Integer, Integer> selections) {
        if (listener != null) {
            listener.onSelectionsUpdated(selections);
        }
    }

    private class DelayedClickRunnable implements Runnable {
        private int position;
        private Map<Integer, Integer> selections;
        private OnVideoSegmentSelectedListener listener;
        private Set<Integer> positions;
        private boolean selected;

        public DelayedClickRunnable(Map<Integer, Integer> selections, int position, Set<Integer> positions, boolean selected, OnVideoSegmentSelectedListener listener) {
            this.selections = selections;
            this.listener = listener;
            this.position = position;
            this.positions = positions;
            this.selected = selected;
        }

        @Override
        public void run() {
            if (listener != null) {
                List<VideoSegment> segmentList = new ArrayList<>();
                // Colors are shared by runs and repeat after five, so seven separate runs count as
                // 5.
                Set<Integer> uniqueColors = new HashSet<>();
                for (int key : selections.keySet()) {
                    segmentList.add(new VideoSegment(key, 1));
                    uniqueColors.add(selections.get(key));
                }
                listener.onSegmentsChosen(segmentList);
                listener.onSelectedCountChanged(uniqueColors.size());
                listener.onAlternatingChanged(adapter.isEverySecondSelected());
                // Cleared only when a listener is present.
                positions.clear();
            }
        }
    }

    /**
     * Thrown when the video at the given URI has no duration metadata.
     */
    public static class InvalidVideoUri extends Exception {
        public InvalidVideoUri(String message) {
            super(message);
        }
    }
}
