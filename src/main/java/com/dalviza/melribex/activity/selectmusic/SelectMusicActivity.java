package com.dalviza.melribex.activity.selectmusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.musiccamera.MusicCameraActivity;
import com.dalviza.melribex.activity.musiccamera.MusicVideoManager;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.MusicCamMusicSelectedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Hosts the find-music and my-music tabs. Fragments push a chosen track into audioSubject, and the
 * flow type from the intent decides what happens to it.
 */
public class SelectMusicActivity
        extends RxBaseActivity {
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    private CreationFlowType creationFlowType = CreationFlowType.NONE;
    private CreationApi creationApi;
    private CreationMelribex creationMelribex;
    /**
     * Fragments publish into this through SelectMusicFragmentBase.publishAudio.
     */
    private final PublishSubject<AudioInfo> audioSubject = PublishSubject.create();
    /**
     * Intent extra key holding a CreationFlowType ordinal. Reordering the enum changes which flow
     * a stored number selects.
     */
    private static final String CREATION_FLOW_TYPE = SelectMusicActivity.class.getSimpleName() + ".CreationFlowType";

    private void setCreationMelribex(CreationMelribex creationMelribex) {
        this.creationMelribex = creationMelribex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        configureActionBar(false, true);
        creationApi = CreationApi.getInstance();
        // Keeps the latest non-null melribex from CreationApi until the activity is destroyed.
        // The MELRIBEX branch of dispatchSelectedAudio writes the audio into it.
        creationApi.currentMelribexRelay.asObservable().compose(bindUntilEvent(ActivityEvent.DESTROY)).filter(
                new Func1() {
                    @Override
                    public Object call(Object melribex) {
                        return Lambdas.isNotNull((CreationMelribex) melribex);
                    }
                }
        ).subscribe(
                new Action1() {
                    @Override
                    public void call(Object melribex) {
                        setCreationMelribex((CreationMelribex) melribex);
                    }
                }
        );
        // A missing extra gives -1 and leaves the type as NONE. An ordinal of 3 or more throws
        // ArrayIndexOutOfBoundsException.
        int ordinal = getIntent().getIntExtra(CREATION_FLOW_TYPE, -1);
        if (ordinal > -1) {
            creationFlowType = CreationFlowType.values()[ordinal];
        }
        // show the download message on the main thread, prepare the audio in the background,
        // then hand the prepared audio on back on the main thread
        audioSubject.asObservable().compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
            @Override
            public void call(Object audioInfo) {

                onMusicSelected((AudioInfo) audioInfo);
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1() {
            @Override
            public Object call(final Object audioInfo) {
                // A track that fails to prepare takes the message down and is dropped on its own,
                // so the selections after it still go through.
                return Observable.fromCallable(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return SelectMusicActivity.prepareAudio((AudioInfo) audioInfo);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(new Func1() {
                    @Override
                    public Object call(Object error) {
                        hideLoadingDialog();
                        reportError((Throwable) error);
                        return Observable.empty();
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object audioInfo) {
                SelectMusicActivity.this.dispatchSelectedAudio((AudioInfo) audioInfo);
            }
        }, new Action1() {
            @Override
            public void call(Object error) {
                reportError((Throwable) error);
            }
        });
        // Views are bound only here. viewPager and tabLayout are null before this line.
        ButterKnife.bind(this);
        viewPager.setAdapter(new SelectMusicPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(this.viewPager);
    }

    private void onMusicSelected(AudioInfo audioInfo) {
        showDownloadMessage();
    }

    /**
     * The chain above runs this off the main thread. It prepares the audio from the track's own
     * originalUri, and throws when no file could be had for it, as when the download fails.
     */
    private static AudioInfo prepareAudio(AudioInfo audioInfo) throws IOException {
        AudioInfo prepared = PrepareAudioTask.prepare(audioInfo, audioInfo.originalUri);
        if (prepared == null) {
            throw new IOException("No audio file for " + audioInfo.originalUri);
        }
        return prepared;
    }

    public PublishSubject<AudioInfo> getAudioSubject() {
        return audioSubject;
    }

    private void reportError(Throwable error) {
        MetricsClient.logException(error);
    }

    /**
     * With NONE the prepared track is dropped. MELRIBEX writes it into the current melribex and
     * closes with RESULT_OK. MUSIC_CAMERA logs the choice and opens the camera with request code
     * 0.
     */
    private void dispatchSelectedAudio(AudioInfo audioInfo) {
        switch (creationFlowType) {
            case NONE:
                break;
            case MELRIBEX:
                audioInfo.offset = 0L;
                creationMelribex.setAudioInfo(audioInfo);
                creationApi.saveMelribex(this.creationMelribex);
                setResult(RESULT_OK);
                finish();
                break;
            case MUSIC_CAMERA:
                new MusicCamMusicSelectedEvent().setPreselected(false).setSource(audioInfo.source).send();
                MusicVideoManager.getInstance().setAudioInfo(audioInfo);
                MusicCameraActivity.start(this, 0);
                break;
        }

    }

    private void showDownloadMessage() {
        getLoadingDialog().setMessage2(getString(R.string.fg_string_download_music_message));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one MusicCameraActivity is started with. RESULT_OK from that
        // screen closes this one too.
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every close of this screen, including the one in
        // onActivityResult, slides out downward.
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }

    /**
     * Opens music selection for the given creation flow (e.g. the music camera).
     */
    public static void start(android.content.Context context, CreationFlowType creationFlowType) {
        final Intent intent = new Intent(context, SelectMusicActivity.class)
                .putExtra(CREATION_FLOW_TYPE, creationFlowType.ordinal());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static enum CreationFlowType {
        NONE, MUSIC_CAMERA, MELRIBEX;
    }
}
