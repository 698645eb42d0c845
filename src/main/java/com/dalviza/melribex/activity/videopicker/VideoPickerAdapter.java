/*
 * Shows one cell for each whole second of a video and lets the user toggle cells, grouping
 * selected seconds into colored runs. Each bound cell shows its time label, check mark and run
 * color. It loads that second's frame through Glide with FlipMetaDataResourceDecoder, and applies
 * FlipTransformation only to unselected cells. Clicks and selectPositions write to
 * selectionColors, recolor it in assignColors, notify the listener and rebind every cell. A
 * position is both the list index and the second in the video.
 */
package com.dalviza.melribex.activity.videopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorUriLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Prefs;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Adapter showing one selectable frame for every second of a video.
 */
public class VideoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Colors go to runs of consecutive selected positions in ascending order, wrapping back to the
     * first after the 18th entry.
     */
    private static int[] colorPalette = new int[]{-14442886, -51094, -16734241, -1929170, -1364779, -8942444, -15573401, -3271357,
            -16749377, -1486573, -6478705, -11969951, -13183321, -236919, -9518626, -542661, -1807402, -5915709};

    private Context context;
    private long durationMs;
    private Uri videoUri;
    private MediaMetadataRetriever retriever;
    private FlipTransformation flipTransformation;
    /**
     * Maps selected positions to their run color; a TreeMap, so assignColors walks positions in
     * ascending order.
     */
    private Map<Integer, Integer> selectionColors;

    /**
     * When null, clicks only update the adapter's own state.
     */
    VideoPickerAdapterListener listener;

    public VideoPickerAdapter(Context context, Uri videoUri, long durationMs) {
        this.durationMs = durationMs;
        this.videoUri = videoUri;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, this.videoUri);
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        this.context = context;
        flipTransformation = new FlipTransformation(this.context);
        selectionColors = new TreeMap<>();
    }

    @Override
    public int getItemCount() {
        // Counts whole seconds only: 12,500 ms gives 12 cells, and anything under 1,000 ms gives
        // none.
        return (int)(durationMs / 1000);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Splits the position, in seconds, for the label: 3725 gives 1 hour, 2 minutes and 5
        // seconds.
        long hours = position / 3600,
             minutes = (position % 3600) / 60,
             seconds = position % 60;

        // Leading zero units are dropped: 3725 shows "01:02:05", 75 shows "01:15" and 9 shows
        // ":09". The frame's tag is set to the position so that the shared onClick can read it
        // back, and the check mark and color appear only for selected positions.
        if (hours > 0) {
            ((VideoFrameHolder) viewHolder).timeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else if (minutes > 0) {
            ((VideoFrameHolder) viewHolder).timeText.setText(String.format("%02d:%02d", minutes, seconds));
        } else {
            ((VideoFrameHolder) viewHolder).timeText.setText(String.format(":%02d", seconds));
        }
        ((VideoFrameHolder) viewHolder).checkMark.setVisibility(selectionColors.containsKey(position) ? View.VISIBLE : View.GONE);
        ((VideoFrameHolder) viewHolder).frame.setOnClickListener(this);
        ((VideoFrameHolder) viewHolder).frame.setTag(position);
        ((VideoFrameHolder) viewHolder).colorIndicator.setBackgroundColor(selectionColors.containsKey(position) ? selectionColors.get(position) : Color.TRANSPARENT);
        ImageView imageView = ((VideoFrameHolder) viewHolder).videoFrame;
        // Converts to microseconds for the frame decoder, so position 3 gives 3,000,000; the int
        // cast keeps exact values only up to position 2147.
        int frameTime = (int)TimeUnit.SECONDS.toMicros(position);
        BitmapTypeRequest<Uri> bitmapTypeRequest = Glide.with(context).using(new FileDescriptorUriLoader(context)).load(videoUri).asBitmap();
        // Selected cells show the plain frame; unselected ones also pass through
        // FlipTransformation.
        if (selectionColors.containsKey(position)) {
            bitmapTypeRequest.decoder(new FlipMetaDataResourceDecoder(frameTime));
        } else {
            bitmapTypeRequest.transform(flipTransformation)
                    .decoder(new FlipMetaDataResourceDecoder(frameTime));
        }
        if (Prefs.getVideoPickerFrameMode() == 1) {
            bitmapTypeRequest.a();
        }
        bitmapTypeRequest.into(imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_video_frame, viewGroup, false);
        return new VideoFrameHolder(view);
    }

    /**
     * Holds the views of one cell so binding need not look them up again.
     */
    private class VideoFrameHolder extends RecyclerView.ViewHolder {
        public ImageView videoFrame;
        public RelativeLayout frame;
        public ImageView checkMark;
        public TextView timeText;
        public View colorIndicator;

        public VideoFrameHolder(View view) {
            super(view);
            frame = (RelativeLayout)view.findViewById(R.id.frame);
            videoFrame = (ImageView)view.findViewById(R.id.video_frame);
            timeText = (TextView)view.findViewById(R.id.video_frame_time);
            checkMark = (ImageView)view.findViewById(R.id.check_mark);
            colorIndicator = view.findViewById(R.id.color_indicator);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag set in onBindViewHolder gives the second that was tapped.
        int position = (Integer)view.getTag();
        boolean selected = !selectionColors.containsKey(position);
        if (selected) {
            // White is only a placeholder; assignColors replaces it with the run's color right
            // after.
            selectionColors.put(position, Color.WHITE);
        } else {
            selectionColors.remove(position);
        }
        assignColors();

        // Notify the listener of the new selection and its colors.
        if (listener != null) {
            if (selected) {
                listener.onFrameSelected(position);
            } else {
                listener.onFrameDeselected(position);
            }
            // Runs after the per-frame callback, and passes the adapter's own map rather than a
            // copy.
            listener.onSelectionChanged(selectionColors, position, selected);
        }
        // Rebinds every cell because adding or removing one position can merge or split runs and
        // change the color of others: selecting 5 between selected 4 and 6 joins them into one
        // run.
        notifyDataSetChanged();
    }

    private void assignColors() {
        int lastPosition = Integer.MIN_VALUE;
        int colorIndex = -1;
        for (Integer position : selectionColors.keySet()) {
            // A new color starts whenever a position does not follow the previous one, and the
            // first position always starts one because MIN_VALUE + 1 is never a valid position.
            // For example, {2, 3, 7} gives 2 and 3 palette entry 0 and gives 7 entry 1.
            if (position != lastPosition + 1) {
                colorIndex = (colorIndex + 1) % colorPalette.length;
            }
            selectionColors.put(position, colorPalette[colorIndex]);
            lastPosition = position;
        }
    }

    /**
     * Adds positions without clearing existing ones; a position that is already selected is just
     * recolored.
     */
    public final void selectPositions(List<Integer> positions) {
        for (Integer position : positions) {
            selectionColors.put(position, Color.WHITE);
        }
        assignColors();
        notifyDataSetChanged();

        if (listener != null) {
            for (Integer position : positions) {
                listener.onFrameSelected(position);
            }
            // Position -1 with false marks a bulk change rather than a single click.
            listener.onSelectionChanged(selectionColors, -1, false);
        }
    }

    /**
     * Redraws the whole bitmap through the color filter at the bitmap's own size; outWidth and
     * outHeight are not used.
     */
    private static class FlipTransformation extends BitmapTransformation {
        private static final ColorMatrixColorFilter fadeFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                0.7f, 0.0f, 0.0f, 0.0f, 150.0f,
                0.0f, 0.7f, 0.0f, 0.0f, 150.0f,
                0.0f, 0.0f, 0.7f, 0.0f, 150.0f,
                0.0f, 0.0f, 0.0f, 0.7f, 0.0f
        }));

        public FlipTransformation(Context context) {
            super(context);
        }

        @Override
        public final String getId() {
            // Glide uses this id in cache keys, and it stays constant because the filter is fixed.
            return "FlipTransformation";
        }

        @Override
        protected final Bitmap transform(final BitmapPool pool, final Bitmap bitmap, final int outWidth, final int outHeight) {
            Bitmap dest = pool.a(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // Falls back to a new ARGB_8888 bitmap of the source size when the pool call returns
            // null.
            if (dest == null) {
                dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(dest);
            Paint paint = new Paint();
            paint.setColorFilter(fadeFilter);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return dest;
        }
    }

    /**
     * Decodes the frame at one fixed time, given in microseconds, and ignores the requested width
     * and height.
     */
    private class FlipMetaDataResourceDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
        private VideoBitmapDecoder frameDecoder;
        private int frameTime;
        public FlipMetaDataResourceDecoder(int frameTime) {
            frameDecoder = new VideoBitmapDecoder(frameTime);
            this.frameTime = frameTime;
        }

        @Override
        public final String getId() {
            // Including frameTime keeps cached frames of the same URI apart; a fixed id would make
            // every cell share one cached bitmap.
            return getClass().getName() + "?frame=" + frameTime;
        }

        @Override
        public final Resource<Bitmap> decode(ImageVideoWrapper imageVideoWrapper, int width, int height) throws IOException {
            BitmapPool pool = Glide.get(context).b;
            Bitmap bitmap = frameDecoder.a(imageVideoWrapper.b);
            // Wraps the bitmap together with the pool obtained above, so that Glide can hand it
            // back to that pool when the resource is released.
            return new BitmapResource(bitmap, pool);
        }
    }

    /**
     * Implemented by whatever sets listener; on a click, onSelectionChanged follows the per-frame
     * call, and after selectPositions it follows all of them.
     */
    public interface VideoPickerAdapterListener {
        void onFrameSelected(final int index);
        void onFrameDeselected(final int index);
        void onSelectionChanged(final Map<Integer, Integer> selectionColors, final int position, final boolean selectionMade);
    }
}
