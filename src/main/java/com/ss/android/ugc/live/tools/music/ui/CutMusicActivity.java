/*
 * Lets the user choose where a music track starts and returns that choice with the track's
 * details. It reads the track's path, metadata, waveform image path and prior start offset from
 * the intent. It then plays the file with a MediaPlayer from cutStartTime and shows the cover,
 * title, author and waveform in a MusicCutLayout. Moving the cut marker calls onUpdateStartTime,
 * which stores the new offset in milliseconds and seeks playback to it. The player is released in
 * onPause and rebuilt in onResume, so it is null while the activity is paused. The finish button
 * logs an event chosen by enterFrom and returns the track extras with RESULT_OK.
 */
package com.ss.android.ugc.live.tools.music.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.ies.uikit.rtl.AutoRTLImageView;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.MusicCutEnterInfo;
import com.ss.android.ugc.live.shortvideo.bridge.depend.OnImageReadyListener;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.ui.ShortVideoSSActivity;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.V3Utils;
import com.ss.android.ugc.live.shortvideo.widget.MusicCutLayout;

import java.util.HashMap;
import java.util.Map;

public class CutMusicActivity extends ShortVideoSSActivity implements View.OnClickListener, MusicCutLayout.OnMusicCutTouchListener {
    private static final String TAG = CutMusicActivity.class.getSimpleName();

    public static final int PER_SECOND_MIL = 1000;

    /**
     * Number of dp subtracted from the screen height when sizing the square cover area.
     */
    public static final int DIP_427 = 427;

