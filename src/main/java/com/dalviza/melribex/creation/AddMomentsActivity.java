/*
 * Lets the user fill the current melribex draft with media, either by picking from local, Facebook
 * or Google Photos albums in a bottom-sheet album list or by switching to a camera fragment.
 * onCreate builds one of two grid adapter variants, chosen by an AB flag, and wires most clicks
 * and relay subscriptions to the activity lifecycle. onResume loads local albums once storage
 * permission is granted and then selects a default album. onAlbumSelected routes each album: the
 * entries named "Facebook" and "GooglePhotos" log in and insert their sub-albums into the list,
 * while concrete album types fetch media for the grid. Edits are saved through saveMelribex.
 * Results from the clip picker, the camera and the drafts dialog are written back into the same
 * melribex.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapter;
import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImpl;
import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImplV2;
import com.dalviza.melribex.creation.adapters.AlbumsAdapter;
import com.dalviza.melribex.creation.camera.CameraFragment;
import com.dalviza.melribex.creation.camera.StickersCache;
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
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.TokenFetchTask;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.facebook.GraphResponse;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

/**
 * Registered as the albums adapter's selection listener, so tapping a row in the album sheet calls
 * onAlbumSelected.
 */
public class AddMomentsActivity extends AbstractCreationActivity implements AlbumsAdapter.OnAlbumSelectedListener {

    /**
     * When this extra is absent it counts as true. When it is false, the Next button reads "done"
     * and onBackPressed skips the save-or-discard prompt.
     */
    static final String discardQueryExtraKey = ActivityConstants.extraName("DISCARD_QUERY_EXIT");
    /**
     * Saved-state key for whether the camera container was visible. onCreate reads it with a
     * default of true, so a fresh launch counts as showing the camera.
     */
    public static final String showingCameraKey = ActivityConstants.extraName("showing_camera");

    @Bind(R.id.add_moments_coordinator_layout) CoordinatorLayout coordinatorLayout;

    @Bind(R.id.add_moments_next) TextView nextButton;

    @Bind(R.id.add_moments_album_name) TextView albumName;

    @Bind(R.id.add_moments_needs_permissions_container) NeedsPermissionsView needsPermissionsView;
    @Bind(R.id.add_moments_moments_list) RecyclerView momentsList;

    @Bind(R.id.camera_button) View cameraButton;
    @Bind(R.id.camera_new_badge) View cameraNewBadge;
    @Bind(R.id.add_moments_camera_fragment_container) FrameLayout cameraFragmentContainer;

    @Bind(R.id.add_moments_album_holder) View albumHolder;
    @Bind(R.id.add_moments_album_list)   RecyclerView albumList;

    /**
     * Set from the "addMoreMoments" extra. When true, Next opens OrganizeMomentsActivity instead
     * of the preview, back skips the draft prompt, and the first album is chosen without loading
     * the draft lists.
     */
    boolean addMore = false;

    @Bind(R.id.bottom_navigation_divider) View bottomNavigationDivider;
    @Bind(R.id.bottom_navigation) View bottomNavigation;

    /**
     * Only one layout manager and one adapter of these pairs is created, chosen by the AB flag in
     * onCreate; the other pair stays null, so callers go through currentLayoutManager and
     * currentGridAdapter.
     */
    private GridLayoutManager gridLayoutManager;
    private MelribexStaggeredGridLayoutManager staggeredLayoutManager;
    AddMomentsGridAdapterImpl gridAdapter;
    AddMomentsGridAdapterImplV2 gridAdapterV2;
    /**
     * Set only when the "GooglePhotos" entry is tapped. The token callback acts only while it is
     * true and clears it at once, so a token that arrives by any other path changes nothing.
     */
    boolean googlePhotosPending = false;

    AlbumsAdapter albumsAdapter;
    /**
     * Null until the first selection; onResume uses that null to pick a default album.
     * onActivityResult compares it by identity to avoid reselecting the album already shown.
     */
    Album currentAlbum;

    private CreationApi creationApi2 = CreationApi.getInstance();

    /**
     * The grid adapter calls this after the user toggles items, and each change is saved at once
     * through refreshAfterChange.
     */
    private AddMomentsGridAdapterImpl.ItemToggledListener itemToggledListener = new AddMomentsGridAdapterImpl.ItemToggledListener() {
        @Override public final void onItemsChanged() {
            refreshAfterChange();
        }
    };

    /**
     * Holds the last melribex seen from the creation relay or from a selection in the grid; it is
     * handed to the adapter constructors and, at creation time only, to the camera fragment.
     */
    CreationMelribex melribex;

    BottomSheetBehavior bottomSheetBehavior;

    /**
     * The scroll listener pushes the current item count here. Each finished album load pushes -1,
     * which the >= 0 filter drops but which resets the distinct-until-changed check, so the same
     * count can trigger a fetch again for the new album.
     */
    final PublishRelay<Integer> loadMoreRelay = PublishRelay.create();
    /**
     * Keeps the latest local album list, so the album lookup in onActivityResult still gets the
     * list when it subscribes after the loader has finished.
     */
    final BehaviorRelay<List<Album>> albumsRelay = BehaviorRelay.create();

