/*
 * Drives a music-finding screen through relays that views subscribe to: search results, the
 * selected and previous rows, and a locally loaded music-for-you section. The constructor requires
 * a BaseActivity context, seeds both row relays with the EMPTY row, and starts a loader whose
 * results fill the music-for-you section. selectRow records the previous and new selection and
 * starts or stops preview playback through the player controller. search cancels any running
 * request and publishes either popular searches or track results. preprocessSections hands
 * sections to SearchSectionFunc, which reads this presenter's musicApi.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.support.v4.util.Pair;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicSectionV2;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.creation.loaders.MyMusicLoader;
import com.dalviza.melribex.metrics.MusicSearchTrackingMetricsHelper;
import com.dalviza.melribex.music.FindMusicAdapterV2New.FindMusicAdapterRow;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.internal.operators.OperatorAsObservable;

public class FindMusicPresenter {
    /**
     * A PublishRelay delivers each result only to current subscribers and replays nothing to later
     * ones.
     */
    final PublishRelay<MusicSectionV2> searchResultsRelay = PublishRelay.create();

    /**
     * A BehaviorRelay replays its latest value, which selectRow relies on through withLatestFrom.
     */
    final BehaviorRelay<FindMusicAdapterV2New.FindMusicAdapterRow> selectedRowRelay = BehaviorRelay.create();
    final BehaviorRelay<FindMusicAdapterV2New.FindMusicAdapterRow> previousRowRelay = BehaviorRelay.create();
    final BehaviorRelay<MusicSectionV2> musicForYouRelay = BehaviorRelay.create();
    final BehaviorRelay<FindMusicAdapterV2New.FindMusicAdapterRow> pendingRowRelay = BehaviorRelay.create();

    final MusicApi musicApi;
    final FindMusicPlayerControllerV2 playerController;
    final MusicSearchTrackingMetricsHelper metricsHelper;
    final Context context;
    /**
     * Kept so that each new search can cancel the previous request.
     */
    private Subscription searchSubscription;

    public FindMusicPresenter(Context context, MusicSearchTrackingMetricsHelper metricsHelper) {
        // The cast further down needs a BaseActivity to reach getSupportLoaderManager.
        if (!BaseActivity.class.isInstance(context))
            throw new IllegalArgumentException("Parent context must derive from BaseActivity");

        this.context = context;

        musicApi = new MusicApi(MelribexApplication.getAppContext());
        // Seeding is required: withLatestFrom drops a row if selectedRowRelay has never emitted,
        // so without it the first selectRow would do nothing.
        selectedRowRelay.call(FindMusicAdapterRow.EMPTY);
        previousRowRelay.call(FindMusicAdapterRow.EMPTY);
        playerController = new FindMusicPlayerControllerV2(this.context);
        new MyMusicLoader(((BaseActivity)context).getSupportLoaderManager(), (result) -> {
            // Runs for each loader result and emits a fresh section; the behavior relay keeps the
            // latest one for views that subscribe later.
            MusicSectionV2 resultSection = new MusicSectionV2("YOUR_MUSIC", this.context.getResources().getString(R.string.fg_feature_music_for_you));
            resultSection.showItems = true;
            for (AudioInfo info : result) {
                MusicTrack track = new MusicTrack();
                track.setArtistName(info.artistName);
                track.setTrackName(info.title);
                track.setTrackPreviewUrl(info.originalUri);
                track.setTrackLength(info.duration);
                MusicItem musicItem = new MusicItem(track);
                resultSection.addItem(musicItem);
            }
            musicForYouRelay.call(resultSection);
        });
        this.metricsHelper = metricsHelper;
    }

    public final void selectRow(FindMusicAdapterRow row) {
        // Observable.just emits the row at once, null rows are filtered out, and the row is paired
        // with the currently selected one.
        Observable.just(row)
                .filter(rowVal -> Lambdas.isNotNull(rowVal))
                .withLatestFrom(selectedRowRelay.lift(OperatorAsObservable.instance()),
                        (rowVal, currentRow) -> Pair.create(rowVal, currentRow))
                .subscribe(OnlyNextObserver.create(rowPair -> {
                    FindMusicAdapterRow rowVal = rowPair.first;
                    FindMusicAdapterRow currentRow = rowPair.second;

                    // The previous row is set before the selected row, so a subscriber reacting to
                    // the new selection can already read the prior one.
                    previousRowRelay.call(currentRow);
                    selectedRowRelay.call(rowVal);

                    // A row carrying EMPTY_ITEM means deselection: playback stops and no preview
                    // metric is recorded.
                    if (MusicItem.EMPTY_ITEM.equals(rowVal.item)) {
                        playerController.stopPlayback();
                    } else {
                        playerController.play(rowVal);
                        metricsHelper.addPreview(rowVal.item.track.getId(), rowVal.position);
                    }
                }));
    }

    /**
     * Loads the tracks of the first section that has an id into it, then emits the same list.
     */
    public final Observable<List<MusicSectionV2>> preprocessSections(List<MusicSectionV2> sections) {
        return SearchSectionFunc.create(this).call(sections);
    }

    public final void clearSelectedRow() {
        selectedRowRelay.call(FindMusicAdapterRow.EMPTY);
    }

    public final void search(String query, String category) {
        // Cancelling first keeps results of an older query from reaching the relay after a newer
        // one.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
        // An empty query shows popular search terms instead of track results.
        if (Strings.isEmpty(query)) {
            searchSubscription = musicApi.loadTopSearches()
                    .map((List<String> results) -> {
                        MusicSectionV2 resultSection = new MusicSectionV2("Popular Searches", "Popular Searches");
                        resultSection.hasHeader = true;
                        resultSection.showItems = true;

                        for (String item : results) {
                            MusicItem popSearchItem = new MusicItem("Popular Searches", item, null);
                            popSearchItem.type = MusicItem.ItemType.POPULAR_SEARCH_TERM;
                            resultSection.addItem(popSearchItem);
                        }

                        return resultSection;
                    }).subscribe(searchResultsRelay, error -> {});
        } else {
            // Because Observable.just emits once, zipWith pairs only the first track list from
            // searchTracks with the category.
            searchSubscription = musicApi.searchTracks(query).zipWith(Observable.just(category), ListMusicItemPairFunc.instance())
                    .map((resultsAndCategory) -> {
                        List<MusicTrack> results = resultsAndCategory.first;
                        String resultCategory = resultsAndCategory.second;

                        MusicSectionV2 resultSection = new MusicSectionV2(resultCategory, resultCategory);
                        resultSection.hasHeader = true;
                        resultSection.showItems = true;

                        // Null or empty results still yield a headed section with no items.
                        if (results != null && results.size() != 0) {
                            for (MusicTrack item : results) {
                                resultSection.addItem(new MusicItem(item));
                            }
                        }

                        return resultSection;
                    }).subscribe(searchResultsRelay, error -> {});
        }
    }

    public final void pausePlayback() {
        FindMusicPlayerControllerV2 controller = this.playerController;
        // Works on the controller's fields directly: it announces PAUSE for the current row,
        // pauses the media player and stops progress updates.
        controller.stateRelay.call(Pair.create(controller.currentRow, FindMusicPlayerControllerV2.PlayerState.PAUSE));
        controller.mediaPlayer.pause();
        if (controller.progressSubscription != null && !controller.progressSubscription.isUnsubscribed()) {
            controller.progressSubscription.unsubscribe();
        }
    }
}
