/*
 * Horizontal RecyclerView strip of video frames, fed by a VideoPickerAdapter built once the video
 * URI is known. Adapter selection events are reported right away as onSegmentsChanged and, after a
 * 500 ms debounce, as onSegmentsSelected with a count of distinct colors. Frame select and
 * deselect events pass straight through to the listener. setVideoUri must run before
 * setSelectedVideoSegment or onSelectionChanged, because it creates the adapter.
 */
package com.dalviza.melribex.activity.videopicker;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class VideoSegmentView extends FrameLayout implements VideoPickerAdapter.VideoPickerAdapterListener {

    private OnVideoSegmentSelectedListener listener;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    VideoPickerAdapter adapter;


    public interface OnVideoSegmentSelectedListener {
        void onSegmentsSelected(List<VideoSegment> segments);
        void onSegmentAdded(int position);
        void onSegmentsChanged(List<VideoSegment> segments);
        void onSegmentRemoved(int position);
        void onSelectionCountChanged(int listSize);
        void onDurationChanged(long duration);
    }

    /**
     * First-visible positions gathered since the last debounced delivery; the runnable clears the
     * set when it fires.
     */
    private Set<Integer> selectedIndices;
    private Uri videoUri;

    Handler handler;
    /**
     * The currently scheduled debounced delivery, if any; the fragment cancels it in onStop.
     */
    DelayedClickRunnable pendingClick;

    public void setListener(OnVideoSegmentSelectedListener listener) {
        this.listener = listener;
    }

    public VideoSegmentView(Context context) {
        super(context);
        initViews();
    }

    public VideoSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.view_video_segment, this, true);
        recyclerView = (RecyclerView) v.findViewById(R.id.video_frame_picker);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Bound to the main looper, so the delayed delivery runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        selectedIndices = new TreeSet<>();
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        long duration = getVideoDurationMs();
        adapter = new VideoPickerAdapter(getContext(), this.videoUri, duration);
        if (listener != null) {
            // Duration is reported in whole seconds, for example 125400 ms becomes 125, and only
            // if a listener was set before this call.
            listener.onDurationChanged(duration / 1000);
        }
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }


    private long getVideoDurationMs() {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), videoUri);
            // When the duration metadata is missing, parseLong throws NumberFormatException, a
            // subclass of IllegalArgumentException, so it takes the same failure path as a bad
            // data source. The retriever is released in either case.
            long durationInMilliseconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return durationInMilliseconds;
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
    }

    @Override
    public final void onSelectionChanged(Map<Integer, Integer> selectedPositionAndColorMap, int firstVisiblePosition, boolean snapToNextPosition) {
        selectedIndices.add(firstVisiblePosition);

        // Each change cancels the previous delivery and schedules a new one, so a burst of changes
        // produces a single onSegmentsSelected 500 ms after the last.
        if (pendingClick != null) {
            handler.removeCallbacks( pendingClick );
        }

        pendingClick = new DelayedClickRunnable( selectedPositionAndColorMap, firstVisiblePosition, selectedIndices, snapToNextPosition , listener);
        handler.postDelayed( pendingClick, 500 );

        if (listener != null) {
            List<VideoSegment> list = new ArrayList<>();
            for (int selectedPosition : selectedPositionAndColorMap.keySet()) {
                list.add(new VideoSegment(selectedPosition, selectedPositionAndColorMap.get(selectedPosition)));
            }
            listener.onSegmentsChanged(list);
        }
        // Advances to the next frame only if one exists: first visible 4 with 10 items scrolls to
        // 5, but with 5 items it does not scroll.
        if (snapToNextPosition && firstVisiblePosition + 1 < adapter.getItemCount()) {
            layoutManager.smoothScrollToPosition(recyclerView, null, firstVisiblePosition + 1);
        }
    }

    public void setSelectedVideoSegment(List<VideoSegment> segmentPositions) {
        List<Integer> positions = new ArrayList<>();
        for (VideoSegment segment : segmentPositions) {
            positions.add(segment.position);
        }
        adapter.selectPositions(positions);
    }

    @Override
    public final void onFrameSelected(int position) {
        if (listener != null) {
            listener.onSegmentAdded(position);
        }
    }

    @Override
    public final void onFrameDeselected(int position) {
        if (listener != null) {
            listener.onSegmentRemoved(position);
        }
    }

    /**
     * Captures the map, the index set and the listener at posting time and delivers them on the
     * handler.
     */
    class DelayedClickRunnable implements Runnable {
        private Map<Integer, Integer> positionColorMap;
        private Set<Integer> index;
        private OnVideoSegmentSelectedListener listener;
        private int position;
        private boolean snapToNextPosition;

        public DelayedClickRunnable(Map<Integer, Integer> positionColorMap, int position, Set<Integer> index, boolean snapToNextPosition, OnVideoSegmentSelectedListener listener) {
            this.positionColorMap = positionColorMap;
            this.listener = listener;
            this.position = position;
            this.index = index;
            this.snapToNextPosition = snapToNextPosition;
        }

        @Override
        public void run() {
            if (listener != null) {
                List<VideoSegment> list = new ArrayList<>();
                final Set<Integer> uniqueColors = new HashSet<>();

                for (int selectedPosition : positionColorMap.keySet()) {
                    list.add(new VideoSegment(selectedPosition, positionColorMap.get(selectedPosition)));
                    uniqueColors.add(positionColorMap.get(selectedPosition));
                }
                listener.onSegmentsSelected(list);
                // Reports distinct colors, not segments: {2: red, 3: red, 7: blue} gives three
                // segments and a count of 2.
                listener.onSelectionCountChanged(uniqueColors.size());
                index.clear();
            }
        }
    }
}
