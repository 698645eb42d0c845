/*
 * A FrameLayout that lets the user pick moments from one album into the current melribex. The
 * constructor inflates and binds the layout and subscribes to a load-more relay. setAlbum waits
 * for the first melribex from CreationApi, then builds a three-column grid and adapter and calls
 * loadAlbum, which fills the adapter from a Facebook, Google Photos or local album. Scrolling near
 * the end pushes the item count into the relay, which pages further Facebook results. Each
 * selection change runs updateMomentCount, which shows or hides the next button, updates the count
 * text and saves the melribex.
 */
package com.dalviza.melribex.creation.camera;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImpl;
import com.dalviza.melribex.creation.loaders.FacebookAlbumOnSubscribe;
import com.dalviza.melribex.creation.loaders.FacebookAlbumTranslator;
import com.dalviza.melribex.creation.loaders.GooglePhotosAlbumOnSubscribe;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosAlbum;
import com.dalviza.melribex.creation.model.album.LocalAlbum;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.widget.ViewUtil;
import com.facebook.GraphResponse;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

public class AddMomentsView extends FrameLayout {

    @Bind(R.id.list)
    RecyclerView momentsGrid;

    @Bind(R.id.number_selected)
    TextView numberSelected;

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.toolbar_subtitle_arrow)
    ImageView toolbarDownArrow;

    @Bind(R.id.toolbar_next)
    View toolbarNext;

    /**
     * Left null in edit mode; the Google Photos branch of loadAlbum uses it for the loading
     * dialog.
     */
    CameraAddMomentsActivity activity;
    GridLayoutManager layoutManager;
    /**
     * Null until the first melribex arrives in setAlbum; loadAlbum, refresh and the load-more
     * subscriber use it without a null check.
     */
    AddMomentsGridAdapterImpl adapter;
    CreationMelribex melribex;
    /**
     * The adapter calls this on each toggle, so every toggle recomputes the count and saves the
     * melribex.
     */
    AddMomentsGridAdapterImpl.ItemToggledListener itemToggledListener = this::updateMomentCount;
    /**
     * Receives item counts from the scroll listener and -1 after each album load.
     */
    final PublishRelay<Integer> loadMoreRelay = PublishRelay.create();
    private Action0 onChangeAlbumCallback;
    private Action0 onNextCallback;

    public AddMomentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the context is not the activity, so the cast is skipped; at run
        // time the context must be a CameraAddMomentsActivity or this cast throws
        // ClassCastException.
        if (!isInEditMode()) {
            this.activity = (CameraAddMomentsActivity) context;
        }
        // Inflated without a parent and then added, so the layout's root becomes this
        // FrameLayout's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_creation_add_moments, null);
        addView(view);
        ButterKnife.bind(this, view);
        Graphics.tintImageView(toolbarDownArrow, getResources().getColor(android.R.color.darker_gray));

        // Only Facebook albums page. Any count of zero or more that passes the distinct filter
        // loads the next page, but only while the album holds a paging request. Repeated equal
        // values are dropped, so scroll events reporting 40, 40, 40 ask for one page.
        loadMoreRelay
                .lift(OperatorDistinctUntilChanged.instance())
                .filter(count -> count >= 0)
                .subscribe(OnlyNextObserver.of(ignored -> {
                    if (adapter.getAlbum() instanceof FacebookAlbum) {
                        FacebookAlbum fba = (FacebookAlbum) adapter.getAlbum();
                        // graphRequest holds the next-page request from the last response and is
                        // null once no further page exists, which stops paging.
                        if (fba.graphRequest != null) {
                            loadAlbum(fba);
                        }
                    }
                }));
    }

    // Setup and configure the grid with the album, and prepare the given callbacks.
    public final void setAlbum(Album album, Action0 onChangeAlbumCallback, Action0 onNextCallback) {
        // The grid, adapter and scroll listener are built only when a melribex is delivered. The
        // album is loaded after that, because loadAlbum needs the adapter.
        CreationApi.getInstance().currentMelribexRelay
                .lift(OperatorAsObservable.instance())
                .first()
                .subscribe(melribex -> {
                    this.melribex = melribex;
                    // Three columns per row.
                    layoutManager = new GridLayoutManager(getContext(), 3);
                    layoutManager.findLastCompletelyVisibleItemPosition();

                    momentsGrid.setLayoutManager(layoutManager);
                    // The adapter gets the layout manager and the toggle listener, so toggles
                    // inside the grid report back through updateMomentCount.
                    adapter = new AddMomentsGridAdapterImpl((AbstractCreationActivity) getContext(), this.melribex, layoutManager, itemToggledListener);
                    adapter.setMelribexSelected(melribex, false);
                    momentsGrid.setAdapter(adapter);
                    // The scroll listener reads layoutManager, so it is attached only after that
                    // has been created.
                    momentsGrid.addOnScrollListener(scrollListener);

                    loadAlbum(album);
                    // Runs after melribex is set, since updateMomentCount does nothing while it
                    // is null.
                    updateMomentCount();
                });

        // The callbacks are stored at once, even if the melribex has not arrived yet.
        this.onChangeAlbumCallback = onChangeAlbumCallback;
        this.onNextCallback = onNextCallback;
    }

    /**
     * Shows the grid again for melribex, as it is now: the adapter takes it and redraws, and the
     * count and next button follow it.
     */
    final void refresh(CreationMelribex melribex) {
        this.melribex = melribex;
        adapter.setMelribexSelected(melribex, true);
        updateMomentCount();
    }

    // When we scroll to within 5 items of the end, notify the scroll relay
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Example: with 60 items and item 55 last visible, 55 >= 60 - 5 holds and 60 is sent;
            // with item 54 last visible nothing is sent.
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            if (lastVisibleItem >= totalItemCount - 5) {
                loadMoreRelay.call(totalItemCount);
            }
        }
    };

    // Load items for the given album and display it
    final void loadAlbum(Album album) {
        // Each branch records the media source for metrics before loading.
        if (album instanceof FacebookAlbum) {
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Facebook;

            Observable<FacebookAlbum> albumObservable = Observable.just((FacebookAlbum) album);
            // zip pairs the single album with the one response, so the combiner runs on the io
            // scheduler with both in hand.
            Observable<GraphResponse> responseObservable = Observable.create(new FacebookAlbumOnSubscribe((FacebookAlbum) album));

            Observable.zip(albumObservable, responseObservable, (pageAlbum, response) -> {
                // Existing moments are kept, and new photos appended, only while the album holds a
                // paging request; otherwise they are cleared first, so the parsed photos replace
                // them.
                if (pageAlbum.graphRequest == null && pageAlbum.getMoments().size() > 0) {
                    pageAlbum.clearMoments();
                }
                pageAlbum.addMoments(FacebookAlbumTranslator.parsePhotoItems(response));
                // getRequestForPagedResults gives null when the response has no next page, which
                // ends paging in the relay subscriber.
                pageAlbum.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                return pageAlbum;
            })
                    .filter(pageAlbum -> Lambdas.isNotNull(pageAlbum) && Lambdas.isNotNull(pageAlbum.getMoments()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pageAlbum -> {
                        // Resets the distinct filter: after a load triggered at 40 items, -1 is
                        // remembered, so a later scroll that again reports 40 passes the filter
                        // and asks for another page.
                        loadMoreRelay.call(-1);
                        adapter.setAlbumMediaSelection(pageAlbum, pageAlbum.getMoments(), false);
                        toolbarTitle.setText(pageAlbum.getName());
                    });
        } else if (album instanceof GooglePhotosAlbum) {
            // The loading dialog is hidden on success, on error and on completion, so it closes
            // even when a null response is filtered out.
            activity.getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_connecting));
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.GooglePhotos;

            Observable.create(new GooglePhotosAlbumOnSubscribe((GooglePhotosAlbum) album))
                    .filter(response -> Lambdas.isNotNull(response))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        loadMoreRelay.call(-1);
                        adapter.setAlbumMediaSelection(album, response, true);
                        toolbarTitle.setText(album.getName());
                        activity.hideLoadingDialog();
                    }, error -> activity.hideLoadingDialog(), () -> activity.hideLoadingDialog());
        } else if (album instanceof LocalAlbum) {
            MediaSelectedEvent.getInstance().mediaSource = MediaSelectedEvent.MediaSource.Album;
            // Local albums load synchronously from the album's own moments, copied into a new list
            // before handing them to the adapter.
            adapter.setAlbumMedia(album, new ArrayList<>(((LocalAlbum) album).getMoments()));
            toolbarTitle.setText(album.getName());
        }

    }

    // UI EVENT LISTENERS

    @OnClick({R.id.toolbar_title, R.id.toolbar_subtitle, R.id.camera_show_albums})
    protected void onChangeAlbumClicked() {
        // The callback is null until setAlbum has run, so this needs setAlbum first.
        onChangeAlbumCallback.call();
    }

    @OnClick(R.id.toolbar_next)
    protected void next() {
        onNextCallback.call();
    }

    // Update button views with the current number of selected 'Moments'.
    // It also saves this change.
    final void updateMomentCount() {
        // Does nothing until a melribex has arrived. Every call also saves it.
        if (melribex != null) {
            final int momentCount = melribex.getMomentCount();
            // The next button shows only when at least one moment is selected.
            ViewUtil.setVisible(toolbarNext, momentCount > 0);

            // numberSelected is null after unbind, so the text is set only while views are bound.
            if (numberSelected != null) {
                numberSelected.setText(getContext().getString(R.string.fg_string_number_selected_caps, momentCount));
            }

            // A successful save redraws the whole grid; a failed save leaves the grid as is and
            // shows a short error toast.
            boolean didSave = CreationApi.getInstance().saveMelribex(melribex);
            if (didSave) {
                adapter.notifyDataSetChanged();
            } else {
                Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                toasts.duration = Toast.LENGTH_SHORT;
                toasts.show();
            }
        }
    }
}
