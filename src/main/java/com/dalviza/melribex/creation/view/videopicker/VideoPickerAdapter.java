/*
 * Backs a horizontal picker in which item 0 is a select-all header and each later item shows the
 * video frame at one whole second. Selections live in a TreeMap from second to color. Taps and the
 * bulk select or deselect calls change that map, reindexColors recolors it and tells the listener,
 * and notifyDataSetChanged rebinds every item so check marks, dimming, color bars and thumbnails
 * match the map. The listener field must be set before the header is created, because
 * onCreateViewHolder calls it without a null check.
 */
package com.dalviza.melribex.creation.view.videopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideRequest;
import com.dalviza.melribex.glide.GlideV3BitmapTransformation;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class VideoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Handed to the header's view holder, so it runs when the select-all header is tapped.
     */
    private final Action1<Integer> clickAction;

    /**
     * Only whole seconds count, because getItemCount divides by 1000 and drops the remainder.
     */
    private long durationMs;

    private Context context;
    private Uri videoUri;

    private FlipTransformation flipTransformation;

    /**
     * Five colors, cycled by reindexColors, one for each run of consecutive selected seconds.
     */
    private static int[] COLORS = new int[]{0xFFD186DA,  0xFF53DC9A,  0xFFE36B6B,  0xFFE3AC6B,  0xFF628BA0};

    /**
     * Redraws the source at its own size through FADE_FILTER and ignores outWidth and outHeight.
     */
    private static class FlipTransformation extends GlideV3BitmapTransformation {

        /**
         * Each channel is scaled by 0.7, and red, green and blue get 150 added, so a red value of
         * 100 becomes 220 and 255 becomes 328.5, clamped to 255, which pushes the frame toward
         * white.
         */
        private static final ColorMatrixColorFilter FADE_FILTER = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                0.7f, 0f, 0f, 0f, 150f,
                0f, 0.7f, 0f, 0f, 150f,
                0f, 0f, 0.7f, 0f, 150f,
                0f, 0f, 0f, 0.7f, 0f
        }));

        @Override
        public String getTransformationId() {
            return "FlipTransformation";
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Reuses a pooled bitmap of the source's size when one exists and allocates a new one
            // otherwise.
            Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas glowCanvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColorFilter(FADE_FILTER);
            glowCanvas.drawBitmap(toTransform, 0.0f, 0.0f, paint);
            return bitmap;
        }
    }

    private class VideoFrameHolder extends RecyclerView.ViewHolder {

        public RelativeLayout frameLayout;
        public ImageView frameImage;
        public ImageView checkMark;
        public TextView timeText;
        public View colorIndicator;

        public VideoFrameHolder(View itemView) {
            super(itemView);
            frameLayout = (RelativeLayout) itemView.findViewById(R.id.frame);
            frameImage = (ImageView) itemView.findViewById(R.id.video_frame);
            timeText = (TextView) itemView.findViewById(R.id.video_frame_time);
            checkMark = (ImageView) itemView.findViewById(R.id.check_mark);
            colorIndicator = itemView.findViewById(R.id.color_indicator);
        }
    }

    public interface VideoPickerAdapterListener {
        void onItemSelected();
        void onSelectionsUpdated(Map<Integer, Integer> selections);
        /**
         * The map is the adapter's live selection map, and position is -1 for bulk changes.
         */
        void onSelectionChanged(Map<Integer, Integer> selections, int position, boolean toInsert);
        void onAllSelectedChanged(boolean allSelected);
        void onItemDeselected();
    }

    /**
     * Package-private and set from outside. onClick and reindexColors check it for null, but
     * onCreateViewHolder and selectPositions do not.
     */
    VideoPickerAdapterListener listener;

    /**
     * Maps each selected zero-based second to its run color. A value is -1 only between a put and
     * the next reindexColors.
     */
    private Map<Integer, Integer> selectedPositions;

    private Dimension dimension;

    public VideoPickerAdapter(Context context,
                              Uri videoUri,
                              long durationMs,
                              Dimension dimension,
                              Action1<Integer> clickAction) {
        this.durationMs = durationMs;
        this.videoUri = videoUri;
        this.context = context;
        this.flipTransformation = new FlipTransformation();
        this.selectedPositions = new TreeMap<>();
        this.dimension = dimension;
        this.clickAction = clickAction;
    }



    @Override
    public final int getItemCount() {
        // One item per whole second plus the header, so 5000 ms gives 6 items: the header and
        // seconds 0 to 4.
        return (int) (durationMs / 1000) + 1;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Compensate for "Select All" button
        boolean showVideoFrame = (position == 0 ? false : true);

        // Binding the header does nothing; its text is set when it is created and later by
        // updateSelectAllLabel.
        if (showVideoFrame) {
            // From here on, position is the second shown, one less than the adapter position.
            position--;
            // For example, 3725 splits into 1 h, 2 min and 5 s and shows "01:02:05", 65 shows
            // "01:05" and 7 shows ":07".
            long hours = position / 3600;
            long minutes = (position % 3600) / 60;
            long seconds = position % 60;

            VideoFrameHolder frameHolder = (VideoFrameHolder) holder;
            if (hours > 0) {
                frameHolder.timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
            } else if (minutes > 0) {
                frameHolder.timeText.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            } else {
                frameHolder.timeText.setText(String.format(Locale.US, ":%02d", seconds));
            }

            frameHolder.checkMark.setVisibility(selectedPositions.containsKey(position) ? View.VISIBLE : View.GONE);

            boolean isAlreadySelected = selectedPositions.containsKey(position);

            frameHolder.frameImage.setOnClickListener(this);
            // onClick reads this tag to learn which second was tapped.
            frameHolder.frameImage.setTag(position);
            frameHolder.frameImage.setImageAlpha(isAlreadySelected ? 127 : 255);
            // The color bar shows the run color of a selected second and stays transparent
            // otherwise.
            frameHolder.colorIndicator.setBackgroundColor(isAlreadySelected ? selectedPositions.get(position) : Color.TRANSPARENT);


            // Load the video frame at this second as the thumbnail
            final ImageView imageView = frameHolder.frameImage;
            
            // Frame time is in microseconds, so second 3 asks for the frame at 3,000,000.
            long time = TimeUnit.SECONDS.toMicros(position);
            GlideRequest<Bitmap> glideRequest = GlideApp.with(context).asBitmap().loadUri(videoUri);
            // The frame loads plain when the following second is selected, and through the fade
            // transformation in every other case.
            if (selectedPositions.containsKey(position + 1)) {
                glideRequest.withFrameTime(time);
            } else {
                glideRequest.withTransformation(flipTransformation)
                        .withFrameTime(time);
            }
            // Glide's animation is dropped only when the auto-crop preference equals 1.
            if (Prefs.getAutoCropMode() == 1) {
                glideRequest.noAnimation();
            }
            glideRequest.into(imageView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View type 1 is a video frame and 0 is the header, as getItemViewType decides.
        if (viewType == 1) {
            //this is our root view frame
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.view_video_frame, parent, false);
            // Size the frame to the video's aspect ratio
            View targetView = v.findViewById(R.id.frame);
            // The frame is 92 high and its width follows the video's aspect ratio, so 1.5 gives
            // 138.
            int height = 92;
            int width = (int)(height * dimension.aspectRatio);
            LayoutParamsBuilder.Builder params = LayoutParamsBuilder.forView(targetView).width(width);
            targetView.setLayoutParams(params.params);
            viewHolder = new VideoFrameHolder(v);
        } else {
            //holder for select all visualization
            final Context context = parent.getContext();
            TextView view = new TextView(context);
            // Kept so updateSelectAllLabel can change the header text later.
            selectAllLabel = Optional.of(view);
            view.setTextColor(context.getResources().getColor(R.color.fg_color_almost_black));

            // Reports the current state to the listener so its flag matches the label that is
            // first shown.
            boolean isAllSelected = isAllSelected();
            listener.onAllSelectedChanged(isAllSelected);
            updateSelectAllLabel(isAllSelected);
            
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            view.setTypeface(null, Typeface.BOLD);
            view.setGravity(Gravity.CENTER);

            ViewGroup.LayoutParams layoutParams = LayoutParamsBuilder.newParams().width(92).height(92).params;
            view.setBackgroundColor(context.getResources().getColor(R.color.fg_color_select_gray));
            view.setLayoutParams(layoutParams);
            
            viewHolder = new BasicViewHolder<>(view).setClickAction(clickAction);
        }

        return viewHolder;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only adapter position 0 is the header.
        return position == 0 ? 0 : 1;
    }

    /**
     * Stays empty until the header is created, so updateSelectAllLabel does nothing before then.
     */
    private Optional<TextView> selectAllLabel = Optional.empty();

    public final void updateSelectAllLabel(final boolean isAllSelected) {
        selectAllLabel.ifPresent(label ->
                label.setText(isAllSelected ? R.string.fg_string_deselect_all : R.string.fg_string_select_all));
    }

    @Override
    public void onClick(View v) {
        // The tag holds the second set during binding, not the adapter position.
        int position = (int) v.getTag();
        boolean toInsert = !selectedPositions.containsKey(position);

        if (toInsert) {
            ((ImageView) v).setImageAlpha(127);
            // -1 is a placeholder until reindexColors sets the real color just below.
            selectedPositions.put(position, -1);
        } else {
            ((ImageView) v).setImageAlpha(255);
            selectedPositions.remove(position);
        }

        // Update selected position colors
        reindexColors();
        // The listener hears onSelectionsUpdated during reindexColors, then the select or deselect
        // event, then onSelectionChanged.
        if (listener != null) {
            if (toInsert) {
                listener.onItemSelected();
            } else {
                listener.onItemDeselected();
            }

            listener.onSelectionChanged(selectedPositions, position, toInsert);
        }

        // Every item is rebound because colors and neighbouring thumbnails can change beyond the
        // tapped one.
        notifyDataSetChanged();
    }

    public final void deselectPositions(final List<Integer> secondsSelected) {
        // Seconds that are not selected are simply skipped.
        for (int whichSelection : secondsSelected) {
            selectedPositions.remove(whichSelection);
        }
        reindexColors();
        notifyDataSetChanged();
        if (listener != null) {
            // Position -1 marks a bulk change rather than a single tap.
            listener.onSelectionChanged(selectedPositions, -1, false);
        }
    }
    public final void selectPositions(final List<Integer> secondsSelected) {
        for (int whichSelection : secondsSelected) {
            selectedPositions.put(whichSelection, -1);
        }
        reindexColors();
        notifyDataSetChanged();
        // Called once for each entry in the list, even for seconds that were already selected.
        for (int ignored : secondsSelected) {
            listener.onItemSelected();
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedPositions, -1, true);
        }
    }

    /**
     * The map iterates in ascending order, and a new color starts at each gap, so {2,3,4,7,9}
     * colors 2, 3 and 4 with COLORS[0], 7 with COLORS[1] and 9 with COLORS[2].
     */
    private void reindexColors() {
        // The sentinel ensures the first key, which is never negative, starts a new run.
        int previousIndex = Integer.MIN_VALUE;
        int colorIndex = -1;
        for (int key : selectedPositions.keySet()) {
            if (key != previousIndex + 1) {
                // After five runs the colors wrap, so the sixth run reuses COLORS[0].
                colorIndex = (colorIndex + 1) % COLORS.length;
            }
            selectedPositions.put(key, COLORS[colorIndex]);
            previousIndex = key;
        }
        if (listener != null) {
            listener.onSelectionsUpdated(selectedPositions);
        }
    }

    public final boolean isAllSelected() {
        // Compares against the number of seconds, excluding the header, so 5000 ms needs all 5
        // seconds selected.
        return selectedPositions.size() == getItemCount() - 1;
    }

    public final boolean isEverySecondSelected() {
        // With 6 items, at least 3 selections are needed, and {0,2,4} passes while {1,3,5} fails
        // at its first key.
        if (selectedPositions.size() == 0 || selectedPositions.size() < getItemCount() / 2) {
            return false;
        }
        int expectedSecond = 0;
        for (int key : selectedPositions.keySet()) {
            if (key == expectedSecond) {
                expectedSecond += 2;
            } else {
                return false;
            }
        }
        return true;
    }
}