    private MediaPlayer player;
    private ImageView coverView;
    private AutoRTLImageView backButton;
    private TextView titleView;
    private TextView authorView;
    private TextView finishButton;
    private MusicCutLayout cutLayout;
    /**
     * Start offset in milliseconds, as passed to MediaPlayer.seekTo. It starts at 0 and is
     * overwritten first by the intent extra and later by each cut-layout update.
     */
    private int cutStartTime = 0;
    private String musicName;
    private String musicAuthor;
    private String musicPicUrl;
    private String musicPath;
    private String musicId;
    private String enterFrom;
    private int videoEnterSource;
    private RelativeLayout coverLayout;
    private Bitmap waveBitmap; // 波形图
    private String audioTrackPath; // 波形图地址
    /**
     * Track length in milliseconds from the player. It stays 0 until a player has been created.
     */
    private int musicDuration;
    private View bottomView;
    private boolean isLocalMusic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEventPage("music_clip");
        ShortVideoContext.getGraph(IComponent.class).getLiveStreamService().disableSlide(this);
        setContentView(R.layout.activity_cutmusic);
        // The order matters. Extras must be read before findViews hands cutStartTime to the cut
        // layout, and views must exist before preparePlayer passes the duration to cutLayout.
        readIntentExtras();
        findViews();
        // onResume calls preparePlayer again right after this, which releases this first player
        // and builds a new one.
        initPlayback();
        bindMusicInfo();
        adjustCoverSize();
    }

    private void adjustCoverSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        // Width is the screen height in pixels minus 427dp converted to pixels, and the height is
        // set equal to it to make a square. For example, a 1920 px screen at density 3 gives 1920
        // - 1281 = 639 px per side.
        layoutParams.width = (int) (UIUtils.getScreenHeight(this) - UIUtils.dip2Px(this, DIP_427));
        layoutParams.height = layoutParams.width;
        coverLayout.setLayoutParams(layoutParams);
    }

    private void initPlayback() {
        preparePlayer();
    }

    private void bindMusicInfo() {
        // A missing or empty cover URL falls back to the bundled default image.
        if(!TextUtils.isEmpty(musicPicUrl)){
            EnvUtils.frescoHelper().loadImage(coverView, musicPicUrl);
        }else{
            coverView.setImageResource(R.drawable.img_music_tailor_default);
        }

        // The title and author keep their layout defaults when the extras are missing or empty.
        if (!TextUtils.isEmpty(musicName)) {
            titleView.setText(musicName);
        }
        if (!TextUtils.isEmpty(musicAuthor)) {
            authorView.setText(musicAuthor);
        }
        // The waveform bitmap loads asynchronously. The cut layout receives it only on success,
        // and a failure is only logged.
        if (!TextUtils.isEmpty(audioTrackPath)) {
            EnvUtils.frescoHelper().getImageBitmap(audioTrackPath, this, new OnImageReadyListener() {
                @Override
                public void onImageLoadSuccess(Bitmap bitmap) {
                    waveBitmap = bitmap;
                    cutLayout.setWavBitmap(waveBitmap);
                }

                @Override
                public void onImageLoadFail(Exception exception) {
                    if (exception != null)
                        Logger.e(TAG, "EXCEPTION: " + (exception != null ? exception.toString() : "null"));
                }
            });
        }
    }


    private void findViews() {
        coverView = (ImageView) findViewById(R.id.music_cover);
        titleView = (TextView) findViewById(R.id.tv_music_name);
        cutLayout = (MusicCutLayout) findViewById(R.id.cut_music_layout);
        authorView = (TextView) findViewById(R.id.tv_music_author);
        finishButton = (TextView) findViewById(R.id.tv_cut_music_finish);
        backButton = (AutoRTLImageView) findViewById(R.id.iv_back);
        coverLayout = (RelativeLayout) findViewById(R.id.ll_cover_layout);
        bottomView = findViewById(R.id.ll_bottom_view);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        cutLayout.setCutTouchListener(this);
        cutLayout.setStartTime(cutStartTime);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            musicName = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_TEXT");
            musicAuthor = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUTHOR");
            musicPicUrl = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PIC");
            musicPath = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PATH");
            musicId = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_ID");
            isLocalMusic = intent.getBooleanExtra("com.ss.android.ugc.live.intent.extra.EXTRA_IS_LOCAL_MUSIC", false);
            audioTrackPath = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUDIO_TRACK");
            cutStartTime = intent.getIntExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_CUT_START_TIME", 0);
            enterFrom = intent.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_ENTER_FROM");
            videoEnterSource = intent.getIntExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_ENTER_SOURCE", 0);
            // Normalizing to the empty string lets onClick call enterFrom.equals without a null
            // check.
            if (enterFrom == null)
                enterFrom = "";
        }
    }

    /**
     * Releases any existing player first, so repeated calls from onCreate and onResume never hold
     * two players at once.
     */
    private void preparePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.stop();
            player.release();
            player = null;
        }

        // With no path, no player is made. startPlayback and the seek code check for null, so they
        // do nothing.
        if (musicPath != null) {
            // MediaPlayer.create returns an already prepared player, or null if the source cannot
            // be opened.
            player = MediaPlayer.create(this, Uri.parse(musicPath));
            if (player == null) {
                Logger.e(TAG, "打不开文件: " + musicPath);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The duration is handed to the cut layout, which needs it to place the start
                // marker along the track.
                musicDuration = player.getDuration();
                cutLayout.setMusicDuration(musicDuration);
                Logger.e(TAG, "MUSIC LENTH: " + musicDuration);
                startPlayback(cutStartTime);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Logger.e(TAG, "音乐播放完了");
                        // Whole seconds are compared by integer division. For example, start 29500
                        // and duration 29800 both give 29, so there is no restart. Start 12000
                        // gives 12 against 29, so playback restarts from 12 s.
                        if (cutStartTime / 1000 != musicDuration / 1000){
                            startPlayback(cutStartTime);//播完以后重新设置开始的位置
                        }
                    }
                });
            }
        }
    }

    /**
     * The parameter shadows the field. Playback is started before seeking to the offset.
     */
    private void startPlayback(int cutStartTime) {
        if (musicPath != null && player != null) {
            player.start();
            player.seekTo(cutStartTime);
        }
    }

    /**
     * Like the cleanup in preparePlayer, this nulls the player so later calls see no player and
     * skip playback.
     */
    private void stopPlayback() {
        Logger.e(TAG, "STOP MUSIC");
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_cut_music_finish) {

            // Source values 1 and 2 both map to "plus", and 9, 10 and 12 each map to their own
            // label. Any other value leaves no source, and the confirm event is then skipped.
            if (enterFrom.equals("video_take")){ // 从拍摄页传过来的数据
                Map<String, String> map = new HashMap<>();
                map.put("edit_page", "video_take");

                switch (videoEnterSource) {
                    case 1:
                    case 2:
                        map.put("source", "plus");
                        break;
                    case 9:
                        map.put("source", "music_track");
                        break;
                    case 10:
                        map.put("source", "music_video");
                        break;
                    case 12:
                        map.put("source", "video_detail");
                        break;
                }
                if (map.containsKey("source")) {
                    ShortVideoContext.getGraph(IComponent.class).getLogService().onMobCombinerEventV3("change_music_cut_confirm", map);
                }

                // The full track length, widened to long, goes back as the duration extra. The
                // chosen start travels separately as EXTRA_MUSIC_CUT_START_TIME.
                long musicCutDuration = musicDuration;

                Intent intent = new Intent();

                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_ID", musicId);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PATH", musicPath);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_TEXT", musicName);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PIC", musicPicUrl);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUTHOR", musicAuthor);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_CUT_START_TIME", cutStartTime);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_IS_LOCAL_MUSIC", isLocalMusic);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_DURATION", musicCutDuration);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUDIO_TRACK", audioTrackPath);

                this.setResult(RESULT_OK, intent);
            } else { // 从拍摄的二级页传过来的数据
                // The module and search keywords come from the MusicCutEnterInfo singleton, and
                // the enter-from value here is always "video_take".
                V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO_TAKE, "music_search")
                        .putModule(MusicCutEnterInfo.getInstance().getModule()) //模块
                        .putEnterFrom("video_take") //位置
                        .put("song_id", musicId)
                        .put("keywords", MusicCutEnterInfo.getInstance().getKeyWords()) // 搜索词
                        .submit("music_library_cut_music_confirm");

                Intent intent = new Intent();

                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_ID", musicId);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PATH", musicPath);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_TEXT", musicName);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PIC", musicPicUrl);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUTHOR", musicAuthor);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_CUT_START_TIME", cutStartTime);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_IS_LOCAL_MUSIC", isLocalMusic);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_DURATION", musicDuration);
                intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUDIO_TRACK", audioTrackPath);

                this.setResult(RESULT_OK, intent);
            }

            // Runs after either branch, so the result set above is delivered to the caller.
            this.finish();
        }
    }

    /**
     * Seeks the current player to pos. startPlayback then starts playback and seeks to the
     * cutStartTime field, which equals pos when called from onUpdateStartTime.
     */
    private void seekToCutStart(int pos) {
        if (pos / 1000 != musicDuration / 1000){  // no seek within the track's last second
            if (player != null) {
                player.seekTo(pos);
            }
            startPlayback(cutStartTime);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player whenever the activity leaves the foreground. onResume rebuilds it
        // and resumes from the stored cutStartTime, so the chosen start survives a pause.
        stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preparePlayer();
    }

    /**
     * Called by MusicCutLayout through the listener registered in findViews. Storing the offset
     * first means later completion restarts and the returned result both use it.
     */
    @Override
    public void onUpdateStartTime(int position) {
        cutStartTime = position;
        seekToCutStart(cutStartTime);
    }

}
