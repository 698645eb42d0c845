/*
 * Gathers media items from every provider of a MediaManager on a background task and shows them as
 * list rows with a thumbnail, the title, the MIME type and a count badge. loadMediaItems clears
 * the adapter first and then refills it with the combined result. The optional Callbacks is
 * notified before the load and after it. getView reuses rows in the same way as the folder list:
 * it builds child views only for a fresh row and resets the badge and thumbnail on every call.
 * Badge counts come from the shared ValueCounter, keyed by file path.
 */
package com.dalviza.melribex.activity.addmoments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.media.MediaItems;
import com.dalviza.melribex.media.MediaManager;
import com.dalviza.melribex.media.MediaProvider;
import com.dalviza.melribex.util.ValueCounter;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.PhotoGridItemUtil;
import com.dalviza.melribex.widget.ListItemView;

import java.util.ArrayList;
import java.util.List;

public class MediaSourceAdapter extends ObjectAdapter<MediaItem> {
	private Context context;
	private ListView listView;
	private Resources resources;
	private ValueCounter counter;

	/**
	 * This field is optional and package-visible; it is null-checked before each use, so loads
	 * also work without a listener.
	 */
	Callbacks callbacks;

	public MediaSourceAdapter( Context context, ListView listView, ValueCounter counter) {
		super(MediaItem.class);

		this.context = context;

		this.resources = context.getResources();
		this.listView = listView;
		this.counter = counter;

		// Attaching happens last, so every field is set before the list can ask for a view.
		listView.setAdapter(this);
	}

	@SuppressLint("DefaultLocale") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView convertListItemView = (ListItemView)convertView;

		if (convertListItemView == null) {			
			convertListItemView = new ListItemView(context);

			convertListItemView.gridItemView.setMainView(new CachedImageView(context));

			TextView btr = new TextView(context);
			btr.setGravity(Gravity.CENTER);
			btr.setTextColor(resources.getColor(android.R.color.black));
			convertListItemView.gridItemView.setBottomRightView(btr);
			convertListItemView.gridItemView.getMainView(CachedImageView.class).setScaleType(ImageView.ScaleType.CENTER_CROP);	
			PhotoGridItemUtil.layoutGridItem(convertListItemView.gridItemView, this.listView, 0.75f, 3,false);
		}

		MediaItem mediaItem = getItem(position);
		if (mediaItem != null) {
			convertListItemView.setTitleText(mediaItem.title);
			convertListItemView.setDescriptionText(mediaItem.mimeType);

			// Both branches reset the background and the text, so a reused row drops the previous
			// item's badge when the count is zero.
			if(counter.getCount(mediaItem.filePath)>0){
				convertListItemView.gridItemView.getBottomRightView(TextView.class).setBackgroundResource(R.drawable.fg_ic_yellow);
				convertListItemView.gridItemView.getBottomRightView(TextView.class).setText(counter.getCount(mediaItem.filePath)+"");
			}else{
				convertListItemView.gridItemView.getBottomRightView(TextView.class).setBackgroundResource(0);
				convertListItemView.gridItemView.getBottomRightView(TextView.class).setText("");
			}

			CachedImageView cachedImageView = convertListItemView.gridItemView.getMainView(CachedImageView.class);

			MediaItems.showThumbnail(cachedImageView, mediaItem);
		}

		return convertListItemView;
	}

	public interface Callbacks {
		public void onLoadStarted();
		public void onLoadFinished();
	}

	@SuppressWarnings("unchecked")
	public final void loadMediaItems(final MediaManager mediaManager) {
		// AsyncTask splits the load across threads: onPreExecute and onPostExecute run on the UI
		// thread, and doInBackground queries the providers away from it.
		new AsyncTask<Void, Void, List<MediaItem>>() { 
			@Override
			protected List<MediaItem> doInBackground(Void... params) {
				List<MediaItem> mediaItems = new ArrayList<MediaItem>();
				// Items are concatenated in provider order, and nothing here removes duplicates,
				// so a file returned by two providers appears twice.
				for (MediaProvider provider : mediaManager.providers) {
					mediaItems.addAll(provider.getMediaItems(context));
				}
				return mediaItems;
			}

			@Override
			protected void onPostExecute(List<MediaItem> mediaItems) {
				// notifyDataSetChanged must follow setItems so that the ListView asks for views of
				// the new items.
				MediaSourceAdapter.this.setItems(mediaItems);
				MediaSourceAdapter.this.notifyDataSetChanged();

				if (callbacks != null) {
					callbacks.onLoadFinished();
				}
			}

			@Override
			protected void onPreExecute() {
				// Clearing before the query means the list shows no rows until the new result
				// arrives.
				MediaSourceAdapter.this.clear();

				if (callbacks != null) {
					callbacks.onLoadStarted();
				}
			}
		}.execute();
	}
}