    private final FacebookApi facebookApi;
    {
        facebookApi = new FacebookApi();
    }

    CameraFragment cameraFragment;

    /**
     * A successful Google sign-in starts a token fetch. The token comes back through
     * tokenCallback, which is set in the initializer below.
     */
    final GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper(this, Picasa.scopes)
                                                .setSignInResultCallback(result -> {
                                                    if (result.isSuccess()) {
                                                        new TokenFetchTask(this.googleLoginHelper, "http://picasaweb.google.com/data").execute();
                                                    }
                                                });

    {
        // Works as a toggle. If Google Photos sub-albums are already listed, they are removed,
        // which collapses the entry. Otherwise the user's albums are fetched with the token off
        // the main thread, inserted after the "GooglePhotos" row, and the sheet is expanded to
        // show them. On error the loading dialog is hidden and a generic toast is shown.
        googleLoginHelper.tokenCallback = Optional.of((scope, token) -> {
            if (googlePhotosPending) {
                googlePhotosPending = false;
                if (albumsAdapter.containsAlbumType(GooglePhotosAlbum.class)) {
                    albumsAdapter.removeAlbumsOfType(GooglePhotosAlbum.class);
                    coordinatorLayout.requestLayout();
                } else {
                    getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
                    Observable.create(new GooglePhotosAlbumsOnSubscribe(token)).filter(Lambdas::isNotNull)
                              .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(albums -> {
                                  hideLoadingDialog();
                                  // The fetched albums are copied into a new ArrayList<Album>
                                  // before being handed to the adapter.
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
    }

    /**
     * Order matters here. The first relay subscription can fire before either grid adapter exists,
     * which is why it checks for null. The later subscriptions call currentGridAdapter directly,
     * so they must stay below the adapter setup.
     */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_moments);
        ButterKnife.bind(this);

        // 0 is a fully transparent color, so the content shows through behind the status bar.
        coordinatorLayout.setStatusBarBackgroundColor(0);

        if (GoogleLoginHelper.isPlayServicesAvailable)
            googleLoginHelper.buildClient();

        // Records each non-null melribex. It passes true to setMelribexSelected, unlike the
        // subscription below, and it skips the adapter while the adapter is still null.
        creationApi2.currentMelribexRelay.lift(OperatorAsObservable.instance()).compose(bindUntilEvent(ActivityEvent.DESTROY)).filter(Lambdas::isNotNull).observeOn(AndroidSchedulers.mainThread()).subscribe(current -> {
            this.melribex = current;
            if (currentGridAdapter() != null) {
                currentGridAdapter().setMelribexSelected(current, true);
            }
        });

        addMore = getIntent().getBooleanExtra("addMoreMoments", false);

        // The AB flag picks between a 3-span staggered grid with the V2 adapter and a plain
        // 3-column grid with the original adapter.
        if (ABTest.isShowAddMoments3ColumnGrid()) {
            staggeredLayoutManager = new MelribexStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            staggeredLayoutManager.invalidateSpanAssignments();
            // melribex may still be null here if the relay has not emitted. The relay
            // subscriptions pass the value in later.
            gridAdapterV2 = new AddMomentsGridAdapterImplV2(this, melribex, staggeredLayoutManager, itemToggledListener);
            momentsList.setAdapter(gridAdapterV2);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.findLastCompletelyVisibleItemPosition();
            gridAdapter = new AddMomentsGridAdapterImpl(this, melribex, gridLayoutManager, itemToggledListener);
            momentsList.setAdapter(gridAdapter);
        }

        // Paging for Facebook albums is driven from this listener through loadMoreRelay.
        momentsList.addOnScrollListener(scrollListener);

        // Registered after the adapter exists, so it can call currentGridAdapter without a null
        // check.
        creationApi2.currentMelribexRelay.lift(OperatorAsObservable.instance()).compose(bindUntilEvent(ActivityEvent.DESTROY)).filter(Lambdas::isNotNull).observeOn(AndroidSchedulers.mainThread()).subscribe(current -> {
            currentGridAdapter().setMelribexSelected(current, false);
        });

        // Picking a melribex in the grid makes it the field value. The camera opens only if both
        // CAMERA and RECORD_AUDIO are granted; otherwise the permissions are requested, and
        // cameraPending lets onResume open the camera afterwards.
        currentGridAdapter().getMelribexSelections().compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(selected -> {
            melribex = selected;
            if (PermissionHelper.isGranted(Manifest.permission.CAMERA) && PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                showCamera();
            } else {
                requestCameraPermissions();
            }
        });
        // Confirm opens the drafts dialog. The chosen draft ids are removed on the io scheduler.
        // The first drafts snapshot after that is pushed back into the grid, the current album is
        // reapplied so the media list is rebuilt, and then the dialog is dismissed.
        currentGridAdapter().getConfirmClicks().compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> {
            final DraftsManagementDialogFragment fragment = DraftsManagementDialogFragment.newInstance();
            fragment.show(getSupportFragmentManager(), "FG/AddMomentsActivity");
            fragment.selectionRelay.compose(fragment.bindUntilEvent(FragmentEvent.DESTROY)).observeOn(Schedulers.io()).subscribe(draftIds -> {
                for (final String draftId : draftIds) {
                    CreationApi.getInstance().removeMelribex(draftId);
                }
                CreationApi.getInstance().observeDrafts().first().observeOn(AndroidSchedulers.mainThread()).subscribe(drafts -> {
                    currentGridAdapter().setFlipagrams(drafts);
                    currentGridAdapter().setAlbum(currentAlbum);
                    fragment.dismiss();
                });
            });
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumList.setLayoutManager(layoutManager);
        // The item animator is removed, so the rows added or removed when Facebook or Google
        // Photos entries are expanded appear without animation.
        albumList.setItemAnimator(null);
        albumList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        albumsAdapter = new AlbumsAdapter(this, this);
        albumList.setAdapter(albumsAdapter);

        // A peek height of 0 makes the collapsed sheet fully hidden, so the album list is either
        // fully open or not visible at all.
        bottomSheetBehavior = BottomSheetBehavior.from(albumHolder);
        bottomSheetBehavior.setPeekHeight(0);

        // Facebook albums are paged; reselecting the album fetches its next page
        loadMoreRelay.lift(OperatorDistinctUntilChanged.instance()).filter(count -> count >= 0).subscribe(OnlyNextObserver.create(currentItemCount -> {
            // Only Facebook photo albums page here. A non-null graphRequest means another page
            // exists, and reselecting the album appends that page to the grid.
            if (currentGridAdapter().getAlbum() instanceof FacebookAlbum) {
                final FacebookAlbum facebookAlbum = (FacebookAlbum) currentGridAdapter().getAlbum();
                if (facebookAlbum.graphRequest != null) {
                    onAlbumSelected(facebookAlbum);
                }
            }
        }));

        if (!getIntent().getBooleanExtra(discardQueryExtraKey, true)) {
            nextButton.setText(getString(R.string.fg_string_done));
        }

        // Clicks are throttled to one per second, and storage permission is required. Nothing
        // happens when the melribex has no moments.
        RxView.clicks(nextButton).throttleFirst(1000, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).compose(PermissionHelper.permissionGate(Manifest.permission.READ_EXTERNAL_STORAGE)).subscribe(__ -> currentMelribex.ifPresent(current -> {
            // Moments are sorted oldest first and the output dimension is detected before saving,
            // so the preview or organize screen gets the final order. A failed save shows a toast
            // with duration 0 and goes nowhere.
            if (current.hasMoments()) {
                CreationFlipagrams.sortMomentsOldestFirst(current);
                CreationFlipagrams.autoDetectDimension(current);
                if (!creationApi.saveMelribex(current)) {
                    final Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                    toasts.duration = 0;
                    toasts.show();
                } else {
                    MediaSelectedEvent.getInstance().send();
                    // Stores 0 as the previous creation type. At the next launch, initialTab turns
                    // this into 0, so the screen opens on storage rather than the camera, unless
                    // the melribex's creator value is 1.
                    MelribexApplication.getInstance().getSharedPreferences("previous_creation_type", MODE_PRIVATE).edit()
                            .putInt("previously_by", 0).apply();
                    if (addMore) {
                        OrganizeMomentsActivity.launchForMelribex(this, current);
                    } else {
                        PreviewActivity.startPreview(this, current);
                    }
                }
            }
        }));
        // The album header collapses the sheet and the close icon acts as back. The title expands
        // the sheet, but only behind the storage permission gate.
        RxView.clicks(findViewById(R.id.add_moments_albums_header_container)).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> setSheetExpanded(false));
        RxView.clicks(findViewById(R.id.add_moments_close)).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> onBackPressed());
        RxView.clicks(findViewById(R.id.add_moments_title_container)).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).compose(PermissionHelper.permissionGate(Manifest.permission.READ_EXTERNAL_STORAGE)).subscribe(__ -> setSheetExpanded(true));
        // The first camera-button click is recorded, which hides the "new" badge for good; every
        // click opens the camera.
        RxView.clicks(cameraButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> {
            Prefs.markClickedCameraTabButton();
            ViewUtil.setVisible(cameraNewBadge, !Prefs.hasClickedCameraTabButton());
            showCamera();
        });
        // The button inside the needs-permissions view requests storage access, throttled like the
        // other clicks.
        needsPermissionsView.requestPermissionRelay.throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> requestStoragePermission());

        needsPermissionsView.hideDivider();

        // In add-more mode the close icon becomes a back arrow as well as Next reading "done".
        if (addMore) {
            nextButton.setText(getString(R.string.fg_string_done));
            ((ImageView) findViewById(R.id.add_moments_close)).setImageResource(R.drawable.fg_icon_actionbar_back);
        }

        final boolean showingCamera = Bundles.getBoolean(savedInstanceState, showingCameraKey, true);
        // Keeps the stored type only when it is 1 or -1 (never stored) and the camera was showing;
        // any other case becomes 0. For example, a fresh install gives -1 with no saved state, so
        // the tab stays -1 and the camera opens; after a Next click stored 0, the tab is 0.
        final int initialTab = Optional.ofNullable(getSharedPreferences("previous_creation_type", MODE_PRIVATE))
                .map((SharedPreferences p) -> p.getInt("previously_by", -1))
                .filter((Integer tab) -> (tab == 1 || tab == -1) && showingCamera)
                .orElse(0);

        StickersCache.getInstance().reset();

        // first() takes only the first combined value, so the choice is made once per creation, as
        // soon as the melribex relay emits. runOnUiThread is used because this chain has no
        // observeOn.
        Observable.combineLatest(Observable.just(initialTab),
                CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance()).map(current -> Optional.ofNullable(current).map(CreationMelribex::getCreateFrom).orElse(1)),
                (initial, createdBy) -> initial != 0 || createdBy == 1).compose(RxLifecycle.bindActivity(this.lifecycleSubject)).first().subscribe(captureOnTab -> runOnUiThread(() -> {
            // The camera opens when the stored tab is not 0 or the current melribex's creator
            // value is 1. A null melribex counts as 1. Otherwise storage permission is requested.
            if (captureOnTab) showCamera();
            else requestStoragePermission();
        }));

        // The badge stays visible until the camera button has been clicked once.
        ViewUtil.setVisible(cameraNewBadge, !Prefs.hasClickedCameraTabButton());
    }

