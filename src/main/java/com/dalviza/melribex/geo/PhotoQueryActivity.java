/*
 * Shows device photos in a grid with sticky section headers and lets the user pick photos one at a
 * time or a whole section through its header. The chosen photo URIs are returned as the activity
 * result. onCreate reads the search options, wires the grid to a PhotoGridAdapter and calls
 * startSearch, which runs a PhotoQueryTask with this activity as its listener. The task's
 * callbacks drive the loading dialog, record date labels and append photos to the adapter. Both
 * click handlers keep selectedItems and headerSelectCounter in step, and finishWithResult turns
 * selectedItems into the result intent.
 */
package com.dalviza.melribex.geo;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.StatusBarVisibility;
import com.dalviza.melribex.ActionBarVisibility;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.util.ValueCounter;
import com.dalviza.melribex.util.IntentKeys;
import com.dalviza.melribex.util.UriUtil;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.util.BundleUtil;
import com.dalviza.melribex.view.SectionAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.l;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoQueryActivity
        extends BaseActivity
        implements
        AdapterView.OnItemClickListener,
        PhotoQueryListener,
        l {

    /**
     * Holds the loaded photos grouped into sections; the click handlers map grid positions to
     * sections through its section sizes.
     */
    SectionAdapter<PhotoItem> adapter;
    private SimpleDateFormat dateFormatter;
    /**
     * Number of photos seen per formatted date label, incremented in onItemProgress.
     */
    ValueCounter dateCounter;
    /**
     * Distinct date labels in the order first seen; cleared by startSearch.
     */
    List<String> headerDates;

    private Location[] centerLocations;
    private Double maxDistance;
    private String title;
    private String dateFormat;
    private long minDate;
    private int minResults;
    private boolean enableNonGeo;
    private String sqlSort;

    StickyGridHeadersGridView gridView;
    List<PhotoItem> selectedItems = new ArrayList<PhotoItem>();
    /**
     * Selected-photo count per section, keyed by the section index as a decimal string such as
     * "2"; header clicks compare it with the section's cap.
     */
    ValueCounter headerSelectCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_in_area);
        setBarVisibility(ActionBarVisibility.Hide, StatusBarVisibility.Show);

        // args may be null, so the maxDistance and enableNonGeo reads check it directly, while the
        // other reads pass a default to BundleUtil.
        Bundle args = BundleUtil.getBundle(this, savedInstanceState);
        centerLocations = BundleUtil.getArray(args, Location.class, "centerLocations", null);
        maxDistance = null == args
                ? 1609.0
                : args.getDouble("maxDistance", 1609d);
        title = BundleUtil.get(args, "title", getString(R.string.fg_string_select_photos));
        dateFormat = BundleUtil.get(args, "dateFormat", "MMM yyyy");
        // A minDate of 0 means no date filter, because startSearch adds the date clause only when
        // minDate is positive.
        minDate = BundleUtil.get(args, "minDate", 0l);
        minResults = BundleUtil.get(args, "minResults", 1);
        enableNonGeo = null != args && args.getBoolean("enableNonGeo", false);
        // The default sort puts the most recently taken photos first.
        sqlSort = BundleUtil.get(args, "sqlSort", MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");

        headerSelectCounter = new ValueCounter();
        if (null != args && args.containsKey("headerSelectCount")) {
            headerSelectCounter = args.getParcelable("headerSelectCount");
        }

        gridView = (StickyGridHeadersGridView) findViewById(R.id.gridPhotos);

        // With the default pattern "MMM yyyy", each label is an abbreviated month name followed by
        // the year, so photos from the same month share one label.
        dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        dateCounter = new ValueCounter();
        headerDates = new ArrayList<String>();

        adapter = new PhotoGridAdapter(this, PhotoItem.class);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnHeaderClickListener(this);

        updateTitle();

        startSearch();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every option is saved under the key onCreate reads, so a recreated activity searches
        // again with the current options, including a centerLocations cleared by a retry.
        outState.putParcelableArray("centerLocations", centerLocations);
        outState.putDouble("maxDistance", maxDistance);
        outState.putString("title", title);
        outState.putString("dateFormat", dateFormat);
        outState.putLong("minDate", minDate);
        outState.putInt("minResults", minResults);
        outState.putBoolean("enableNonGeo", enableNonGeo);
        outState.putString("sqlSort", sqlSort);
        outState.putParcelable("headerSelectCount", headerSelectCounter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onLoadingStart() {
        // Called for its side effect: the override below resets the dialog to an empty progress
        // bar with a maximum of 100.
        getLoadingDialog();
    }

    @Override
    public final void onItemProgress(Float progress, PhotoItem photoFile) {
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            // progress is scaled by 100 and truncated to fit the dialog's maximum of 100; for
            // example 0.257 becomes 25.
            dialog.setProgress((int) (progress * 100));
        }

        String monthLabel = dateFormatter.format(new Date(photoFile.dateTaken));

        dateCounter.increment(monthLabel, 1);
        // The contains check keeps headerDates free of duplicates, so each label appears once, in
        // first-seen order.
        if (!headerDates.contains(monthLabel)) {
            headerDates.add(monthLabel);
        }
    }

    @Override
    public final void onPhotosLoaded(List<PhotoItem> photos) {
        adapter.addItems(photos);
    }

    @Override
    public final void onSearchComplete() {
        hideLoadingDialog();

        // Retry case: too few results, non-geo search allowed and a location search just ran.
        // Clearing centerLocations makes startSearch pass an empty array and also fails this test
        // the next time, so at most one retry happens; with minResults 1 and no photos near the
        // locations, the whole device is searched.
        if (adapter.getCount() < minResults &&
            enableNonGeo && null != centerLocations) {

            // go find everything
            centerLocations = null;
            startSearch();

        } else if (adapter.getCount() == 0) {

            // Nothing was found at all: back cannot dismiss this dialog, so the user has to press
            // OK, which NoPhotosDialogListener handles.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.fg_string_no_photos_from_that_area_were_found_on_this_device)
                    .setCancelable(false)
                    .setPositiveButton(R.string.fg_string_ok, new NoPhotosDialogListener(this))
                    .show();

        } else {

            //centerLocations is still set here only if the location-based search found photos
            Analytics.trackEvent(
                    "Location Photo Results",
                    "Photos",
                    adapter.getCount(),
                    "From Location",
                    centerLocations != null);
        }
    }

    @Override
    public final LoadingDialog getLoadingDialog() {
        // Each call resets the dialog and sets its message, maximum 100 and progress 0; the null
        // check covers a superclass that returns no dialog.
        LoadingDialog dialog = super.getLoadingDialog();
        if (dialog != null) {
            dialog.reset()
                    .setIndeterminate(false)
                    .setMax(100)
                    .setMessage(getString(R.string.fg_string_finding_photos))
                    .setProgress(0);
        }
        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setMenuItemEnabled(R.id.menu_item_next, true);
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int i, final long l) {
        //Selecting a photo
        int section = 0;
        // Finds the section that holds position i by adding section sizes until the running total
        // passes i. With sections of 5 and 8 photos, i = 6 gives totals 5, which is not past 6,
        // then 13, so sectionIndex is 1.
        int sectionIndex = 0;
        while (sectionIndex < adapter.getSectionCount()) {
            section += adapter.getSectionSize(sectionIndex);
            if (section > i) {
                break;
            }
            sectionIndex++;
        }

        final PhotoItem photo = (PhotoItem) adapter.getItem(i);
        //If it's already in selectedItems remove it, otherwise add it
        boolean photoRemoved = selectedItems.remove(photo);

        // remove returned false when the photo was not selected, so each click toggles the photo
        // and moves that section's count by one in either direction.
        if (!photoRemoved) {
            selectedItems.add(photo);
            headerSelectCounter.increment(String.valueOf(sectionIndex), 1);
        } else {
            headerSelectCounter.increment(String.valueOf(sectionIndex), -1);
        }

        adapter.notifyDataSetChanged();

        // Next is enabled only while at least one photo is selected.
        setMenuItemEnabled(R.id.menu_item_next, !selectedItems.isEmpty());

        updateTitle();
    }

    // Header click: toggles the selection of the photos in that section
    @Override
    public final void a(long sectionIndex) {
        // The section counts as fully selected once its counter reaches min(size, 30); in a
        // section of 100, 30 selections are enough, and the next header click clears the section.
        int sectionCount = adapter.getSectionSize((int) sectionIndex);
        //If we have many photos only select a subset
        int numPhotosToSelect = sectionCount > 30 ? 30 : sectionCount;
        //Check if all header items are selected or only some
        boolean allSelected = headerSelectCounter.get(String.valueOf(sectionIndex)) >= numPhotosToSelect;
        // The section's first grid position is the sum of the sizes of all earlier sections.
        int sectionStart = 0;
        for (int i = 0; i < sectionIndex; i++) {
            sectionStart += adapter.getSectionSize(i);
        }

        // Clearing removes every photo in the section, not only the ones the sample picked, and
        // resets its count to 0.
        if (allSelected) {
            //If all selected already then unselect all
            for (int i = sectionStart; i < sectionStart + sectionCount; i++) {
                final PhotoItem photo = (PhotoItem) adapter.getItem(i);
                selectedItems.remove(photo);
            }
            headerSelectCounter.set(String.valueOf(sectionIndex), 0);

        } else if (sectionCount <= 30) {
            // Select all photos for this section if there is a small amount
            for (int i = sectionStart; i < sectionStart + sectionCount; i++) {
                final PhotoItem photo = (PhotoItem) adapter.getItem(i);
                if (!selectedItems.contains(photo)) {
                    selectedItems.add(photo);
                    headerSelectCounter.increment(String.valueOf(sectionIndex), 1);
                }
            }

        } else {
            // Select a subset since there may be a lot of photos in this section
            final float increment = sectionCount / 30f;
            // Steps by size/30 and truncates each position to spread the picks across the section;
            // with 100 photos the step is about 3.33, giving offsets 0, 3, 6 and so on, about 30
            // in all.
            for (float i = sectionStart; i < sectionStart + sectionCount; i += increment) {
                final PhotoItem photo = (PhotoItem) adapter.getItem((int) i);
                if (!selectedItems.contains(photo)) {
                    selectedItems.add(photo);
                    headerSelectCounter.increment(String.valueOf(sectionIndex), 1);
                }
            }
        }

        adapter.notifyDataSetChanged();
        setMenuItemEnabled(R.id.menu_item_next, !selectedItems.isEmpty());
        updateTitle();
    }

    @Override
    protected final boolean finishWithResult() {
        List<Uri> selection = new ArrayList<Uri>();
        for (PhotoItem item : selectedItems) {
            selection.add(UriUtil.toUri(item.path));
        }
        // The result keeps every extra the activity was started with and adds the selected URIs,
        // in selection order, as an array under EXTRA_URIS.
        setResult(Activity.RESULT_OK, new Intent()
                .putExtras(getIntent().getExtras())
                .putExtra(IntentKeys.EXTRA_URIS, selection.toArray(new Uri[0])));
        finish();
        return true;
    }

    private void updateTitle() {
        // With nothing selected the configured title is shown; otherwise a plural string is shown,
        // with the selection size as both its quantity and its format argument.
        if (selectedItems.isEmpty()) {
            setTitle(title);
        } else {
            setTitle(
                    getResources().getQuantityString(
                            R.plurals.fg_string_num_selected,
                            selectedItems.size(),
                            selectedItems.size()
                    )
            );
        }
    }

    private void startSearch() {
        // Clears earlier results and disables next before the new query runs; the task reports
        // back through the listener methods above.
        headerDates.clear();
        adapter.clearItems();
        setMenuItemEnabled(R.id.menu_item_next, false);

        PhotoQueryTask query = new PhotoQueryTask(this);

        query.listener = this;
        query.maxDistance = maxDistance;
        query.sortOrder = sqlSort;
        query.limit = 1000;

        // The date filter is added only for a positive minDate, which is passed as a string
        // argument to the DATE_TAKEN >= ? clause.
        if (minDate > 0) {
            query.selection = MediaStore.Images.ImageColumns.DATE_TAKEN + ">=?";
            query.selectionArgs = new String[]{minDate + ""};
        }

        // A null and an empty centerLocations both become an empty array.
        query.execute(null == centerLocations || 0 == centerLocations.length ? new Location[0] : centerLocations);
    }

}
