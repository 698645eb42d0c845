/*
 * Hosts the online music picker, swapping a list fragment and a search fragment in one container.
 * Both fragments receive the same PublishSubject. An emitted 17 logs the search click events and
 * shows search, and a 51 returns to the list. searchStatus records which fragment is showing, so
 * Back leaves search before leaving the activity. A RESULT_OK result with data from any launched
 * activity is forwarded to this activity's caller, which then finishes, and the play engine is
 * stopped on stop and paused on back.
 */
package com.ss.android.ugc.live.tools.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.ui.ShortVideoSSActivity;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.V3Utils;
import com.ss.android.ugc.live.tools.music.player.MusicPlayEngineFactory;

import io.reactivex.subjects.PublishSubject;

public class CameraMusicActivity extends ShortVideoSSActivity {

    private String enterFrom;
    private String workRoot;
    private MusicListFragment musicListFragment;
    private MusicSearchFragment searchFragment;
    private boolean searchStatus;
    /**
     * Created at construction so the same instance exists before onCreate hands it to each new
     * fragment; a PublishSubject delivers only values emitted after a subscriber attaches.
     */
    private PublishSubject<Integer> searchSubject = PublishSubject.create();

    public boolean isSearchStatus() {
        return searchStatus;
    }

    public void setSearchStatus(boolean searchStatus) {
        this.searchStatus = searchStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_online_music);
        readIntentExtras();
        showMusicListFragment();
        // Subscribes after the first list fragment is committed. Any value emitted before this
        // point would not reach the handler.
        observeSearchEvents();
    }

    private void observeSearchEvents() {
        searchSubject.subscribe(integer -> {
            switch (integer) {
                case 17:
                    EnvUtils.logService().onMobCombinerEvent(CameraMusicActivity.this, "music_search", "click", 0L, 0L);
                    V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, "music_search")
                            .putModule("search_box")
                            .putEnterFrom(enterFrom)
                            .submit("music_search_click", EnvUtils.logService());
                    showSearchFragment();
                    setSearchStatus(true);
                    break;
                case 51:
                    showMusicListFragment();
                    setSearchStatus(false);
            }
        });
    }

    /**
     * Builds a fresh search fragment each time. The current list fragment adds its shared elements
     * to the transaction so the swap can animate between them.
     */
    private void showSearchFragment() {
        searchFragment = MusicSearchFragment.newInstance(enterFrom, searchSubject);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (musicListFragment != null) {
            musicListFragment.addSharedElement(transaction);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.search_result_container, searchFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved. The
        // list swap below uses plain commit.
        transaction.commitAllowingStateLoss();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Either extra is null when absent and is passed on unchanged to the fragments.
            enterFrom = getIntent().getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_ENTER_FROM");
            workRoot = getIntent().getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_WORK_ROOT");
            // The page show event is logged only when an entry source is present.
            if (!TextUtils.isEmpty(enterFrom)) {
                V3Utils.newEvent(V3Utils.TYPE.SHOW, V3Utils.BELONG.VIDEO, "music_search")
                        .putEnterFrom(enterFrom)
                        .put("source", "top_tab")
                        .submit("music_search", EnvUtils.logService());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not checked, so any OK result that carries data is passed up to the
        // caller.
        if (resultCode == RESULT_OK && intent != null) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicPlayEngineFactory.createPlayEngine().stopPlayMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In search mode Back returns to the list, and the activity stays open.
        if (searchStatus) {
            showMusicListFragment();
            setSearchStatus(false);
        } else {
            super.onBackPressed();
        }
        // Runs in both branches, so music pauses whether or not the activity is leaving.
        MusicPlayEngineFactory.createPlayEngine().pausePlayMusic();
    }

    /**
     * Called from onCreate, on a 51 event and on Back from search. Each call replaces the
     * container's content with a new list fragment built from the current enterFrom and workRoot.
     */
    private void showMusicListFragment() {
        musicListFragment = MusicListFragment.newInstance(enterFrom, workRoot, searchSubject);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (searchFragment != null) {
            searchFragment.addSharedElement(transaction);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.search_result_container, musicListFragment);
        transaction.commit();
    }

}