    /**
     * Reads the AB flag on every call. It has to give the same answer as it did in onCreate, or
     * this returns the adapter that was never created.
     */
    final AddMomentsGridAdapter currentGridAdapter() {
        return ABTest.isShowAddMoments3ColumnGrid() ? gridAdapterV2 : gridAdapter;
    }

    @Override public void onResume() {
        super.onResume();

        // The loader starts only when the albums adapter is empty, so coming back to the activity
        // does not reload local albums. The callback replaces the adapter's list, publishes it to
        // albumsRelay, and picks a default album only if none is selected yet.
        if (PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (albumsAdapter.getItemCount() == 0) {
                getLoaderManager().initLoader(0, null, new AlbumsLoader(albums -> {
                    albumsAdapter.albums.clear();
                    albumsAdapter.albums.addAll(albums);
                    albumsAdapter.notifyDataSetChanged();
                    albumsRelay.call(albums);
                    if (currentAlbum == null) {
                        if (!addMore) {
                            // Waits for both the drafts list and the full flipagram list before
                            // handing them to the grid, so the default album is chosen only after
                            // the grid knows both.
                            Observable.zip(CreationApi.getInstance().observeDrafts(), CreationApi.getInstance().observeAllFlipagrams(), Pair::create)
                                      .observeOn(AndroidSchedulers.mainThread()).subscribe(lists -> {
                                          // When there are no drafts and no flipagrams at all,
                                          // leftover files in the working directory are cleared.
                                          if (((List) lists.first).size() == 0 && ((List) lists.second).size() == 0) {
                                              Storage.clearWorkingDir();
                                          }
                                          currentGridAdapter().setMelribexLists(lists);
                                          selectDefaultAlbum(albums);
                                      });
                        } else {
                            selectDefaultAlbum(albums);
                        }
                    }
                }));
            }

            // Without storage permission the grid is swapped for the view that asks for it.
            needsPermissionsView.setVisibility(View.GONE);
            momentsList.setVisibility(View.VISIBLE);
        } else {
            needsPermissionsView.setVisibility(View.VISIBLE);
            momentsList.setVisibility(View.GONE);
        }

        // cameraPending was set by requestCameraPermissions. Here the camera opens only if both
        // permissions were granted while the activity was away, and the flag is cleared either way
        // so it acts only once.
        if (cameraPending && PermissionHelper.isGranted(Manifest.permission.CAMERA) && PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO))
            showCamera();

