/*
 * Lists the music that MyMusicLoader delivers in a searchable list. Tapping an item previews the
 * track, and the Use Song button publishes the choice. Loaded items are kept in loadedMusic and
 * copied into filteredMusic by text filter; the adapter shows filteredMusic directly. Play
 * requests pass through selectionRelay, whose chain, set up in onCreate, prepares each track off
 * the main thread and then plays it through the shared audio controller on the main thread. If
 * preparation fails, a toast is shown and that item is skipped. The controller is stopped on
 * pause.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.metrics.events.creation.PreviewScreenCompleteEvent;
import com.dalviza.melribex.util.Toasts;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyMusicFragment extends SelectMusicFragmentBase {
    @Bind(R.id.media_list)
    RecyclerView mediaList;
    @Bind(R.id.my_music_search_filter)
    SearchView searchView;

    private MyMusicAdapter adapter;
    private List<AudioInfo> loadedMusic;
    /**
     * Carries play requests from the item listener into the preparation chain subscribed in
     * onCreate.
     */
    private final PublishRelay<AudioInfo> selectionRelay = PublishRelay.create();

    private final SelectMusicAudioController audioController = SelectMusicAudioController.getInstance();
    /**
     * The adapter reads this list directly, so filterMusic changes it in place instead of
     * replacing it.
     */
    private final List<AudioInfo> filteredMusic = new ArrayList<>();

    private MyMusicAdapter.MyMusicItemClickListener itemClickListener = new MyMusicAdapter.MyMusicItemClickListener() {
        @Override
        public void onPlaybackRequested(AudioInfo item, boolean play) {
            if (play) {
                selectionRelay.call(item);
            } else {
                // A stop request bypasses the relay and stops the shared controller directly.
                audioController.stop();
            }
        }

        @Override
        public void onSongUse(AudioInfo audioInfo) {
            audioInfo.source = "My Music";
            PreviewScreenCompleteEvent.getInstance().setMusicSource(PreviewScreenCompleteEvent.MusicSources.MyMusic);
            publishAudio(audioInfo);
        }
    };

    private MyMusicLoader.OnMusicLoadedListener musicLoadedListener = this::onMusicLoaded;

    final void previewTrack(AudioInfo audioInfo) {
        audioController.play(audioInfo);
    }

    @Override
    public void onPause() {
        audioController.stop();
        super.onPause();
    }

    /**
     * Each load result replaces loadedMusic and is first shown unfiltered, since every display
     * text contains the empty string.
     */
    private void onMusicLoaded(List<AudioInfo> items) {
        loadedMusic = items;
        filterMusic("");
    }

    private void filterMusic(String filter) {
        // With nothing loaded, or an empty result, the method returns before clearing, so
        // filteredMusic keeps its previous content.
        if (loadedMusic == null || loadedMusic.isEmpty())
            return;

        filteredMusic.clear();
        for (AudioInfo info : loadedMusic) {
            // Case-insensitive substring match on the display text; for example, the filter "beat"
            // keeps an item whose display text is "The Beatles - Help".
            if (info.getDisplayText().toLowerCase().contains(filter.toLowerCase())) {
                filteredMusic.add(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chain ends with the fragment's DESTROY event. Preparation is observed on the io
        // scheduler, and the last observeOn delivers prepared items to previewTrack on the main
        // thread.
        selectionRelay.asObservable()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(Schedulers.io())
                .flatMap(MyMusicFragment::prepareAudio)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::previewTrack);
    }

    /**
     * Wraps one preparation so that a failure becomes an empty observable after a toast, which
     * keeps the outer relay chain alive for later taps; the observeOn puts that toast on the main
     * thread.
     */
    private static Observable<AudioInfo> prepareAudio(final AudioInfo audioInfo) {
        return Observable.fromCallable((Callable<AudioInfo>) () -> prepareTrack(audioInfo))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(MyMusicFragment::onMusicNotFound);
    }

    /**
     * The prepared AudioInfo returned by PrepareAudioTask, not the input item, is what
     * previewTrack plays.
     */
    private static AudioInfo prepareTrack(AudioInfo audioInfo) throws Exception {
        return PrepareAudioTask.prepare(audioInfo, audioInfo.originalUri);
    }

    private static Observable onMusicNotFound(Throwable e) {
        Toasts.forResource(R.string.fg_string_music_not_found).show();
        return Observable.empty();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_my_music, container, false);
        ButterKnife.bind(this, layout);

        mediaList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter outlives view recreation, so a rebuilt view reuses it and its single
        // controller subscription instead of subscribing again.
        if (adapter == null)
            adapter = new MyMusicAdapter(this, filteredMusic, itemClickListener);
        mediaList.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change refilters the list; returning false leaves default handling to
                // the SearchView.
                filterMusic(newText);
                return false;
            }
        });

        // Remove underline
        int searchID = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View plate = searchView.findViewById(searchID);
        // The plate is found by a framework-internal id that may not resolve, hence the null
        // check; colour 0 is fully transparent.
        if(plate != null)
            plate.setBackgroundColor(0);

        // The loader object is not stored; its results come back through musicLoadedListener to
        // onMusicLoaded.
        new MyMusicLoader(getLoaderManager(), musicLoadedListener);

        return layout;
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static Fragment newInstance() {
        return new MyMusicFragment();
    }
}
