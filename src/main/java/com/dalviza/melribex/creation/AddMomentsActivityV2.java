/*
 * Lets the user pick photos and videos for the current melribex from device albums, Facebook or
 * Google Photos, or capture them with an embedded camera fragment, then sends it on to
 * OrganizeMomentsActivity. The melribex arrives through CreationApi.currentMelribexRelay and is
 * copied into a field and into the grid adapter, and each grid toggle saves it at once.
 * onAlbumSelected is the single entry for showing an album: it branches on the album kind, loads
 * remote items on an io thread and fills the grid on the main thread, and scrollPageRelay feeds
 * Facebook paging back into it. Local albums load in onResume only once storage permission is
 * granted. cameraPermissionPending lets onResume open the camera after a grant. onActivityResult
 * handles sign-in results and clip picker results, pairing each clip result with the melribex
 * before saving.
 */
package com.dalviza.melribex.creation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.Clip;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterV2;
import com.dalviza.melribex.creation.adapters.AlbumsAdapter;
import com.dalviza.melribex.creation.camera.CameraNewFragment;
import com.dalviza.melribex.creation.loaders.AlbumsLoader;
import com.dalviza.melribex.creation.loaders.FacebookAlbumOnSubscribe;
import com.dalviza.melribex.creation.loaders.FacebookAlbumTranslator;
import com.dalviza.melribex.creation.loaders.FacebookAlbumsOnSubscribe;
import com.dalviza.melribex.creation.loaders.FacebookVideosOnSubscribe;
import com.dalviza.melribex.creation.loaders.GooglePhotosAlbumOnSubscribe;
import com.dalviza.melribex.creation.loaders.GooglePhotosAlbumsOnSubscribe;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.Albums;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosAlbum;
import com.dalviza.melribex.creation.model.album.LocalAlbum;
import com.dalviza.melribex.creation.model.album.Picasa;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.GoogleLoginHelper;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.TokenFetchTask;
import com.crashlytics.android.Crashlytics;
import com.facebook.GraphResponse;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

/**
 * Relies on the superclass chain for currentMelribex, melribexRelay, permissionHelper,
 * lifecycleSubject, the loading dialog and onMelribexSet, none of which are declared here. It also
 * receives album picks from AlbumsAdapter through OnAlbumSelectedListener.
 */
