/*
 * Lets the user pick a place, either from nearby results fetched with the device's last known
 * location or by typing a search of at least three characters, and then opens PhotoQueryActivity
 * for that place. onCreate reads its settings from BundleUtil.resolveArgs, starts location
 * updates, and sends a nearby request at once if a location is already known. Each request takes a
 * new number from requestSequence, and its SearchResultCallback is built with that number and the
 * query text. Skipping passes a null location onward. When PhotoQueryActivity returns RESULT_OK
 * under request code 100, its data becomes this activity's result and the activity finishes.
 */
package com.dalviza.melribex.prefab.place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviza.melribex.ActionBarVisibility;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.DelayedRunnable;
import com.dalviza.melribex.R;
import com.dalviza.melribex.StatusBarVisibility;
import com.dalviza.melribex.api.requests.LocationSearchRequest;
import com.dalviza.melribex.net.ApiClient;
import com.dalviza.melribex.net.ApiRequest;
import com.dalviza.melribex.geo.GeoPointFactory;
import com.dalviza.melribex.geo.PhotoQueryActivity;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.BundleUtil;
import com.dalviza.melribex.util.IntentKeys;
import com.dalviza.melribex.util.StringUtil;
import com.dalviza.melribex.view.JsonListAdapter;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.atomic.AtomicInteger;

