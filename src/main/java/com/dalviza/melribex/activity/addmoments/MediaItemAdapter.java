/*
 * Fills a GridView with cursor-backed media thumbnails and marks the items found in a shared
 * selection list. getItemViewType and getViewTypeCount split cells into video and non-video pools,
 * so recycled cells usually arrive with the right bottom-left view. getView still checks that
 * view's class and replaces it if needed. Each call then sets the scale mode from Prefs, the check
 * mark and either a video duration or an empty corner image, and it loads the thumbnail.
 */
package com.dalviza.melribex.activity.addmoments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.content.ObjectCursorAdapter;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.media.MediaItems;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.PhotoGridItemUtil;
import com.dalviza.melribex.widget.GridItemView;

import java.util.List;

public class MediaItemAdapter extends ObjectCursorAdapter<MediaItem>{
	private Context context;
	private List<MediaItem> selectedItems;
	private GridView gridView;

	public MediaItemAdapter( Context context, GridView gridView, List<MediaItem> selectedItems) {
		this.context = context;
		this.gridView = gridView;
		this.selectedItems = selectedItems;

		gridView.setAdapter(this);
	}

	/**
	 * Returns 1 for videos and 0 for all other items, including a null item, which matches the
	 * count of 2 below.
	 */
	@Override
	public int getItemViewType(int position) {
		MediaItem mediaItem = (MediaItem) getItem(position);
		// media type 3 is a video
		return mediaItem == null ? 0 : mediaItem.getMediaType() == 3 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemView convertGridItemView = (GridItemView) convertView;

		MediaItem mediaItem = (MediaItem) getItem(position);

		View bottomLeftView = null;
		// A fresh cell gets a main thumbnail and a bottom-right check-mark view; its bottom-left
		// view stays null until the type check below creates the right kind.
		if (convertGridItemView == null) {
			convertGridItemView = new GridItemView(context);

			convertGridItemView.setMainView(new CachedImageView(context));

			convertGridItemView.setBottomRightView(new CachedImageView(context));

			PhotoGridItemUtil.layoutGridItem(convertGridItemView, this.gridView, 1.0f, this.gridView.getNumColumns(),true);
		} else {
			bottomLeftView = convertGridItemView.getBottomLeftView(View.class);
		}

		if (mediaItem != null) {
			// The bottom-left view is swapped when the recycled one has the wrong kind: a video
			// needs the inflated duration layout, and any other item needs a CachedImageView.
			if (mediaItem.getMediaType() == 3) {
				if (bottomLeftView == null || !RelativeLayout.class.isAssignableFrom(bottomLeftView.getClass())) {
					convertGridItemView.setBottomLeftView((RelativeLayout) View.inflate(context, R.layout.view_camcorder_duration, null));
				}
			} else {
				if (bottomLeftView == null || !CachedImageView.class.isAssignableFrom(bottomLeftView.getClass())) {
					convertGridItemView.setBottomLeftView(new CachedImageView(context));
				}
			}

			if (Prefs.getAutoCropMode() == 1) {
				convertGridItemView.getMainView(CachedImageView.class).setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				convertGridItemView.getMainView(CachedImageView.class).setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			// Selection is tested against the list passed to the constructor, so changes to that
			// list show on the next getView.
			if (selectedItems.contains(mediaItem)) {
				convertGridItemView.getBottomRightView(CachedImageView.class).setImageResource(R.drawable.fg_red_check_mark);
			} else {
				convertGridItemView.getBottomRightView(CachedImageView.class).setImageDrawable(null);
			}

			if (mediaItem.getMediaType() == 3) {
				// The duration is taken as milliseconds and turned into seconds, but a video
				// already in the selection shows its clip count instead. For example, 125000 ms
				// shows 2:05, and a selected item with 3 clips shows 0:03.
				long duration = mediaItem.duration / 1000L;
				for (int i = 0, l = selectedItems.size(); i < l; ++i) {
					MediaItem m = selectedItems.get(i);
					// Matching here is by file path, so a different MediaItem instance for the
					// same file still uses the clip count.
					if (m.filePath.equals(mediaItem.filePath)) {
						duration = m.clips.size();
						break;
					}
				}

				int durationMinutes = (int) (duration / 60);
				int durationSeconds = (int) (duration % 60);
				TextView videoDurationTextView = ((TextView) convertGridItemView.getBottomLeftView(RelativeLayout.class).findViewById(R.id.duration));
				videoDurationTextView.setText(String.format("%d:%02d", durationMinutes, durationSeconds));
			} else {
				// Non-video cells clear the bottom-left image, so a reused cell shows nothing
				// there.
				convertGridItemView.getBottomLeftView(CachedImageView.class).setImageDrawable(null);
			}

			MediaItems.showThumbnail(convertGridItemView.getMainView(CachedImageView.class), mediaItem);
		}

		return convertGridItemView;
	}
}
