package com.dalviza.melribex.render.vortexGraph;

import android.util.SparseArray;

import com.melribex.vortexgraph.Message;
import com.melribex.vortexgraph.QueueProcessorNode;

/**
 * Collects the progress messages of the output tracks (video and audio encoders, audio copy) and
 * reports how far the output is written: the least advanced track, against the total duration.
 * Each "track finished" message is passed on to the output queue, where the caller waits for one
 * per track.
 */
public class ProgressNode extends QueueProcessorNode<Message> {

    /**
     * value and max are in the unit of the total duration given to the node (microseconds).
     */
    public interface Listener {
        void onProgress(long value, long max);
    }

    private final long totalDuration;
    private final Listener listener;
    private final int outputQueueId;
    /**
     * Last time reported per track index; a finished track holds totalDuration.
     */
    private final SparseArray<Long> trackTimes = new SparseArray<>();

    public ProgressNode(int inputQueueId, long totalDuration, Listener listener, int outputQueueId) {
        super(inputQueueId);
        this.totalDuration = totalDuration;
        this.listener = listener;
        this.outputQueueId = outputQueueId;
    }

    @Override
    protected final void processInput(Message message) {
        if (!(message instanceof ProgressMessage)) {
            // STOP and other control messages carry no progress.
            return;
        }
        final ProgressMessage progress = (ProgressMessage) message;
        if (progress.type == 1) {
            trackTimes.put(progress.trackIndex, totalDuration);
        } else {
            trackTimes.put(progress.trackIndex, Math.min(progress.timeUs, totalDuration));
        }

        long least = totalDuration;
        for (int i = 0; i < trackTimes.size(); i++) {
            least = Math.min(least, trackTimes.valueAt(i));
        }
        if (listener != null) {
            listener.onProgress(least, totalDuration);
        }

        if (progress.type == 1) {
            offerToQueue(outputQueueId, progress);
        }
    }

    @Override
    public final String getNodeName() {
        return "ProgressNode";
    }
}