public class AddMomentsActivityV2
        extends AbstractCreationActivity
        implements AlbumsAdapter.OnAlbumSelectedListener {

    /**
     * Read with a default of true, so the draft prompt on back and the "Next" label stay in place
     * unless a caller passes false explicitly.
     */
    static final String DISCARD_QUERY_EXTRA = ActivityConstants.extraName("DISCARD_QUERY_EXIT");
    /**
     * Set from the "addMoreMoments" intent extra. When true, Next reads "done", the close icon
     * becomes a back arrow, back never prompts or deletes, and the first album load skips the
     * drafts lookup.
     */
    boolean addMoreMoments = false;
    /**
     * The album last passed to onAlbumSelected. It stays null until the first selection, and the
     * loader in onResume auto-selects an album only while it is null.
     */
    Album album;
    AlbumsAdapter albumsAdapter;
    /**
     * Raised only when the GooglePhotos entry is chosen and cleared by the token listener. A token
     * that arrives without this flag changes nothing.
     */
    boolean googlePhotosPending = false;
    GridLayoutManager gridLayoutManager;
    /**
     * Local copy of the current melribex, refreshed from the relay, from the adapter's
     * melribexSubject and on each resume. It is handed to a new camera fragment when one is
     * created.
     */
    CreationMelribex melribex;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * A behavior relay replays the last album list. This lets the clip picker result reselect an
     * album even when the albums finished loading before the result came back.
     */
    final BehaviorRelay<List<Album>> albumsRelay = BehaviorRelay.create();
    /**
     * Carries item counts from the scroll listener into the paging pipeline. After each page load
     * -1 is sent, which the count >= 0 filter drops but which still resets the distinct filter, so
     * the next real count is seen as new.
     */
    final PublishRelay<Integer> scrollPageRelay = PublishRelay.create();

    @Bind(R.id.add_moments_moments_list)
    RecyclerView momentsList;
    /**
     * Built in onCreate with the grid manager and itemToggledListener. Later melribex values are
     * pushed into it through setMelribex.
     */
    AddMomentsGridAdapterV2 momentsAdapter;

    @Bind(R.id.add_moments_album_list)
    RecyclerView albumList;

    @Bind(R.id.add_moments_coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    @Bind(R.id.add_moments_album_holder)
    View albumHolder;

    @Bind(R.id.camera_button)
    View cameraButton;

    @Bind(R.id.bottom_navigation)
    View bottomNavigation;
    @Bind(R.id.bottom_navigation_divider)
    View bottomNavigationDivider;

    @Bind(R.id.add_moments_camera_fragment_container)
    FrameLayout cameraFragmentContainer;

    /**
     * Non-null while the camera is on screen. showCamera reuses it, and onBackPressed sends back
     * presses to it instead of leaving the screen.
     */
    private CameraNewFragment cameraFragment;
    private CreationApi creationApi = CreationApi.getInstance();

    @Bind(R.id.add_moments_next)
    TextView nextButton;

    @Bind(R.id.add_moments_album_name)
    TextView albumName;

    @Bind(R.id.add_moments_needs_permissions_container)
    NeedsPermissionsView needsPermissionsView;

    /**
     * Every toggle in the grid persists the melribex at once. A failed save shows a toast but
     * does not undo the toggle.
     */
    private AddMomentsGridAdapterV2.ItemToggledListener itemToggledListener = () -> saveCurrentMelribex();

    /**
     * Set by requestCameraPermissions and read once on the next onResume, which opens the camera
     * if camera and audio are then granted.
     */
    private boolean cameraPermissionPending = false;

    private final FacebookApi facebookApi = new FacebookApi();
    /**
     * On a successful sign-in, a token fetch is started. The token comes back through the token
     * listener below, which acts only if googlePhotosPending is set.
     */
    final GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper(this, Picasa.scopes)
            .setSignInResultCallback(result -> {
                if (result.isSuccess()) {
                    new TokenFetchTask(this.googleLoginHelper, "http://picasaweb.google.com/data").execute();
                }
            })
            .setTokenListener(token -> {
                if (googlePhotosPending) {
                    googlePhotosPending = false;
                    // Picking the GooglePhotos entry again while its albums are listed removes
                    // them, so the entry works as a toggle. requestLayout lets the coordinator
                    // resize the bottom sheet to the shorter list.
                    if (albumsAdapter.containsAlbumType(GooglePhotosAlbum.class)) {
                        albumsAdapter.removeAlbumsOfType(GooglePhotosAlbum.class);
                        coordinatorLayout.requestLayout();
                    } else {
                        // Shows the loading dialog with a connecting message. Both the success and
                        // error branches hide it.
                        getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
                        Observable
                                .create(new GooglePhotosAlbumsOnSubscribe(token))
                                .filter(albums -> albums != null)
                                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(albums -> {
                                    hideLoadingDialog();
                                    // Inserts the albums after the GooglePhotos entry, then
                                    // expands the sheet so the new entries are visible.
                                    albumsAdapter.addAlbumsAfter("GooglePhotos", new ArrayList<Album>(albums));
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    coordinatorLayout.requestLayout();
                                }, error -> {
                                    hideLoadingDialog();
                                    Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                                });
                    }
                }
            });
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView rv, int dx, int dy) {
            // Despite the names, totalItemCount holds the laid-out child count and lastVisibleItem
            // holds the adapter's total count. Example: 30 items, 12 children, first visible at 14
            // gives 12 + 14 = 26 >= 30 - 5, so 30 is sent.
            int totalItemCount = gridLayoutManager.getChildCount();
            int lastVisibleItem = gridLayoutManager.getItemCount();
            int visibleThreshold = 5;

            if (totalItemCount + gridLayoutManager.findFirstVisibleItemPosition() >= lastVisibleItem - visibleThreshold) {
                // Within five items of the end, the item count is sent. The distinct filter on
                // scrollPageRelay means a repeated count triggers paging only once in a row.
                scrollPageRelay.call(lastVisibleItem);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_moments_v2);
        ButterKnife.bind(this);
        // Clears the status bar background the coordinator draws.
        coordinatorLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);

        // The Google client is built only when Play services are available. Every later
        // googleLoginHelper call is guarded by the same flag.
        if (GoogleLoginHelper.isPlayServicesAvailable) {
            googleLoginHelper.buildClient();
        }

        // Mirrors each non-null melribex into the field until destroy. There is no observeOn, so
        // this runs on whatever thread the relay emits on.
        creationApi.currentMelribexRelay
                .lift(OperatorAsObservable.instance())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(melribex -> melribex != null)
                .subscribe(melribex -> {
                    this.melribex = melribex;
                });

        Intent intent = getIntent();
        addMoreMoments = intent.getBooleanExtra("addMoreMoments", false);

        // Setup moments recycler view

        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.findLastCompletelyVisibleItemPosition();
        momentsList.setLayoutManager(gridLayoutManager);

        // The adapter gets whatever this.melribex holds now, which may still be null. Later
        // values reach it through setMelribex.
        momentsAdapter = new AddMomentsGridAdapterV2(this, melribex, gridLayoutManager, itemToggledListener);
        // The scroll listener must be attached after the adapter and layout manager exist, because
        // it reads the manager's counts.
        momentsList.setAdapter(momentsAdapter);

        momentsList.addOnScrollListener(scrollListener);

        // Pushes every later non-null melribex into the grid on the main thread with false.
        // onResume uses the same call with true for its single refresh.
        creationApi.currentMelribexRelay
                .lift(OperatorAsObservable.instance())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(melribex -> melribex != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(melribex -> momentsAdapter.setMelribex(melribex, false));

        // An emission from the adapter's melribexSubject leads to camera capture. The camera opens
        // at once if camera and audio permissions are granted. Otherwise they are requested, and
        // the pending flag lets onResume open it after a grant. Unlike the camera button, this
        // path does not check storage permission.
        momentsAdapter.melribexSubject
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(melribex -> {
                    this.melribex = melribex;
                    if (PermissionHelper.isGranted(android.Manifest.permission.CAMERA) &&
                            PermissionHelper.isGranted(android.Manifest.permission.RECORD_AUDIO)) {
                        showCamera();
                    } else {
                        requestCameraPermissions();
                    }
                });

        // Setup albums recycler view

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumList.setLayoutManager(linearLayoutManager);
        // Item animations are off, because album lists are inserted and removed as whole blocks by
        // the Facebook and Google toggles.
        albumList.setItemAnimator(null);
        albumList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Album taps in the list come back to onAlbumSelected on this activity.
        albumsAdapter = new AlbumsAdapter(this, this::onAlbumSelected);
        albumList.setAdapter(albumsAdapter);

        // Setup bottom sheet

        bottomSheetBehavior = BottomSheetBehavior.from(albumHolder);
        // A peek height of 0 hides the sheet completely when collapsed. It opens only through the
        // title click or the Google Photos load.
        bottomSheetBehavior.setPeekHeight(0);

        scrollPageRelay
                .lift(OperatorDistinctUntilChanged.instance()) // Don't emit the same thing repeatedly
                .filter(count -> count >= 0)
                .subscribe(OnlyNextObserver.create(currentItemCount -> {
                    // Load the next page of a Facebook album when it has one
                    if (momentsAdapter.album instanceof FacebookAlbum) {
                        FacebookAlbum facebookAlbum = (FacebookAlbum) momentsAdapter.album;
                        // graphRequest holds the next page request and is null on the last page.
                        // Calling onAlbumSelected again with a non-null request appends the next
                        // page instead of clearing the album.
                        if (facebookAlbum.graphRequest != null) {
                            onAlbumSelected(facebookAlbum);
                        }
                    }
                }));

        // Only an explicit false changes the label. A missing extra keeps the default text.
        if (!intent.getBooleanExtra(DISCARD_QUERY_EXTRA, true)) {
            nextButton.setText(getString(R.string.fg_string_done));
        }

        // Next is throttled to one click per 250 ms and gated on storage permission. It acts only
        // for a present melribex that has moments, sorting them oldest first and detecting
        // dimensions before the save, so organize receives the saved order.
        RxView.clicks(nextButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(PermissionHelper.permissionGate(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                .subscribe(click -> currentMelribex.ifPresent(melribex -> {
                    if (melribex.hasMoments()) {
                        CreationFlipagrams.sortMomentsOldestFirst(melribex);
                        CreationFlipagrams.autoDetectDimension(melribex);
                        // On a failed save, a short toast is shown and the button stays enabled so
                        // the user can retry.
                        if (!creationApi.saveMelribex(melribex)) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                            toasts.duration = 0;
                            toasts.show();
                        } else {
                            MediaSelectedEvent.getInstance().send();
                            // Next is disabled after a successful save so it cannot start organize
                            // twice. onMelribexLoaded re-enables it.
                            nextButton.setEnabled(false);
                            // Writes previously_by = 0, so the next onCreate takes the
                            // storage-permission path rather than opening the camera.
                            MelribexApplication.getInstance().getSharedPreferences("previous_creation_type", 0).edit()
                                    .putInt("previously_by", 0).apply();
                            OrganizeMomentsActivity.launchForMelribex(this, melribex);
                        }
                    }
                }));

        // Tapping the album header collapses the sheet, which hides it fully because the peek
        // height is 0.
        RxView.clicks(findViewById(R.id.add_moments_albums_header_container))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    setBottomSheetExpanded(false);
                });

        // The close button goes through onBackPressed, so it gets the same camera handling and
        // draft prompt as the system back key.
        RxView.clicks(findViewById(R.id.add_moments_close))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    onBackPressed();
                });

        // The title opens the album sheet only after storage permission passes the gate, because
        // the album list needs it.
        RxView.clicks(findViewById(R.id.add_moments_title_container))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(PermissionHelper.permissionGate(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                .subscribe(click -> {
                    setBottomSheetExpanded(true);
                });

        // Unlike the grid path, the camera button needs all three permissions: camera, audio and
        // storage. If any is missing, the combined request runs.
        RxView.clicks(cameraButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    if (PermissionHelper.isGranted(android.Manifest.permission.CAMERA) &&
                            PermissionHelper.isGranted(android.Manifest.permission.RECORD_AUDIO) &&
                            PermissionHelper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showCamera();
                    } else {
                        requestCameraPermissions();
                    }
                });

        // The needs-permissions view asks again for storage. Its divider is hidden first, matching
        // the hidden state set after setup.
        needsPermissionsView.requestPermissionRelay
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    needsPermissionsView.hideDivider();
                    requestStoragePermission();
                });

        needsPermissionsView.hideDivider();

        // Adding more moments changes the labels only. The behaviour differences come from the
        // addMoreMoments checks elsewhere.
        if (addMoreMoments) {
            nextButton.setText(getString(R.string.fg_string_done));
            ((ImageView) findViewById(R.id.add_moments_close)).setImageResource(R.drawable.fg_icon_actionbar_back);
        }

        // Chooses the first screen. previously_by == 1 opens the camera. A missing value (-1)
        // defers to ABTest.showCameraFirst. Any other value, such as the 0 written by Next,
        // requests storage permission.
        SharedPreferences previousCreationTypePrefs = MelribexApplication.getInstance().getSharedPreferences("previous_creation_type", 0);

        if (previousCreationTypePrefs != null) {
            if (previousCreationTypePrefs.getInt("previously_by", -1) == 1 ||
                    (previousCreationTypePrefs.getInt("previously_by", -1) == -1 && ABTest.showCameraFirst())) {
                showCamera();
            } else {
                requestStoragePermission();
            }
        } else {
            if (ABTest.showCameraFirst()) {
                showCamera();
            } else {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hasStoragePermission = PermissionHelper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (android.Manifest.permission.READ_EXTERNAL_STORAGE == android.Manifest.permission.READ_EXTERNAL_STORAGE) {
            // With storage granted, the grid is shown and albums are loaded. Without it, the
            // needs-permissions view replaces the grid until a later resume finds the permission
            // granted.
            if (hasStoragePermission) {
                // Albums load only while the adapter is empty, so returning to the activity keeps
                // the current list. The loader id is 0.
                if (albumsAdapter.getItemCount() == 0) {
                    getLoaderManager().initLoader(
                            0,
                            null,
                            new AlbumsLoader(albums -> {
                                // The adapter's list is replaced in place, and the same list is
                                // published on albumsRelay for the clip picker reselection.
                                albumsAdapter.albums.clear();
                                albumsAdapter.albums.addAll(albums);
                                albumsAdapter.notifyDataSetChanged();
                                albumsRelay.call(albums);
                                // Auto-selection happens only on the first load, so a user's
                                // choice is never replaced by a reload.
                                if (album == null) {
                                    if (!addMoreMoments) {
                                        // Waits for the first draft list and the first list of
                                        // saved items together. If both are empty, the working
                                        // directory is cleared, since no draft could still use its
                                        // files. Otherwise both lists are given to the adapter
                                        // with hasPendingFlipagrams set.
                                        Observable
                                                .zip(
                                                        CreationApi.getInstance().observeDrafts(),
                                                        CreationApi.getInstance().observeAllFlipagrams(),
                                                        Pair::create)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(lists -> {
                                                    if (lists.first.size() == 0 && lists.second.size() == 0) {
                                                        Storage.clearWorkingDir();
                                                    }
                                                    AddMomentsGridAdapterV2 adapter = momentsAdapter;
                                                    if (lists != null && (lists.first.size() != 0 || lists.second.size() != 0)) {
                                                        adapter.melribexGroups = lists;
                                                        adapter.hasPendingFlipagrams = true;
                                                    } else {
                                                        adapter.hasPendingFlipagrams = false;
                                                    }
                                                    // The first album is selected only after the
                                                    // adapter's pending state is set, so the grid is
                                                    // populated with that state already in place.
                                                    loadAlbums(albums);
                                                });
                                    } else {
                                        loadAlbums(albums);
                                    }
                                }
                            }));
                }
                needsPermissionsView.setVisibility(View.GONE);
                momentsList.setVisibility(View.VISIBLE);
            } else {
                needsPermissionsView.setVisibility(View.VISIBLE);
                momentsList.setVisibility(View.GONE);
            }
        }

        // Opens the camera after a permission dialog only when camera and audio were granted. The
        // flag is cleared in every case, so only the first resume after a request acts on it.
        if (cameraPermissionPending) {
            if (PermissionHelper.isGranted(android.Manifest.permission.CAMERA) &&
                    PermissionHelper.isGranted(android.Manifest.permission.RECORD_AUDIO)) {
                showCamera();
            }
        }
        cameraPermissionPending = false;

        // first() takes one non-null melribex and completes, so each resume refreshes the adapter
        // exactly once with true.
        CreationApi.getInstance().currentMelribexRelay
                .lift(OperatorAsObservable.instance())
                .filter(melribex -> melribex != null)
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe(melribex -> {
                    this.melribex = melribex;
                    if (momentsAdapter != null) {
                        momentsAdapter.setMelribex(melribex, true);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a sign-in that was started but not finished, when Play services are present.
        if (GoogleLoginHelper.isPlayServicesAvailable) {
            googleLoginHelper.checkPendingSignIn();
        }
    }

    @Override
    public void onBackPressed() {
        // While a camera fragment is shown, back never leaves the screen. It goes to the
        // fragment's own back handling or removes the camera.
        if (cameraFragment != null) {
            if (CameraNewFragment.class.isInstance(cameraFragment)) {
                cameraFragment.onBackPressed();
            } else {
                hideCamera();
            }
        } else {
            // An AtomicBoolean is used because the lambda below cannot assign a captured local.
            // Back proceeds only if no dialog took over.
            final AtomicBoolean allowBack = new AtomicBoolean(true);

            if (!addMoreMoments) {
                currentMelribex.ifPresent(melribex -> {
                    // Prompts only when the melribex has moments and the discard query is on. Save
                    // draft finishes only on a successful save. Discard removes the melribex,
                    // clears the working directory and finishes. Cancel keeps the user here.
                    if (melribex.hasMoments() && getIntent().getBooleanExtra(DISCARD_QUERY_EXTRA, true)) {
                        allowBack.set(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.fg_string_save_as_draft);
                        builder.create();
                        builder.setPositiveButton(R.string.fg_string_save_draft, (dialog, which) -> {
                            if (creationApi.saveMelribex(melribex)) {
                                finish();
                            } else {
                                Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                                toasts.duration = 0;
                                toasts.show();
                            }
                        });
                        builder.setNeutralButton(R.string.fg_string_discard, (dialog, which) -> {
                            creationApi.removeMelribex(melribex.getId());
                            Storage.clearWorkingDir();
                            finish();
                        });
                        builder.setNegativeButton(R.string.fg_string_cancel, (dialog, which) -> dialog.dismiss());
                        builder.show();
                    } else if (!melribex.hasMoments()) {
                        // A melribex with no moments is deleted on exit rather than kept as a
                        // draft, and back then proceeds normally.
                        CreationApi.getInstance().removeMelribex(melribex.getId());
                    }
                });
            }

            // When the draft dialog is shown, the default back is skipped, so the dialog's buttons
            // decide whether the activity finishes.
            if (allowBack.get()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook and Google sign-in results are forwarded before the clip picker codes are
        // checked. Each helper receives every result.
        facebookApi.onActivityResult(requestCode, resultCode, data);
        if (GoogleLoginHelper.isPlayServicesAvailable) {
            googleLoginHelper.handleSignInIntent(data);
        }
        // Only the clip picker (request code 3) returns a clip; the sign-in results end here.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // This pairs the returned intent with the first non-null melribex from
            // melribexRelay, so the result is applied even if the melribex arrives after the
            // activity result.
            Observable
                    .zip(
                            Observable.just(data),
                            melribexRelay.lift(OperatorAsObservable.instance())
                                    .filter(creation -> creation != null),
                            Pair::create
                    )
                    .compose(RxLifecycle.bindActivity(this.lifecycleSubject))
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OnlyNextObserver.create(pair -> {
                        Intent result = pair.first;
                        CreationMelribex creationMelribex = pair.second;
                        // Audio mixing defaults to on and the speed rate to 1.0 when the picker
                        // omits them.
                        boolean mixAudio = result.getBooleanExtra(ClipPickerActivity.EXTRA_MIX_AUDIO, true);
                        float speedRate = data.getFloatExtra(ClipPickerActivity.EXTRA_SPEED_RATE, 1.0F);
                        ArrayList<Clip> clips = Bundles.getParcelableList(
                                result.getExtras(), Clip.class, ClipPickerActivity.EXTRA_VIDEO_CLIPS, new Clip[0]);
                        // The default of -1 means no moment was targeted. The moment update is
                        // skipped, but the event is still counted and the melribex saved.
                        int momentIndex = result.getIntExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_POS, -1);
                        // Updates the targeted moment's duration, clips, working URI, audio mixing
                        // and speed. The duration in milliseconds is read from the returned file
                        // path with MediaMetadataRetriever.
                        if (momentIndex >= 0) {
                            Uri uri = result.getData();
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(uri.getPath());
                            CreationMoment moment = creationMelribex.getMoment(momentIndex);
                            moment.getMediaItem().setDurationMillis(
                                    Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                            moment.getMediaItem().setClips(clips);
                            moment.setWorkingUri(uri);
                            moment.setMixAudio(mixAudio);
                            moment.setSpeedRate(speedRate);
                            try {
                                // A failure while loading metadata is logged and swallowed, so the
                                // count and save below still run.
                                CreationMoments.loadMediaMetadata(moment);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                        MediaSelectedEvent.getInstance().addCount(MediaSelectedEvent.Counter.VideosSelected, 1, MediaSelectedEvent.getInstance().mediaSource);
                        // The save result is not checked here, unlike the Next and back paths.
                        creationApi.saveMelribex(creationMelribex);
                        // Reselect the album the clip picker came from
                        Observable
                                .combineLatest(
                                        Observable.just(result.getStringExtra(ClipPickerActivity.EXTRA_ALBUM_ID))
                                                .filter(albumId -> albumId != null),
                                        albumsRelay.filter(albums -> !albums.isEmpty()),
                                        Pair::create)
                                .compose(RxLifecycle.bindActivity(this.lifecycleSubject))
                                .map(idAndAlbums -> {
                                    for (Album candidate : idAndAlbums.second) {
                                        if (candidate.getName().equals(idAndAlbums.first)) {
                                            return candidate;
                                        }
                                    }
                                    return null;
                                })
                                .filter(selected -> selected != null)
                                .filter(selected -> selected != album)
                                .subscribe(this::onAlbumSelected);
                    }));
        } else if (requestCode == 3 && resultCode == RESULT_CANCELED) {
            // The canceled case pairs the result with the melribex in the same way as the success
            // case, taking only the first pair.
            Observable
                    .zip(
                            Observable.just(data),
                            melribexRelay.lift(OperatorAsObservable.instance())
                                    .filter(creation -> creation != null),
                            Pair::create
                    )
                    .compose(RxLifecycle.bindActivity(this.lifecycleSubject))
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OnlyNextObserver.create(pair -> {
                        Intent result = pair.first;
                        CreationMelribex creationMelribex = pair.second;
                        int momentIndex = result.getIntExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_POS, -1);
                        // On cancel, a moment is removed only if it was newly added for the picker
                        // rather than an existing one. The melribex is saved only when
                        // removeMoment reports a removal.
                        if (!result.getBooleanExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_EDITING, false)
                                && creationMelribex.removeMoment(momentIndex)) {
                            saveCurrentMelribex();
                        }
                    }));
        }
    }


    // Albums logic

    private void loadAlbums(List<Album> albums) {
        // Picks the all-videos album when the preferred-album test is on and any album has videos.
        // Otherwise it picks the first album, so the list must not be empty.
        if (ABTest.selectPreferredAlbum() && Albums.hasVideos(albums)) {
            onAlbumSelected(Albums.findAllVideosAlbum(albums));
        } else {
            onAlbumSelected(albums.get(0));
        }
    }

    /**
     * Next is enabled only when storage permission is granted and the melribex has moments. The
     * bottom navigation and its divider are hidden exactly when Next is enabled. The grid is then
     * redrawn so selection marks match the new melribex.
     */
    @Override protected final void onMelribexSet(
            @NonNull Optional<CreationMelribex> originalMelribex,
            @NonNull CreationMelribex melribex) {
        super.onMelribexSet(originalMelribex, melribex);

        nextButton.setEnabled(
                PermissionHelper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        currentMelribex.map(CreationMelribex::hasMoments).orElse(false));
        if (nextButton.isEnabled()) {
            bottomNavigation.setVisibility(View.GONE);
            bottomNavigationDivider.setVisibility(View.GONE);
        } else {
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigationDivider.setVisibility(View.VISIBLE);
        }
        momentsAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onAlbumSelected(Album album) {
        boolean shouldClosePaneAfterSelection = false;

        // The selection is recorded and highlighted before branching, including for the Facebook
        // and GooglePhotos entries, which are toggles rather than item sources.
        this.album = album;
        albumsAdapter.selectedAlbum = album;
        albumsAdapter.notifyDataSetChanged();

        // The "Facebook" entry toggles the Facebook albums in the list. Without a token it logs in
        // first. A login that ends without a token is dropped by the filter, while an error shows
        // its message, or a fallback text, as a snackbar on the coordinator.
        if (this.album.getName().equals("Facebook")) {
            if (FacebookApi.accessToken().isPresent()) {
                loadFacebookAlbums();
            } else {
                facebookApi.login(this)
                        .filter(result -> FacebookApi.accessToken().isPresent())
                        .subscribe(result -> loadFacebookAlbums(), error -> {
                            Toasts toasts = Toasts.forMessage(Optional.ofNullable(error)
                                    .map(Throwable::getMessage)
                                    .orElse("An unknown error occurred"));
                            toasts.snackbarAnchor = coordinatorLayout;
                            toasts.duration = 1;
                            toasts.show();
                        });
            }
        } else if (album instanceof FacebookAlbum) {
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Facebook;
            FacebookAlbum facebookAlbum = (FacebookAlbum) album;

            // Each call fetches one page for the album and merges it into the album object, which
            // the zip passes through. The scroll pipeline calls this again while graphRequest is
            // non-null.
            Observable
                .zip(
                    Observable.just(facebookAlbum),
                    Observable.create((Observable.OnSubscribe<GraphResponse>) new FacebookAlbumOnSubscribe(facebookAlbum)),
                    (pagedAlbum, response) -> {
                        // A first page replaces whatever the album held before
                        if (pagedAlbum.graphRequest == null && pagedAlbum.getMoments().size() > 0) {
                            pagedAlbum.clearMoments();
                        }
                        // Parsed photos are appended, and the next-page request is stored. A null
                        // request ends paging for this album.
                        pagedAlbum.addMoments(FacebookAlbumTranslator.parsePhotoItems(response));
                        pagedAlbum.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                        return pagedAlbum;
                    }
                )
                .filter(loadedAlbum -> Lambdas.isNotNull(loadedAlbum) && Lambdas.isNotNull(loadedAlbum.getMoments()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadedAlbum -> {
                    // -1 resets the distinct filter so the new, larger item count can trigger the
                    // next page.
                    scrollPageRelay.call(-1);
                    momentsList.setLayoutManager(gridLayoutManager);
                    // The grid is repopulated with every moment loaded so far, not just the new
                    // page.
                    momentsAdapter.populate(loadedAlbum, loadedAlbum.getMoments(), false);
                });

            albumName.setText(album.getName());
            shouldClosePaneAfterSelection = true;
        } else if (album instanceof FacebookVideosRootAlbum) {
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Facebook;
            FacebookVideosRootAlbum facebookVideosRootAlbum = (FacebookVideosRootAlbum) album;

            Observable.create(new FacebookVideosOnSubscribe(facebookVideosRootAlbum))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Appends the fetched videos into the root album and repopulates the grid
                        // with all of its moments. The scroll pipeline does not page this album.
                        FacebookAlbumTranslator.appendVideos(facebookVideosRootAlbum, response);
                        scrollPageRelay.call(-1);
                        momentsAdapter.populate(facebookVideosRootAlbum, facebookVideosRootAlbum.getMoments(), false);
                    });

            albumName.setText(album.getName());
            shouldClosePaneAfterSelection = true;
        } else if (this.album.getName().equals("GooglePhotos")) {
            // Sets the pending flag before sign-in. The result arrives through onActivityResult,
            // handleSignInIntent and the token listener, which adds or removes the Google Photos
            // albums. The sheet stays open in this branch.
            googlePhotosPending = true;

            if (GoogleLoginHelper.isPlayServicesAvailable) {
                Activities.startActivityForResult(
                        this,
                        googleLoginHelper.getSignInIntent(),
                        2301);
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.fg_string_no_google_play)
                        .setCancelable(false)
                        .setPositiveButton(R.string.fg_string_ok, null)
                        .show();
            }
        } else if (album instanceof GooglePhotosAlbum) {
            // The loading dialog is hidden on items, on error and on completion, so an empty or
            // null result also clears it.
            getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.GooglePhotos;
            Observable
                    .create(new GooglePhotosAlbumOnSubscribe((GooglePhotosAlbum) album))
                    .filter(items -> items != null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> {
                        scrollPageRelay.call(-1);
                        momentsList.setLayoutManager(gridLayoutManager);
                        momentsAdapter.populate(album, items, true);
                        hideLoadingDialog();
                    }, error -> hideLoadingDialog(), () -> hideLoadingDialog());

            albumName.setText(album.getName());
            shouldClosePaneAfterSelection = true;
        } else {
            // Local albums need no network. Their moments are copied into a new list before
            // populating. An album of any other unmatched kind leaves the grid as it is but still
            // closes the pane.
            if (album instanceof LocalAlbum) {
                MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Album;
                momentsList.setLayoutManager(gridLayoutManager);
                momentsAdapter.populate(album, new ArrayList<>(((LocalAlbum) album).getMoments()), true);
                albumName.setText(album.getName());
            }
            shouldClosePaneAfterSelection = true;
        }

        // Selections that fill the grid collapse the sheet. The Facebook and GooglePhotos toggle
        // entries leave it open.
        if (shouldClosePaneAfterSelection) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void setBottomSheetExpanded(boolean expand) {
        if (expand) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Does nothing when no melribex is present. A failed save shows a short toast and is not
     * retried.
     */
    final void saveCurrentMelribex() {
        currentMelribex.ifPresent(melribex -> {
            if (!CreationApi.getInstance().saveMelribex(melribex)) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                toasts.duration = 0;
                toasts.show();
            }
        });
    }

    /**
     * Works as a toggle. If any FacebookAlbum is listed, both the albums and the videos root are
     * removed. Otherwise both are fetched, and zip waits for the two requests before inserting.
     * Callers reach this only after checking that an access token is present, which the get()
     * below relies on.
     */
    final void loadFacebookAlbums() {
        if (albumsAdapter.containsAlbumType(FacebookAlbum.class)) {
            albumsAdapter.removeAlbumsOfType(FacebookAlbum.class);
            albumsAdapter.removeAlbumsOfType(FacebookVideosRootAlbum.class);
        } else {
            getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
            Observable.zip(
                    Observable.create(new FacebookAlbumsOnSubscribe())
                            .map(response -> FacebookAlbumTranslator.parseAlbums(response, FacebookApi.accessToken().get()))
                            .filter(albums -> albums != null),
                    Observable.create(new FacebookVideosOnSubscribe(null))
                            .map(response -> {
                                FacebookVideosRootAlbum videosAlbum = FacebookVideosRootAlbum.create();
                                FacebookAlbumTranslator.appendVideos(videosAlbum, response);
                                return videosAlbum;
                            }),
                    Pair::create)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albumsAndVideos -> {
                    hideLoadingDialog();
                    // With no videos album, the photo albums go straight after "Facebook".
                    // Otherwise the videos root is inserted first, and the photo albums follow the
                    // entry named "Facebook Videos".
                    if (albumsAndVideos.second == null) {
                        albumsAdapter.addAlbumsAfter("Facebook", albumsAndVideos.first);
                    } else {
                        albumsAdapter.addAlbumsAfter("Facebook", Collections.<Album>singletonList(albumsAndVideos.second));
                        albumsAdapter.addAlbumsAfter("Facebook Videos", albumsAndVideos.first);
                    }
                }, error -> {
                    hideLoadingDialog();
                    Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                });
        }
    }

    final void showCamera() {
        // An existing camera fragment is only reopened. A new one gets the current melribex
        // reference and the error and permission handlers.
        if (cameraFragment != null) {
            cameraFragment.openCamera();
        } else {
            cameraFragment =
                    CameraNewFragment.newInstance();
            // The fragment gets the melribex held at creation time. Later updates to the field are
            // not passed to an existing fragment here.
            cameraFragment.melribex = melribex;

            if (Build.VERSION.SDK_INT >= 21) {
                cameraFragment.setEnterTransition(new Fade());
            }

            // Camera errors and denied permissions remove the camera. Missing permissions start
            // the combined request instead.
            cameraFragment.cameraErrorRelay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(error -> {
                        hideCamera();
                    });

            cameraFragment.permissionsMissingRelay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(missing -> {
                        requestCameraPermissions();
                    });

            cameraFragment.permissionDeniedRelay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(denied -> {
                        hideCamera();
                    });

            // The fragment is placed in its container, which is made visible while the album sheet
            // becomes invisible. hideCamera reverses both.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.add_moments_camera_fragment_container, cameraFragment)
                    .commit();

            cameraFragmentContainer.setVisibility(View.VISIBLE);
            albumHolder.setVisibility(View.INVISIBLE);
        }
    }

    final void requestStoragePermission() {
        // If storage was asked about before and the system offers no rationale,
        // permissionHelper.checkPermissions runs before the request. The request with code 99
        // always follows.
        if (!PermissionHelper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutStorage", false)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionHelper.checkPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        }
        permissionHelper.checkOrRequest(
                99,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
        // Records that storage has been asked about, so later calls take the checkPermissions step
        // above.
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutStorage", true).apply();
    }

    final void requestCameraPermissions() {
        // Set before any request, so the next onResume checks whether the camera can now open.
        cameraPermissionPending = true;

        if (!PermissionHelper.isGranted(android.Manifest.permission.CAMERA)) {
            if (getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutCamera", false)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                    permissionHelper.checkPermissions(android.Manifest.permission.CAMERA);
                }
            }
        }
        if (!PermissionHelper.isGranted(android.Manifest.permission.RECORD_AUDIO)) {
            if (getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutMicrophone", false)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                    permissionHelper.checkPermissions(android.Manifest.permission.RECORD_AUDIO);
                }
            }
        }
        if (!PermissionHelper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutStorage", false)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionHelper.checkPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        }
        // All three permissions are requested together with code 99, including ones already
        // granted.
        permissionHelper.checkOrRequest(
                99,
                new String[]{
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                });
        // Each "asked" flag is written after the request whatever the outcome, which enables the
        // checkPermissions steps on later calls.
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutCamera", true).apply();
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutMicrophone", true).apply();
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutStorage", true).apply();
    }

    final void hideCamera() {
        if (cameraFragment != null) {
            // The removal is skipped once the activity is destroyed. The field and views are still
            // reset.
            if (!isDestroyed()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(cameraFragment)
                        .commit();
            }
        }
        // Clearing the field makes the next showCamera build a fresh fragment and lets back leave
        // the screen again.
        cameraFragment = null;

        albumHolder.setVisibility(View.VISIBLE);
        cameraFragmentContainer.setVisibility(View.GONE);
        // Redraws the grid when returning from the camera, so it reflects any change to the
        // melribex.
        momentsAdapter.notifyDataSetChanged();
    }
}