        cameraPending = false;

        // Takes only the first non-null melribex to refresh the grid's selection state on each
        // resume.
        CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance()).filter(Lambdas::isNotNull).observeOn(AndroidSchedulers.mainThread()).first().subscribe(current -> {
            currentGridAdapter().setMelribexSelected(current, false);
        });
    }

    @Override public void onStart() {
        super.onStart();
        // Completes a Google sign-in that may have finished while the activity was stopped.
        if (GoogleLoginHelper.isPlayServicesAvailable)
            googleLoginHelper.checkPendingSignIn();
    }

    @Override public void onBackPressed() {
        // When the camera is on screen, back closes it through finishRelay instead of leaving the
        // activity; the handler set up in showCamera hides it.
        if (cameraFragment != null && cameraFragmentContainer.getVisibility() == View.VISIBLE) {
            cameraFragment.finishRelay.call(null);
        } else {
            // An AtomicBoolean is used because the lambda below cannot assign a local variable.
            // The dialog path sets it false so the activity stays until the user chooses.
            final AtomicBoolean finishAllowed = new AtomicBoolean(true);
            if (!addMore) currentMelribex.ifPresent(current -> {
                // The prompt shows only for a melribex with moments, when the discard extra is
                // not false. The dialog then decides whether to finish.
                if (current.hasMoments() && getIntent().getBooleanExtra(discardQueryExtraKey, true)) {
                    finishAllowed.set(false);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.fg_string_save_as_draft);
                    builder.create();
                    // Save-draft finishes only when the save succeeds; on failure the toast
                    // appears and the activity stays open.
                    builder.setPositiveButton(R.string.fg_string_save_draft, (dialog, which) -> {
                        if (creationApi.saveMelribex(current)) {
                            finish();
                        } else {
                            final Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                            toasts.duration = 0;
                            toasts.show();
                        }
                    });
                    // Discard deletes the melribex and its working files before finishing.
                    builder.setNeutralButton(R.string.fg_string_discard, (dialog, which) -> {
                        creationApi.removeMelribex(current.getId());
                        Storage.clearWorkingDir();
                        finish();
                    });
                    builder.setNegativeButton(R.string.fg_string_cancel, (dialog, which) -> dialog.dismiss());
                    builder.show();
                } else if (!current.hasMoments()) {
                    Crashlytics.log("AddMomentsActivity onBackPressed");
                    CreationApi.getInstance().removeMelribex(current.getId());
                }
            });
            if (finishAllowed.get()) super.onBackPressed();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login and Google sign-in results are passed on first for every request code.
        facebookApi.onActivityResult(requestCode, resultCode, data);

        if (GoogleLoginHelper.isPlayServicesAvailable) {
            this.googleLoginHelper.handleSignInIntent(data);
        }

        // Only the clip picker (request code 3) returns a clip; the sign-in results end here.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Pairs the result with the first non-null melribex, so the update waits until a
            // melribex is available, and is dropped if the lifecycle ends first.
            Observable.zip(Observable.just(data), melribexRelay.lift(OperatorAsObservable.instance()).filter(Lambdas::isNotNull), Pair::create).compose(RxLifecycle.bindActivity(this.lifecycleSubject)).first().observeOn(AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.create(pair -> {
                final Intent first = pair.first;
                final CreationMelribex second = pair.second;
                final boolean mixAudio = first.getBooleanExtra(ClipPickerActivity.EXTRA_MIX_AUDIO, true);
                // The speed defaults to 1.0 and mixing audio defaults to true when the picker does
                // not send them.
                final float speedRate = data.getFloatExtra(ClipPickerActivity.EXTRA_SPEED_RATE, 1.0F);
                final ArrayList clips = Bundles.getParcelableList(first.getExtras(), Clip.class, ClipPickerActivity.EXTRA_VIDEO_CLIPS, new Clip[0]);
                final int momentIndex = first.getIntExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_POS, -1);
                // Without a moment index, no moment is updated, but the melribex is still saved
                // and the album is still reselected.
                if (momentIndex >= 0) {
                    final Uri workingUri = first.getData();
                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    final String duration;
                    try {
                        // The clip duration is read from the file at the returned URI, and the
                        // retriever is released in finally even if reading fails.
                        retriever.setDataSource(workingUri.getPath());
                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        try {
                            retriever.release();
                        } catch (IOException ignored) {
                        }
                    }
                    // The moment at the given index gets its new duration, clips, working URI,
                    // audio mix and speed.
                    final CreationMoment moment = second.getMoment(momentIndex);
                    moment.getMediaItem().setDurationMillis(Long.parseLong(duration));
                    moment.getMediaItem().setClips(clips);
                    moment.setWorkingUri(workingUri);
                    moment.setMixAudio(mixAudio);
                    moment.setSpeedRate(speedRate);
                    try {
                        // A failure while loading metadata is only logged, so the moment keeps the
                        // values just set and the flow continues to the save.
                        CreationMoments.loadMediaMetadata(moment);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                // Records one selected video against the media source of the current album.
                final MediaSelectedEvent event = MediaSelectedEvent.getInstance();
                event.addCount(MediaSelectedEvent.Counter.VideosSelected, 1, event.mediaSource);
                creationApi.saveMelribex(second);

                // reselect the album the clip was picked from once the albums are loaded
                Observable.combineLatest(Observable.just(first.getStringExtra(ClipPickerActivity.EXTRA_ALBUM_ID)).filter(Lambdas::isNotNull),
                        albumsRelay.filter(Lambdas::isNotNull), Pair::create).take(1)
                        .compose(RxLifecycle.bindActivity(this.lifecycleSubject)).map(nameAndAlbums -> {
                            // Returns the first album whose name equals the album id from the
                            // picker; null is filtered out, as is the album already shown, so no
                            // needless reload happens.
                            for (final Album album : nameAndAlbums.second) {
                                if (album.getName().equals(nameAndAlbums.first)) {
                                    return album;
                                }
                            }
                            return null;
                        }).filter(Lambdas::isNotNull).filter(album -> album != currentAlbum).subscribe(this::onAlbumSelected);
            }));
        } else if (requestCode == 3 && resultCode == RESULT_CANCELED) {
            // Handles a cancelled pick the same way as above: the result is paired with the first
            // non-null melribex.
            Observable.zip(Observable.just(data), melribexRelay.lift(OperatorAsObservable.instance()).filter(Lambdas::isNotNull), Pair::create).compose(RxLifecycle.bindActivity(this.lifecycleSubject)).first().observeOn(AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.create(pair -> {
                final Intent first = pair.first;
                final CreationMelribex second = pair.second;
                final int momentIndex = first.getIntExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_POS, -1);
                // A cancelled pick removes the moment only when it was newly added. The melribex
                // is saved only when removeMoment reports that something was removed.
                if (!first.getBooleanExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_EDITING, false) && second.removeMoment(momentIndex)) {
                    refreshAfterChange();
                }
            }));
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so the next onCreate can decide between the camera and the storage prompt.
        outState.putBoolean(showingCameraKey, cameraFragmentContainer.getVisibility() == View.VISIBLE);
    }

    @Override protected final void onMelribexSet(@NonNull Optional<CreationMelribex> oldMelribex, @NonNull CreationMelribex newMelribex) {
        super.onMelribexSet(oldMelribex, newMelribex);
        // Next is enabled only with storage permission and at least one moment. The bottom
        // navigation and its divider are shown only while Next is disabled, so the two are never
        // visible together.
        nextButton.setEnabled(PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && currentMelribex.map(CreationMelribex::hasMoments).orElse(false));

        if (nextButton.isEnabled()) {
            bottomNavigation.setVisibility(View.GONE);
            bottomNavigationDivider.setVisibility(View.GONE);
        } else {
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigationDivider.setVisibility(View.VISIBLE);
        }

        // The V2 grid refreshes only rows whose media item is part of the new melribex, while the
        // original grid is redrawn in full.
        if (ABTest.isShowAddMoments3ColumnGrid()) {
            final AddMomentsGridAdapterImplV2 adapter = gridAdapterV2;
            for (int i = 0; i < adapter.getItemCount(); i += 1) {
                if (adapter.items.get(i).mediaItem != null && CreationFlipagrams.hasMoment(newMelribex, adapter.items.get(i).mediaItem)) adapter.notifyItemChanged(i);
            }
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The name checks for the entries named "Facebook" and "GooglePhotos" come before the type
     * checks, so those two entries are handled as toggles that list sub-albums. They leave dismiss
     * false, which keeps the sheet open so the inserted rows can be seen. Every other branch
     * closes the sheet.
     */
    @Override public final void onAlbumSelected(final Album album) {
        currentAlbum = album;
        final AlbumsAdapter adapter = albumsAdapter;
        adapter.selectedAlbum = album;
        adapter.notifyDataSetChanged();

        boolean dismiss = false;

        if (currentAlbum.getName().equals("Facebook")) {
            // With a stored access token the albums load at once; otherwise a read-permission
            // login runs first, and its error message, or a fallback text, appears as a snackbar
            // on the coordinator layout.
            if (FacebookApi.currentAccessToken().isPresent()) {
                loadFacebookAlbums();
            } else {
                facebookApi.loginWithReadPermissions(this).filter(Lambdas::isNotNull).subscribe(result -> loadFacebookAlbums(), error -> {
                    final Toasts toasts = Toasts.forMessage(Optional.ofNullable(error).map(Throwable::getMessage).orElse("An unknown error occurred"));
                    toasts.snackbarAnchor = coordinatorLayout;
                    toasts.duration = 1;
                    toasts.show();
                });
            }
        } else if (album instanceof FacebookAlbum) {
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Facebook;
            // Handles paging. A null graphRequest means a fresh load, so any old moments are
            // cleared before the new page is added. The request for the next page is then stored,
            // and it is null when there are no more pages. For example, the first selection loads
            // page one and stores a request; a scroll-triggered reselection appends page two;
            // after the last page the request is null, so the next selection starts over.
            Observable.<FacebookAlbum, GraphResponse, FacebookAlbum>zip(Observable.just((FacebookAlbum) album), Observable.create((Observable.OnSubscribe<GraphResponse>) new FacebookAlbumOnSubscribe((FacebookAlbum) album)), (FacebookAlbum facebookAlbum, GraphResponse response) -> {
                if (facebookAlbum.graphRequest == null && facebookAlbum.getMoments().size() > 0) {
                    facebookAlbum.clearMoments();
                }
                facebookAlbum.addMoments(FacebookAlbumTranslator.parsePhotoItems(response));
                facebookAlbum.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                return facebookAlbum;
            }).filter(facebookAlbum -> Lambdas.isNotNull(facebookAlbum) && Lambdas.isNotEmpty(facebookAlbum.getMoments())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(facebookAlbum -> {
                loadMoreRelay.call(-1);
                momentsList.setLayoutManager(currentLayoutManager());
                currentGridAdapter().setAlbumMediaSelection(facebookAlbum, facebookAlbum.getMoments(), false);
            });
            // The title changes at once, before the network fetch finishes.
            albumName.setText(album.getTitle());

            dismiss = true;
        } else if (album instanceof FacebookVideosRootAlbum) {
            final FacebookVideosRootAlbum videosRootAlbum = (FacebookVideosRootAlbum) album;

            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Facebook;
            // Fetched videos are added to the root album and the grid shows all of its moments.
            Observable.create(new FacebookVideosOnSubscribe(videosRootAlbum)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                FacebookAlbumTranslator.appendVideos(videosRootAlbum, response);
                loadMoreRelay.call(-1);
                currentGridAdapter().setAlbumMediaSelection(videosRootAlbum, videosRootAlbum.getMoments(), false);
            });
            albumName.setText(album.getTitle());

            dismiss = true;
        } else if (currentAlbum.getName().equals("GooglePhotos")) {
            // The flag makes the token callback load the Google Photos albums once sign-in returns
            // a token. Without Play services only a notice appears, and the flag stays set.
            googlePhotosPending = true;

            if (GoogleLoginHelper.isPlayServicesAvailable) {
                final Intent authenticateGoogleIntent = googleLoginHelper.getSignInIntent();

                Activities.startActivityForResult(this, authenticateGoogleIntent, 2301);
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.fg_string_no_google_play).setCancelable(false).setPositiveButton(R.string.fg_string_ok, null).show();
            }
        } else if (album instanceof GooglePhotosAlbum) {
            // The loading dialog is hidden when media arrives, on error, and on completion, so it
            // cannot stay on screen after the load ends.
            getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));

            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.GooglePhotos;
            final GooglePhotosAlbum googlePhotosAlbum = (GooglePhotosAlbum) album;
            Observable.create(new GooglePhotosAlbumOnSubscribe(googlePhotosAlbum))
                      .filter(Lambdas::isNotNull)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(mediaList -> {
                          loadMoreRelay.call(-1);
                          momentsList.setLayoutManager(currentLayoutManager());
                          currentGridAdapter().setAlbumMedia(album, mediaList);
                          hideLoadingDialog();
                      }, error -> hideLoadingDialog(), () -> hideLoadingDialog());
            albumName.setText(album.getTitle());
            dismiss = true;
        } else {
            // Local albums feed the grid directly with no fetch. Any other album type only closes
            // the sheet.
            if (album instanceof LocalAlbum) {
                MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Album;
                momentsList.setLayoutManager(currentLayoutManager());
                currentGridAdapter().setAlbum(album);
                albumName.setText(album.getTitle());
            }
            dismiss = true;
        }

        if (dismiss) {
            setSheetExpanded(false);
        }
    }

    /**
     * Must match currentGridAdapter; it returns null for the variant that onCreate did not build.
     */
    final RecyclerView.LayoutManager currentLayoutManager() {
        return ABTest.isShowAddMoments3ColumnGrid() ? staggeredLayoutManager : gridLayoutManager;
    }

    private void setSheetExpanded(boolean expanded) {
        if (expanded) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Prefers the all-videos album when any album has videos, else the first album. The list must
     * not be empty.
     */
    private void selectDefaultAlbum(List<Album> albums) {
        if (Albums.hasVideos(albums)) onAlbumSelected(Albums.findAllVideosAlbum(albums));
        else onAlbumSelected(albums.get(0));
    }

    /**
     * Computes the last visible position and asks for more when it is within 5 items of the end.
     * In the staggered grid it takes the largest of the per-span last positions. In the plain
     * grid, first visible plus child count gives one past the last visible item: with 60 items,
     * first visible 51 and 6 children, 57 >= 55, so 60 is pushed once, because repeats are
     * dropped.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            int lastVisibleItem = 0;

            final int totalItemCount = currentLayoutManager().getItemCount();

            if (ABTest.isShowAddMoments3ColumnGrid()) {
                final int[] lastVisibleItems = staggeredLayoutManager.findLastVisibleItemPositions((int[]) null);
                if (lastVisibleItems != null && lastVisibleItems.length > 0) {
                    for (final int item : lastVisibleItems) {
                        lastVisibleItem = Math.max(lastVisibleItem, item);
                    }
                }
            } else {
                lastVisibleItem = gridLayoutManager.findFirstVisibleItemPosition() + gridLayoutManager.getChildCount();
            }

            if (lastVisibleItem >= totalItemCount - 5) loadMoreRelay.call(totalItemCount);
        }
    };

    /**
     * Saves the current melribex if there is one, and shows a short toast on failure.
     */
    final void refreshAfterChange() {
        currentMelribex.ifPresent(current -> {
            if (!CreationApi.getInstance().saveMelribex(current)) {
                final Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                toasts.duration = 0;
                toasts.show();
            }
        });
    }

    final void showCamera() {
        // An existing fragment is shown again and resumed rather than rebuilt, so its relay
        // subscriptions are set up only once.
        if (cameraFragment != null) {
            getSupportFragmentManager().beginTransaction()
                                       .show(cameraFragment)
                                       .commit();
            cameraFragment.resume();
            cameraFragmentContainer.setVisibility(View.VISIBLE);
        } else {
            cameraFragment = CameraFragment.newInstance();
            // The camera gets the melribex as it is now. A later change to the field does not
            // reach it.
            cameraFragment.melribex = melribex;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                this.cameraFragment.setEnterTransition(new Fade());
            }

            // Every capture or camera result is saved at once.
            this.cameraFragment.captureRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> refreshAfterChange());
            this.cameraFragment.resultRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> refreshAfterChange());
            // Closing the camera hides the fragment, unless the activity is already destroyed,
            // brings back the album sheet, and redraws the grid so new captures appear.
            this.cameraFragment.finishRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> {
                if (cameraFragment != null && !isDestroyed()) {
                    getSupportFragmentManager().beginTransaction().hide(cameraFragment).commit();
                }
                albumHolder.setVisibility(View.VISIBLE);
                cameraFragmentContainer.setVisibility(View.GONE);
                if (ABTest.isShowAddMoments3ColumnGrid()) {
                    gridAdapterV2.notifyDataSetChanged();
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
            });

            getSupportFragmentManager().beginTransaction()
                                       .replace(R.id.add_moments_camera_fragment_container, this.cameraFragment)
                                       .commit();
            this.cameraFragmentContainer.setVisibility(View.VISIBLE);
            // The album sheet is made invisible while the camera covers the screen.
            this.albumHolder.setVisibility(View.INVISIBLE);
        }
    }

    final void requestStoragePermission() {
        // When storage is not granted, was asked before, and Android gives no rationale, which is
        // how it reports a request it will no longer show, checkPermissions runs first. The
        // request with code 99 always follows, and the ask is recorded.
        if (!PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutStorage", false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            permissionHelper.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        permissionHelper.checkOrRequest(99, Manifest.permission.READ_EXTERNAL_STORAGE);
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutStorage", true).apply();
    }

    final void requestCameraPermissions() {
        // Marks the camera as wanted, so onResume opens it once both permissions arrive.
        cameraPending = true;

        // Each of the three permissions gets the same check-first step when it was refused before
        // without a rationale. A single request with code 99 then asks for all three, and all
        // three asks are recorded.
        if (!PermissionHelper.isGranted(Manifest.permission.CAMERA) && getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutCamera", false) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            permissionHelper.checkPermissions(Manifest.permission.CAMERA);
        }

        if (!PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO) && getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutMicrophone", false) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            permissionHelper.checkPermissions(Manifest.permission.RECORD_AUDIO);
        }

        if (!PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && getSharedPreferences("Permissions", MODE_PRIVATE).getBoolean("AskedAboutStorage", false) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionHelper.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        permissionHelper.checkOrRequest(99, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutCamera", true).apply();
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutMicrophone", true).apply();
        getSharedPreferences("Permissions", MODE_PRIVATE).edit().putBoolean("AskedAboutStorage", true).apply();
    }

    private boolean cameraPending = false;

    final void loadFacebookAlbums() {
        // Works as a toggle. If Facebook albums are listed, both the photo albums and the videos
        // root are removed. Otherwise both are fetched together and inserted below the "Facebook"
        // entry.
        if (albumsAdapter.containsAlbumType(FacebookAlbum.class)) {
            albumsAdapter.removeAlbumsOfType(FacebookAlbum.class);
            albumsAdapter.removeAlbumsOfType(FacebookVideosRootAlbum.class);
        } else {
            this.getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));

            // The album list and the videos root are fetched together with zip, so nothing is
            // inserted until both are ready; a null album list is filtered out.
            Observable.zip(Observable.create(new FacebookAlbumsOnSubscribe()).map(response -> FacebookAlbumTranslator.parseAlbums(response, FacebookApi.currentAccessToken().get())).filter(Lambdas::isNotNull),
                    Observable.create(new FacebookVideosOnSubscribe(null)).map(FacebookAlbumTranslator::parseVideosRoot),
                    Pair::create).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(albumsAndVideos -> {
                final List facebookAlbums = (List) albumsAndVideos.first;
                final FacebookVideosRootAlbum videosRootAlbum = albumsAndVideos.second;
                hideLoadingDialog();
                // Without a videos root, the albums go straight after "Facebook". With one, the
                // videos root goes after "Facebook" and the albums after the entry named "Facebook
                // Videos".
                if (videosRootAlbum == null) {
                    albumsAdapter.addAlbumsAfter("Facebook", facebookAlbums);
                } else {
                    albumsAdapter.addAlbumsAfter("Facebook", Collections.<Album>singletonList(videosRootAlbum));
                    albumsAdapter.addAlbumsAfter("Facebook Videos", facebookAlbums);
                }
            }, error -> {
                // A failed fetch hides the loading dialog and shows a generic error toast.
                hideLoadingDialog();
                Toasts.forResource(R.string.fg_string_something_went_wrong).show();
            });
        }
    }
}
