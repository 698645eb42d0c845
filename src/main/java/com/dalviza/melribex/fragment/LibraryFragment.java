/*
 * Shows a grid of cover images for the stored melribex rows that a CursorLoader returns, and shows
 * an empty-state container when the query yields no rows. onCreate builds the adapter, and
 * onCreateView attaches it to the grid and starts the loader. The loader callbacks then swap
 * cursors into that adapter, and getView and onItemClick both read the current cursor's _id.
 * Tapping a cell opens the detail screen for that row. The get-started button opens a type dialog
 * that then starts a new melribex from audio, and the sign-up link opens registration.
 */
package com.dalviza.melribex.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.LocalMelribexDetailActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.main.MainFragment;
import com.dalviza.melribex.manager.NewMelribexController;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.view.CursorAdapter;
import com.dalviza.melribex.view.PhotoGridItemUtil;

public class LibraryFragment extends MainFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate, before onCreateView sets it on libraryGrid. Its cursor is replaced only
     * by onLoadFinished and onLoaderReset.
     */
    private CursorAdapter adapter;
    private GridView      libraryGrid;
    private ViewGroup     emptyContainer;
    private Button        getStartedButton;
    private TextView      signUpView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Read once and sent as both the width and the height query parameters, so each cover is
        // requested at the grid's square cell size.
        final int photoSize = MelribexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fg_photo_grid_photo_size);

        adapter = new CursorAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is either null or a cell this adapter built earlier, so the cast
                // holds for recycled cells.
                CachedImageView photoView = (CachedImageView) convertView;
                if (photoView == null) {
                    photoView = new CachedImageView(getActivity());
                    // A non-clickable cell does not consume taps, so they reach the grid's
                    // onItemClick.
                    photoView.setClickable(false);
                }

                // Runs on every bind, new or recycled, using the grid's current column count, so
                // every cell matches the present layout.
                PhotoGridItemUtil.layoutGridItem(photoView, libraryGrid, libraryGrid.getNumColumns());

                // The cursor at this position must supply _id and version, which is why
                // onCreateLoader keeps both columns in its projection.
                final Cursor item = getCursorAt(position);

                Long id = SQL.getLong(item, "_id");
                String version = SQL.getString(item, "version");

                // Adding the version to the cover URI gives a different URI whenever a melribex's
                // version changes.
                ImageLoader.loadImage(photoView, MelribexContentProvider.coverUri(id).buildUpon()
                        .appendQueryParameter("version", version)
                        .appendQueryParameter("width", "" + photoSize)
                        .appendQueryParameter("height", "" + photoSize)
                        .build());
                return photoView;
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        getStartedButton = (Button) view.findViewById(R.id.get_started_button);
        // Both this button and signUpView report to onClick, which tells them apart by comparing
        // view identity.
        getStartedButton.setOnClickListener(this);

        libraryGrid = (GridView) view.findViewById(R.id.library_grid);
        libraryGrid.setAdapter(adapter);
        // Taps on cells arrive in onItemClick with the adapter position.
        libraryGrid.setOnItemClickListener(this);

        emptyContainer = (ViewGroup) view.findViewById(R.id.topView);

        signUpView = (TextView) view.findViewById(R.id.sign_up);
        signUpView.setOnClickListener(this);

        // Loader id 2 is the only id that onLoadFinished acts on. initLoader reuses an existing
        // loader with that id on the activity's loader manager instead of creating a new one.
        getActivity().getSupportLoaderManager().initLoader(2, null, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Making the adapter rebind its visible cells re-requests their covers whenever the
        // fragment resumes. onHiddenChanged below does the same when the fragment is shown or
        // hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onMainFragmentSelected() {
        getMainActivity().refreshActionBar();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The library tab shows the logo with an empty title and hides the search, find-friends
        // and refresh items.
        getMainActivity().setActionBarOptions(BaseActivity.ActionBarLogo.Show, BaseActivity.ActionBarBackButton.Hide);
        getMainActivity().setTitle("");

        getMainActivity().setMenuItemVisible(R.id.menu_item_search, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_find_friends, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_refresh, false);
    }

    @Override
    public void onClick(final View clicked) {
        if (clicked == getStartedButton) {
            // A single event is shared by the dialog and the deferred start, so both report
            // "Library" as the source.
            final MelribexStartedTrackingEvent trackingEvent = MelribexStartedTrackingEvent.create("Library");

            final Runnable onSelectedCallback = new Runnable() {
                @Override
                public void run() {
                    // This runs only when the dialog invokes the callback, and getActivity() is
                    // read at that moment, not when the button was clicked.
                    WorkingMelribexManager.getInstance().startFromAudio((BaseActivity) getActivity(), null, trackingEvent);
                }
            };

            NewMelribexController.showMelribexTypeDialog(getActivity(), trackingEvent, onSelectedCallback);

        } else if (clicked == signUpView) {
            // Track that registration was started
            Tracking.trackGaEvent("Login", "Register");

            RegisterStartActivity.start(getContext(), R.string.fg_string_get_your_account, RegisterStartActivity.EntryPoint.LogIn_NoAccount);
        }
    }

    @Override
    public final void onMainFragmentReSelected() {
        // Selecting the tab again while it is already showing scrolls the grid back to the top.
        libraryGrid.smoothScrollToPosition(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match adapter cursor positions, so the _id read here identifies the
        // tapped row.
        final Cursor item = adapter.getCursorAt(position);
        Long melribexId = SQL.getLong(item, "_id");
        LocalMelribexDetailActivity.start(getActivity(), MelribexContentProvider.melribexUri(melribexId));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Only rows with state 2 that are not the working melribex, newest first. _id and version
        // must stay in the projection because getView and onItemClick read them.
        return new CursorLoader(getActivity(), MelribexContentProvider.CONTENT_URI, new String[] { "_id", "version", "created_ts", "audio_info_obj" }, "state=? AND is_working=? ", new String[] { "2", "0" }, "created_ts desc");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // For example, if the query returns zero rows, getCount() is 0 after the swap, so
        // hasContent is false and emptyContainer becomes VISIBLE. Any other count hides it.
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 2:
                adapter.swapCursor(cursor);

                final boolean hasContent = adapter.getCount() != 0;
                emptyContainer.setVisibility(hasContent ? View.GONE : View.VISIBLE);

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor when the loader releases its data, so the grid stops reading
        // a cursor that is going away.
        adapter.swapCursor((Cursor) null);
    }
}