public class PlacePrefabActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Incremented once per requestPlaces call, so each SearchResultCallback gets a different
     * number, starting at 1.
     */
    AtomicInteger requestSequence = new AtomicInteger(0);
    /**
     * Seeded in onCreate from getLastKnownLocation; it stays null when no enabled provider is
     * found or the provider has no fix yet.
     */
    Location      lastLocation;
    /**
     * True only when onCreate sent a nearby request at startup; stopAwaitingLocation clears it.
     */
    boolean       awaitingLocation = true;

    InputMethodManager inputMethodManager;
    private LocationManager locationManager;
    private LocationUpdateListener locationUpdateListener;
    private LayoutInflater layoutInflater;

    TextView       headerTitle;
    ImageView      searchButton;
    TextView       messageView;
    ProgressBar    progressBar;
    ListView       resultsList;
    EditText       searchInput;
    private TextView skipButton;
    private View skipOverlay;

    private View headerView;

    /**
     * These settings are read in onCreate and written back in onSaveInstanceState under the same
     * keys, so they survive recreation of the activity.
     */
    private String screenTitle;
    private String textHint;
    String placeType;
    private String placeName;
    /**
     * -1 means no drawable is shown beside the message.
     */
    private int noResultsDrawableRes;
    private long minDate;
    private int  minResults;
    private boolean enableNonGeo;
    private String sqlSort;
    private AudioInfo audioInfo;
    JsonListAdapter<ObjectNode> resultsAdapter;

    /**
     * Restored from and saved under "searchCount"; its value is reported in every Location
     * Selected analytics event.
     */
    AtomicInteger searchCount;

    /**
     * Records a deadline 2000 ms ahead under key 1 in delayedTasks and posts the runnable, wrapped
     * in DelayedRunnable, after the same 2000 ms; search clears delayedTasks before it sends a
     * request.
     */
    static void runAfterDelay(PlacePrefabActivity activity, Runnable runnable) {
        activity.delayedTasks.put(1, System.currentTimeMillis() + 2000L);
        activity.handler.postDelayed(new DelayedRunnable(activity, runnable), 2000L);
    }

    /**
     * Static bridge that lets code outside this class call the private showMessage.
     */
    static void displayMessage(PlacePrefabActivity activity, String message) {
        activity.showMessage(message);
    }

    /**
     * Static bridge to the private search.
     */
    static void startSearch(PlacePrefabActivity activity, boolean dismiss) {
        activity.search(dismiss);
    }

    /**
     * Loading state: the list is hidden and the button turns INVISIBLE, which keeps its layout
     * space. showMessage undoes all of this, since it hides the spinner and shows the button
     * again.
     */
    static void showFindingSchool(PlacePrefabActivity activity) {
        activity.resultsList.setVisibility(View.GONE);
        activity.messageView.setText(activity.getString(R.string.fg_string_finding_your_school));
        activity.messageView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.searchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the flag and always returns false.
     */
    static boolean stopAwaitingLocation(PlacePrefabActivity activity) {
        activity.awaitingLocation = false;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_place_prefab);
        setBarVisibility(ActionBarVisibility.Hide, StatusBarVisibility.Show);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because addHeaderView attaches it to the list later.
        headerView = layoutInflater.inflate(R.layout.layout_grid_header_text, null);
        skipOverlay = findViewById(R.id.hackBullshit);
        headerTitle = (TextView) headerView.findViewById(R.id.txtTitle);
        searchInput = (EditText) findViewById(R.id.txtSearch);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        messageView = (TextView) findViewById(R.id.txtMessage);
        resultsList = (ListView) findViewById(R.id.lstSearchResults);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        skipButton = (TextView) findViewById(R.id.btnSkip);

        // getBestProvider with enabledOnly true considers only enabled providers and can return
        // null, in which case the location setup below is skipped entirely.
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setSpeedRequired(false);
        String bestProvider = locationManager.getBestProvider(criteria, true);

        if (!StringUtil.isEmpty(bestProvider)) {
            lastLocation = locationManager.getLastKnownLocation(bestProvider);
            locationUpdateListener = new LocationUpdateListener(this);
            // Updates arrive at most once a second and only after a move of 10 metres; the
            // listener is removed in onDestroy.
            locationManager.requestLocationUpdates(bestProvider, 1000, 10, locationUpdateListener);
        }

        Bundle args = BundleUtil.resolveArgs(this, savedState);
        screenTitle = BundleUtil.getString(args, "screenTitle", getString(R.string.fg_string_search_for_location));
        textHint = BundleUtil.getString(args, "textHint", getString(R.string.fg_string_enter_a_location_name));
        placeType = BundleUtil.getString(args, "placeType", (String) null);
        placeName = BundleUtil.getString(args, IntentKeys.EXTRA_PLACE_NAME, (String)null);
        noResultsDrawableRes = BundleUtil.getInt(args, "noResultsDrawableRes", -1);
        minDate = BundleUtil.getLong(args, "minDate", 0L);
        // Defaults: at least 1 result, sorted by "datetaken desc", and minDate 0.
        minResults = BundleUtil.getInt(args, "minResults", 1);
        enableNonGeo = args.getBoolean("enableNonGeo", false);
        sqlSort = BundleUtil.getString(args, "sqlSort", "datetaken desc");
        audioInfo = args.getParcelable(IntentKeys.EXTRA_AUDIO_INFO);


        // The header is added before setAdapter, which older Android releases require. As a
        // header, it is not part of the adapter's item positions.
        resultsList.addHeaderView(headerView);

        // The counter continues from a saved or passed value instead of restarting at zero.
        searchCount = new AtomicInteger();
        searchCount.set(BundleUtil.getInt(args, "searchCount", 0));

        resultsAdapter = new PlaceSearchAdapter(this, ObjectNode.class);
        resultsList.setAdapter(resultsAdapter);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        skipButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        skipOverlay.setOnClickListener(this);

        setTitle(screenTitle);
        searchInput.setHint(textHint);
        // The drawable goes in the top slot, so it appears above the message text.
        if (noResultsDrawableRes != -1) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(noResultsDrawableRes), null, null);
        }
        resultsList.setOnItemClickListener(this);
        // The list stays hidden until showMessage is called with an empty message.
        resultsList.setVisibility(View.GONE);

        // The adapter was only just created, so in practice this depends on lastLocation. With a
        // location, the empty search box makes requestPlaces send a nearby query and the keyboard
        // stays down; otherwise, the input gets focus for typing.
        if (lastLocation != null && resultsAdapter.getCount() == 0) {
            awaitingLocation = true;
            requestPlaces();
            searchInput.clearFocus();
        } else {
            awaitingLocation = false;
            searchInput.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener exists only when a provider was found, so the removal is guarded; removing
        // it stops location callbacks to a destroyed activity.
        if (locationUpdateListener != null) {
            locationManager.removeUpdates(locationUpdateListener);
            locationUpdateListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The keys match those read in onCreate, and searchCount is saved so that analytics counts
        // carry over.
        outState.putParcelable(IntentKeys.EXTRA_AUDIO_INFO, audioInfo);
        outState.putString(IntentKeys.EXTRA_PLACE_NAME, placeName);
        outState.putString("screenTitle", screenTitle);
        outState.putString("textHint", textHint);
        outState.putString("placeType", placeType);
        outState.putInt("noResultsDrawableRes", noResultsDrawableRes);
        outState.putLong("minDate", minDate);
        outState.putInt("minResults", minResults);
        outState.putBoolean("enableNonGeo", enableNonGeo);
        outState.putString("sqlSort", sqlSort);
        outState.putInt("searchCount", searchCount.get());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The search button hides the keyboard, while skip and its overlay both lead to
        // selectLocation with no location and no name.
        if (v.equals(searchButton)) {
            search(true);
        } else if (v.equals(skipButton) || v.equals(skipOverlay)) {
            selectLocation((Location)null, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View v, int index, long id) {
        // The list's positions count the header row first.
        ObjectNode data = (ObjectNode) list.getItemAtPosition(index);
        // The header row was added without data, so tapping it yields null and is ignored.
        if (data == null) {
            return;
        }
        // Each result must carry "name" and a "geoPoint" with "latitude" and "longitude"; a
        // missing field makes get return null and the chained call throw.
        String placeName = data.get("name").asText();
        selectLocation(GeoPointFactory.createLocation(data.get("geoPoint").get("latitude").asDouble(), data.get("geoPoint").get("longitude").asDouble()), placeName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the request started in selectLocation is forwarded; a
        // cancel leaves the user on this screen to pick again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected final boolean handleBack() {
        // The keyboard is hidden first, so it does not stay open over the previous screen.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        return super.handleBack();
    }

    private void selectLocation(Location location, String placeName) {
        // A chosen place logs coordinates, name and "Skipped" false, while a skip logs only type,
        // count and "Skipped" true.
        if (location != null) {
            Analytics.track("Location Selected",
                    "Latitude", location.getLatitude(),
                    "Longitude", location.getLongitude(),
                    "Location Name", placeName,
                    "Location Type", placeType,
                    "Searches", searchCount.get(),
                    "Skipped", false);
        } else {
            Analytics.track("Location Selected",
                    "Location Type", placeType,
                    "Searches", searchCount.get(),
                    "Skipped", true);
        }
        // centerLocations is a one-element array, or null on skip, and maxDistance is fixed at
        // 1609.0. The title names the place when it has a name, and request code 100 ties the
        // result to onActivityResult.
        startActivityForResult(new Intent(this, PhotoQueryActivity.class)
                        .putExtra("centerLocations", location != null ? new Location[] { location } : null)
                        .putExtra("minResults", minResults)
                        .putExtra("enableNonGeo", enableNonGeo)
                        .putExtra("maxDistance", 1609.0)
                        .putExtra("title", !StringUtil.isEmpty(placeName) ?
                                getString(R.string.fg_string_photos_near_x, placeName) :
                                getString(R.string.fg_string_photos))
                        .putExtra("minDate", minDate)
                        .putExtra("sqlSort", sqlSort),
                100);
    }

    private void search(boolean dismiss) {
        // Example: "ab" (2 characters) only shows the hint message, while "abc" goes on to send a
        // request.
        if (searchInput.getText().length() < 3) {
            showMessage(getString(R.string.fg_string_please_enter_3_or_more_characters));
        } else {
            // Pending delayed work is dropped before a new request is sent.
            delayedTasks.clear();
            if (dismiss) {
                // Both branches send the same request; dismiss only controls whether the keyboard
                // is hidden first.
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                String query = searchInput.getText().toString();
                requestPlaces();
            } else {
                String query = searchInput.getText().toString();
                requestPlaces();
            }
        }
    }

    private void requestPlaces() {
        int requestId = requestSequence.incrementAndGet();
        String query = searchInput.getText().toString();
        LocationSearchRequest request = new LocationSearchRequest();
        request.placeType = placeType;
        // A typed query sends a text search. With an empty box, it falls back to a nearby search
        // of 16090 metres around lastLocation, and without a location, only placeType is sent.
        if (!StringUtil.isEmpty(query)) {
            request.query = query;
        } else {
            if (lastLocation != null) {
                Double lat = lastLocation.getLatitude();
                Double lng = lastLocation.getLongitude();
                Integer radiusInMeters = 16090;
                request.latitude = lat;
                request.longitude = lng;
                request.radius = radiusInMeters;
            }
        }
        // User coordinates are attached whenever a location is known, even for text searches.
        if (lastLocation != null) {
            Double lat = lastLocation.getLatitude();
            Double lng = lastLocation.getLongitude();
            request.userLatitude = lat;
            request.userLongitude = lng;
        }

        ApiClient apiClient = ApiClient.getInstance();
        // The callback is given this request's number and the query text that was sent.
        request.callback = new SearchResultCallback(this, requestId, query);
        apiClient.execute((ApiRequest) request);
    }

    private void showMessage(String message) {
        // A non-empty message replaces the list, and a null or empty one brings the list back.
        if (!StringUtil.isEmpty(message)) {
            resultsList.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            resultsList.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }
        // Both cases end the loading state set by showFindingSchool.
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

}
