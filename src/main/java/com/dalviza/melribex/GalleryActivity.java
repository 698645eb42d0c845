/*
 * Multi-select photo picker over the device's MediaStore images. A CursorLoader fetches the path,
 * id and date taken of each image, newest first, and feeds a grid adapter. Each cell loads its
 * thumbnail by media id and gets a background showing whether its file Uri is in selectedUris.
 * Taps toggle entries in that map and update the title count. Done returns the selected Uris
 * sorted newest first under RESULT_URIS, and Home returns RESULT_CANCELED. The adapter, the click
 * handler and handleDone all share the map, keyed by Uri.fromFile of the image path.
 */
package com.dalviza.melribex;

import static android.net.Uri.fromFile;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.dalviza.melribex.concurrent.ImageManipulationManager;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.concurrent.PhotoThumbnailLoadTask;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.view.CursorAdapter;
import com.dalviza.melribex.view.PauseOnScrollListener;
import com.dalviza.melribex.view.PhotoGridItemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.bitmapcache.CacheableImageView;

public class GalleryActivity extends BaseActivity implements
		OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>
{
	public static final String RESULT_URIS = "uris";

	private static final int LOADER_ID = 1;

	private Resources res;
	private GridView gridview;
	private ProgressBar progressBar;
	private CursorAdapter adapter;

	/**
	 * dateTaken is boxed so the sort in handleDone can use Long.compareTo.
	 */
	private class GridData
	{
		private Uri uri;
		private Long dateTaken;
		public GridData(Uri uri, long dateTaken)
		{
			this.uri = uri;
			this.dateTaken = dateTaken;
		}
	}
	
	/**
	 * Keyed by file Uri so toggling an item is a single lookup, and the value keeps the date
	 * needed for the final ordering. A HashMap has no order of its own.
	 */
	private Map<Uri, GridData> selectedUris = new HashMap<Uri, GridData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);
		
		res = getResources();
		
		gridview = (GridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		adapter = new CursorAdapter()
		{
			@Override
			public View getView(int i, View reuseableView, ViewGroup viewGroup)
			{
				// Class.cast accepts null, so a new cell is built only when no view is being
				// recycled. A recycled view of any other type would throw ClassCastException.
				CacheableImageView gridImageItem = CacheableImageView.class.cast(reuseableView);
				if (reuseableView == null)
				{
					gridImageItem = new CacheableImageView(GalleryActivity.this);
					gridImageItem.setClickable(false);
				}

				// Layout is redone on every bind, so recycled cells match the grid's current
				// column count.
				PhotoGridItemUtil.layoutGridItem(gridImageItem, gridview, gridview.getNumColumns());
		
				Cursor cursor = getItem(i);
				String fileName = SQL.getString(cursor, MediaColumns.DATA);
				long mediaId = SQL.getLong(cursor, ImageColumns._ID);
	
				File file = new File(fileName);
				Uri uri = fromFile(file);
				// The background is set on every bind because a recycled cell still shows the
				// selection state of its previous item.
				boolean selected = selectedUris.containsKey(uri);
				if (selected)
					gridImageItem.setBackgroundResource(R.drawable.fg_selected_item);
				else
					gridImageItem.setBackgroundResource(R.drawable.fg_unselected_item);
				
				PhotoThumbnailLoadTask.loadThumbnail(mediaId, gridImageItem);
				return gridImageItem;
			}
		};
		
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		gridview.setOnScrollListener(new PauseOnScrollListener());
		progressBar.setVisibility(View.VISIBLE);
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		// The super call is relied on to fill the menu; findItem returns null if the done item is
		// absent.
		super.onCreateOptionsMenu(menu);
		
		MenuItem doneItem = menu.findItem(R.id.menu_item_done);
		doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		doneItem.setVisible(true);
		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	{
		Cursor cursor = this.adapter.getItem(position);
		
		File file = SQL.getFile(cursor, MediaColumns.DATA);
		long dateTaken = SQL.getLong(cursor, ImageColumns.DATE_TAKEN, 0L);
		Uri uri = fromFile(file);
		
		// A row whose file no longer exists on disk gets an error dialog and never enters the
		// selection.
		if (!file.exists())
			Dialogs.createAlertDialogByResIds(this, R.string.fg_string_error, R.string.fg_string_melribex_is_unable_to_use_that_photo);
		else
		{
			boolean selected = selectedUris.containsKey(uri);
			if (!selected)
			{
				selectedUris.put(uri, new GridData(uri, dateTaken));
				v.setBackgroundResource(R.drawable.fg_selected_item);
			}
			else
			{
				selectedUris.remove(uri);
				v.setBackgroundResource(R.drawable.fg_unselected_item);
			}
			updateWindowTitle();
			// Called on every tap of an existing file, whether the tap selects or deselects it.
			ImageManipulationManager.processFile(this, uri);
			v.invalidate();
		}
	}

	@Override
	public boolean handleDone()
	{
		List<GridData> sorted = new ArrayList<GridData>();
		sorted.addAll(selectedUris.values());
		
		// Reversing the ascending comparator puts the newest first: dates 100, 300, 200 become
		// 300, 200, 100. This replaces the map's arbitrary order with a fixed one.
		Collections.sort(sorted, Collections.reverseOrder(new Comparator<GridData>() {

			@Override
			public int compare(GridData lhs, GridData rhs)
			{
				return lhs.dateTaken.compareTo(rhs.dateTaken);
			}
		}));

		Uri[] ret = new Uri[sorted.size()];
		for (int i = 0; i < sorted.size(); ++i)
			ret[i] = sorted.get(i).uri;
		setResult(RESULT_OK, new Intent().putExtra(RESULT_URIS, ret));
		finish();
		return true;
	}

	@Override
	protected boolean onHomeSelected(MenuItem item)
	{
		setResult(RESULT_CANCELED);
		finish();
		return true;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The query has no selection, so every external image is listed, sorted by DATE_TAKEN
		// descending to match the grid's newest-first display.
		return new CursorLoader(
				GalleryActivity.this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { ImageColumns.DATA, ImageColumns._ID, ImageColumns.DATE_TAKEN },
				null,
				null,
				ImageColumns.DATE_TAKEN + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Only the single loader id this activity starts is handled.
		switch (loader.getId())
		{
			case LOADER_ID:
				progressBar.setVisibility(View.GONE);
				adapter.setCursor(data);
				updateWindowTitle();
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		progressBar.setVisibility(View.VISIBLE);
		// The cursor is dropped here because the loader is about to close it.
		adapter.setCursor(null);
	}
	
	private void updateWindowTitle()
	{
		String title;
		// The count is passed twice, once to pick the plural form and once as the format argument;
		// 3 selected picks the form for 3 and inserts 3. With nothing selected, the plain title is
		// shown.
		if (selectedUris.size() > 0)
			title = res.getQuantityString(R.plurals.fg_title_activity_gallery, selectedUris.size(), selectedUris.size());
		else
			title = res.getString(R.string.fg_title_activity_gallery);
		setTitle(title);
	}
}
