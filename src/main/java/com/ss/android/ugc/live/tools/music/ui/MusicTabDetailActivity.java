/*
 * Shows the songs of one music collection. It reads the collection's kind, id and entry source
 * from the intent, sets the kind as the screen title, and places a MusicTabListFragment built from
 * those values. A result with data for request code 1100 is forwarded as RESULT_OK to the caller,
 * which then finishes. Stopping the activity stops the play engine, and Back pauses it and
 * finishes.
 */
package com.ss.android.ugc.live.tools.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.ui.ShortVideoSSActivity;
import com.ss.android.ugc.live.tools.music.player.MusicPlayEngineFactory;

public class MusicTabDetailActivity extends ShortVideoSSActivity {

    public static final int REQUEST_MUSIC_LIST = 1001;

    private ImageView backButton;
    private TextView titleView;
    private String musicKind;
    private String musicId;
    private String enterFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEventPage("music_tab");
        setContentView(R.layout.activity_music_list);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Must run after titleView is found, because readIntentExtras sets the title text.
        readIntentExtras();
        showMusicTabFragment();
    }

    private void showMusicTabFragment() {
        MusicTabListFragment fragment = MusicTabListFragment.newInstance(musicKind, musicId, enterFrom);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.list_container, fragment);
        transaction.commit();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            musicKind = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_KIND");
            musicId = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_ID");
            enterFrom = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_ENTER_FROM");
        }
        titleView.setText(musicKind);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1100 is handled. The result code is not checked, and any non-null data
        // is passed up as RESULT_OK.
        if (requestCode == 1100 && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicPlayEngineFactory.createPlayEngine().stopPlayMusic();
    }

    @Override
    public void onBackPressed() {
        // Pauses the engine and finishes directly, without calling super.onBackPressed.
        MusicPlayEngineFactory.createPlayEngine().pausePlayMusic();
        finish();
    }
}
