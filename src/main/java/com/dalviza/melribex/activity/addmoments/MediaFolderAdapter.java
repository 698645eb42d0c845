/*
 * Shows cursor-backed media items as list rows, each with a thumbnail, the title, the MIME type
 * and a count badge. The constructor attaches the adapter to the given ListView, so the adapter is
 * live as soon as it is built. getView builds a row's child views only when no recycled row is
 * offered. It then refills the text, badge and thumbnail on every call, so a reused row never
 * keeps data from its last item. The badge count comes from the shared ValueCounter, keyed by file
 * path.
 */
package com.dalviza.melribex.activity.addmoments;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.content.ObjectCursorAdapter;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.media.MediaItems;
import com.dalviza.melribex.util.ValueCounter;
import com.dalviza.melribex.view.PhotoGridItemUtil;
import com.dalviza.melribex.widget.ListItemView;

public class MediaFolderAdapter extends ObjectCursorAdapter<MediaItem> {
	private Context context;
	private ListView listView;
	private Resources resources;
	private ValueCounter counter;
	
	public MediaFolderAdapter(Context context, ListView listView, ValueCounter counter ) {
		this.context = context;
		this.listView = listView;
		this.counter = counter;

		this.resources = context.getResources();

		// Attaching happens last, so every field above is set before the list can call getView.
		listView.setAdapter(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView convertListItemView = (ListItemView)convertView;

		// Only fresh rows get child views and a layout; a recycled row already has the
		// CachedImageView main view and TextView badge that the lookups by class below expect.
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

		MediaItem mediaItem = (MediaItem) getItem(position);

		if (mediaItem != null) {
			convertListItemView.setTitleText(mediaItem.title);
			convertListItemView.setDescriptionText(mediaItem.mimeType);

			// Both branches set the background and the text, so a badge shown for one item is
			// cleared when the row is reused for an item with a zero count.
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
}
