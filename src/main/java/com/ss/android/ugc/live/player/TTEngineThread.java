/*
 * Plays one media item at a time on a TTVideoEngine and forwards engine callbacks to BasePlayer's
 * dispatch methods. prepare(media) drops any existing engine and asks the preload service for all
 * play items of the media. It keeps them in playItems, whose head is the item being tried, and
 * doPlayerPrepare creates the engine, applies options and starts playback from that head. When the
 * engine reports an error, the head is removed and the next item is tried; an H.265 failure also
 * records the media id in a static set, so later prepares leave that media's H.265 items out. The
 * state field follows both the public calls and the engine callbacks.
 */
package com.ss.android.ugc.live.player;

import android.view.Surface;

import com.bytedance.common.utility.Logger;
import com.bytedance.framwork.core.utils.CollectionUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.GlobalContext;
import com.ss.android.ugc.core.model.feed.IPlayable;
import com.ss.android.ugc.core.player.IMediaPlayer.State;
import com.ss.android.ugc.core.player.PlayItem;
import com.ss.android.ugc.core.player.PreloadService;
import com.ss.android.ugc.core.utils.NoNullRepeatList;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.log.c;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TTEngineThread extends BasePlayer implements c {
    private static final int PLAYER_OPTION_CACHE = 15;
    private static final String TAG = "TTEngineThread";
    /**
     * Shared by all instances: it holds the ids of media whose H.265 item failed. This class only
     * adds to it and checks it, so once an id is present, that media's H.265 items are filtered
     * out on every later prepare.
     */
    private static final Set<Object> H265_ERROR_MEDIAS = new HashSet();
    /**
     * False until ensurePlayer builds an engine, and false again after release or playerReset;
     * ensurePlayer replaces an engine whose flag is false.
     */
    private boolean isPlayable;
    /**
     * Candidate items for the current media, in order. Index 0 is the one being prepared or
     * played, and onError removes it to fall back to the next.
     */
    private final List<PlayItem> playItems;
    private final PreloadService preloadService;
    /**
     * Volatile, so callbacks and callers on other threads see a replaced or nulled engine. Null
     * means there is no engine, which turns most controls into no-ops.
     */
    private volatile TTVideoEngine mPlayer;
    private IPlayable media;
    /**
     * Both flags are set by onPrepared. isFirstPlay lets onRenderStart dispatch onRender once per
     * prepare, and isFirstPlayEnd lets onCompletion dispatch onFirstPlayEnd once, because looping
     * makes both callbacks repeat.
     */
    private boolean isFirstPlay;
    private boolean isFirstPlayEnd;
    private State state;
    private VideoEngineListener mListener;
    private static final int PER_SECOND = 1000;

    public TTEngineThread(PreloadService preloadService) {
        this.isPlayable = false;
        this.isFirstPlay = false;
        this.isFirstPlayEnd = false;
        this.state = State.Idle;
        this.mListener = new VideoEngineListener() {
            @Override
            public void onPlaybackStateChanged(TTVideoEngine videoEngine, int status) {
                Logger.d("TTEngineThread", "onPlaybackStateChanged = " + status);
                TTEngineThread.this.dispatchOnPlayStateChange(status);
            }

            @Override
            public void onLoadStateChanged(TTVideoEngine videoEngine, int status) {
                Logger.d("TTEngineThread", "onLoadStateChanged = " + status);
                // Only load states 2 and 1 are forwarded, as buffering on and off; any other value
                // is only logged.
                if (status == 2) {
                    TTEngineThread.this.dispatchOnBuffering(true);
                } else if (status == 1) {
                    TTEngineThread.this.dispatchOnBuffering(false);
                }

            }

            @Override
            public void onVideoSizeChanged(TTVideoEngine videoEngine, int width, int height) {
                Logger.d("TTEngineThread", "onVideoSizeChanged width = " + width + " height = " + height);
            }

            @Override
            public void onBufferingUpdate(TTVideoEngine videoEngine, int percent) {
                TTEngineThread.this.dispatchOnBufferUpdating(percent);
            }

            @Override
            public void onPrepare(TTVideoEngine videoEngine) {
                Logger.d("TTEngineThread", "onPrepare");
            }

            @Override
            public void onPrepared(TTVideoEngine videoEngine) {
                Logger.d("TTEngineThread", "onPrepared");
                TTEngineThread.this.state = State.Prepared;
                TTEngineThread.this.dispatchOnPrepared();
                // Arms the one-shot render and first-end dispatches for this prepare.
                TTEngineThread.this.isFirstPlayEnd = true;
                TTEngineThread.this.isFirstPlay = true;
            }

            @Override
            public void onRenderStart(TTVideoEngine videoEngine) {
                Logger.d("TTEngineThread", "onRenderStart");
                TTEngineThread.this.state = State.Started;
                if (TTEngineThread.this.isFirstPlay) {
                    TTEngineThread.this.dispatchOnRender();
                    TTEngineThread.this.isFirstPlay = false;
                }

            }

            @Override
            public void onCompletion(TTVideoEngine videoEngine) {
                Logger.d("TTEngineThread", "onSeekCompletion");
                // With looping on, onCompletion fires at the end of every loop. Only the first one
                // after a prepare dispatches onFirstPlayEnd, while onEachPlayEnd fires each time.
                if (TTEngineThread.this.isFirstPlayEnd) {
                    TTEngineThread.this.dispatchOnFirstPlayEnd();
                    TTEngineThread.this.isFirstPlayEnd = false;
                }

                TTEngineThread.this.dispatchOnEachPlayEnd();
            }

            @Override
            public void onVideoStatusException(int status) {
            }

            @Override
            public void onError(com.ss.ttvideoengine.e.a error) {
                // Drop the failed item; a failed H.265 item marks the media so H.265 is skipped for it later
                if (!CollectionUtils.isEmpty(TTEngineThread.this.playItems) && ((PlayItem) TTEngineThread.this.playItems.remove(0)).isH265()) {
                    TTEngineThread.H265_ERROR_MEDIAS.add(TTEngineThread.this.media.getId());
                }

                // Remaining items mean a fallback. For example, items [H.265, H.264] with the
                // H.265 one failing leave [H.264], which is prepared next; only when no items
                // remain is the error dispatched, with the surface detached and state set to
                // Error.
                if (TTEngineThread.this.playItems.size() > 0) {
                    TTEngineThread.this.doPlayerPrepare();
                } else {
                    TTEngineThread.this.mPlayer.setSurface(null);
                    TTEngineThread.this.state = State.Error;
                    TTEngineThread.this.dispatchOnError(PlayerErrorCodes.getErrorCode(error.code), error.internalCode, error);
                }

            }
        };
        this.preloadService = preloadService;
        // Registers this instance as the listener whose onEvent drains the events queued in the
        // engine's event manager.
        VideoEventManager.instance.setListener(this);
        this.playItems = new NoNullRepeatList();
        this.state = State.Idle;
    }

    @Override
    public void prepare(IPlayable media) {
        super.prepare(media);
        Logger.d("TTEngineThread", "prepare: -1");
        // Order matters: media must be set before resetPlayHandles reads its id and items.
        // playerReset releases any old engine so that ensurePlayer builds a fresh one.
        this.media = media;
        this.playerReset();
        this.resetPlayHandles();
        this.doPlayerPrepare();
    }

    private void resetPlayHandles() {
        Logger.d("TTEngineThread", "resetPlayHandles: ");
        this.playItems.clear();
        List<PlayItem> list = this.preloadService.getAllPlayItems(this.media);
        // Example: if an earlier H.265 attempt for this media failed, items [H.265, H.264] become
        // [H.264]; otherwise every item is kept.
        boolean h265Failed = H265_ERROR_MEDIAS.contains(this.media.getId());
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            PlayItem playItem = (PlayItem) iterator.next();
            if (!h265Failed || !playItem.isH265()) {
                this.playItems.add(playItem);
            }
        }

    }

    private void doPlayerPrepare() {
        Logger.d("TTEngineThread", "prepare: ");
        // Does nothing when the list is empty. A head item's preloader item is preferred over its
        // direct URL, and a head item with neither is not prepared.
        if (!CollectionUtils.isEmpty(this.playItems)) {
            PlayItem playItem = this.playItems.get(0);
            if (playItem != null) {
                Logger.d("TTEngineThread", "doPlayerPrepare: " + playItem.getUri());
                if (playItem.getTtPreloaderItem() != null) {
                    this.doPlayerPrepare(EnginePreloaderItem.gen(playItem.getTtPreloaderItem()));
                } else if (playItem.getUrl() != null) {
                    this.doPlayerPrepare(playItem.getUrl());
                }
            }
        }

    }

    private void doPlayerPrepare(String url) {
        this.ensurePlayer();
        this.setPlayerOption();
        this.mPlayer.setDirectURL(url);
        this.prepare();
    }

    private void doPlayerPrepare(EnginePreloaderItem preLoaderItem) {
        this.ensurePlayer();
        this.setPlayerOption();
        this.mPlayer.setPreloaderItem(preLoaderItem);
        this.prepare();
    }

    private void prepare() {
        Logger.d("TTEngineThread", "prepare: ");
        // Option 0 is set to 15 and looping is enabled before play(). The state then stays
        // Preparing until onPrepared sets it to Prepared.
        this.mPlayer.setIntOption(0, 15);
        this.mPlayer.setLooping(true);
        this.mPlayer.play();
        this.state = State.Preparing;
    }

    private int getTTType() {
        // Setting values 0, 1 and 2 pass through to the engine constructor; any other value, such
        // as 5, falls back to 1.
        int type = PlayerSettingKeys.ANDROID_TTPLAYER_TYPE.getValue();
        switch (type) {
            case 0:
            case 1:
            case 2:
                return type;
            default:
                return 1;
        }
    }

    private void ensurePlayer() {
        if (this.mPlayer == null) {
            this.mPlayer = new TTVideoEngine(GlobalContext.getContext(), this.getTTType());
            com.ss.ttvideoengine.e.c.turnOn(1, 0);
            this.mPlayer.setListener(this.mListener);
            this.isPlayable = true;
        } else if (!this.isPlayable) {
            this.mPlayer = null;
            this.ensurePlayer();
        }

        // Set on every call, even when an existing engine is reused; prepare() then moves it to
        // Preparing.
        this.state = State.Initialized;
    }

    private void setPlayerOption() {
        if (this.mPlayer == null) {
            this.ensurePlayer();
        }

        // Buffer amount in milliseconds: the I18N build reads a millisecond setting directly,
        // while other builds convert seconds, so 3 becomes 3000.
        int bufferData = BuildFlags.I18N.booleanValue() ? PlayerSettingKeys.TTPLAYER_BUFFER_DATA_OF_MILLISECONDS.getValue() : 1000 * PlayerSettingKeys.TTPLAYER_BUFFER_DATA_OF_SECONDS.getValue();
        this.mPlayer.setIntOption(10, bufferData);
        this.mPlayer.setIntOption(9, 1);
        this.mPlayer.setIntOption(12, PlayerSettingKeys.TTPLAYER_NETWORK_TIMEOUT.getValue());
        this.mPlayer.setIntOption(11, PlayerSettingKeys.TTPLAYER_BUFFER_TIMEOUT.getValue());
        // Options 6 and 3 follow the codec of the head item, 1 for H.265 and 0 otherwise, so
        // preparing a fallback item resets them.
        if (!CollectionUtils.isEmpty(this.playItems) && this.playItems.get(0) != null && this.playItems.get(0).isH265()) {
            this.mPlayer.setIntOption(6, 1);
            this.mPlayer.setIntOption(3, 1);
        } else {
            this.mPlayer.setIntOption(6, 0);
            this.mPlayer.setIntOption(3, 0);
        }

        if (this.media != null && this.media.getVideoModel() != null) {
            // Option 8 is 0 when the video model allows caching and 1 when it does not; it is left
            // unset when there is no media or no model.
            if (this.media.getVideoModel().isAllowCache()) {
                this.mPlayer.setIntOption(8, 0);
            } else {
                this.mPlayer.setIntOption(8, 1);
            }
        }

        this.mPlayer.setIntOption(13, 1);
    }

    @Override
    public void setSurface(Surface surface) {
        Logger.e("TTEngineThread", "setSurface:" + surface);
        if (!this.isNotAvailable()) {
            this.mPlayer.setSurface(surface);
            Logger.e("TTEngineThread", "do setSurface:" + surface);
        }

    }

    @Override
    public void start() {
        Logger.e("TTEngineThread", "start play ");
        if (!this.isNotAvailable()) {
            this.mPlayer.play();
            Logger.e("TTEngineThread", "do start play ");
        }

    }

    @Override
    public void resume(IPlayable media) {
        // With no engine, for example before any prepare or after release, resume rebuilds
        // everything from the given media; otherwise it only resumes playback.
        if (this.isNotAvailable()) {
            this.prepare(media);
        } else {
            this.start();
        }

    }

    @Override
    public void pause() {
        Logger.e("TTEngineThread", "pause");
        if (!this.isNotAvailable()) {
            this.mPlayer.pause();
            this.state = State.Paused;
            Logger.e("TTEngineThread", "do pause");
        }

    }

    @Override
    public void stop() {
        Logger.e("TTEngineThread", "stop");
        if (!this.isNotAvailable()) {
            this.mPlayer.stop();
            this.state = State.Stopped;
            Logger.e("TTEngineThread", "do stop thread = " + Thread.currentThread());
        }

    }

    @Override
    public void release() {
        // State is End both before and after stop(), because stop() sets it to Stopped in between.
        this.state = State.End;
        if (this.mPlayer != null) {
            this.stop();
            this.state = State.End;
            // The engine is released only when isPlayable is true. Either way isPlayable ends
            // false, so a reference kept here is replaced by ensurePlayer later.
            if (this.isPlayable) {
                this.mPlayer.release();
                this.mPlayer = null;
            }

            this.isPlayable = false;
        }

        this.media = null;
        Logger.e("TTEngineThread", "release");
    }

    private void playerReset() {
        // Unlike release, this skips stop() and leaves media set, because prepare continues with
        // that same media right after.
        if (!this.isNotAvailable()) {
            this.mPlayer.release();
            this.mPlayer = null;
            this.isPlayable = false;
            this.state = State.Idle;
        }

    }

    @Override
    public void seekToPlay(int position) {
        if (!this.isNotAvailable()) {
            // The engine calls dispatchOnSeekComplete when the seek finishes.
            this.mPlayer.seekTo(position, this::dispatchOnSeekComplete);
        }

    }

    @Override
    public boolean isPlaying() {
        // Reads the volatile field once so that the null check and the call use the same engine. A
        // playback state of 1 is the only value counted as playing.
        TTVideoEngine player = this.mPlayer;
        return player != null ? player.getPlaybackState() == 1 : false;
    }

    private boolean isNotAvailable() {
        return this.mPlayer == null;
    }

    @Override
    public void onEvent() {
        // Each queued event is recorded under video_playq. A JSONException on one entry is
        // printed, and the loop moves on to the rest.
        JSONArray events = VideoEventManager.instance.popAllEvents();
        if (events != null) {
            for (int i = 0; i < events.length(); ++i) {
                try {
                    AppLog.recordMiscLog(GlobalContext.getContext(), "video_playq", events.getJSONObject(i));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

    }

    @Override
    public void setVolume(float volume) {
        if (this.mPlayer != null) {
            this.mPlayer.setVolume(volume, volume);
        }

    }

    @Override
    public boolean isPlayingH265() {
        boolean isPlayingH265 = false;
        // Reflects the head item, which is the one given to the engine, and is false whenever the
        // engine is not playing.
        if (this.isPlaying() && !CollectionUtils.isEmpty(this.playItems)) {
            PlayItem currentPlayItem = this.playItems.get(0);
            if (currentPlayItem != null) {
                isPlayingH265 = currentPlayItem.isH265();
            }
        }

        return isPlayingH265;
    }

    @Override
    public boolean isVideoH265() {
        // Unlike isPlayingH265, this checks every item the preload service lists for the media,
        // including H.265 items that were left out after a failure.
        List<PlayItem> mList = this.preloadService.getAllPlayItems(this.media);
        boolean isVideoH265 = false;
        if (!CollectionUtils.isEmpty(mList)) {
            Iterator iterator = mList.iterator();

            while (iterator.hasNext()) {
                PlayItem playItem = (PlayItem) iterator.next();
                if (playItem.isH265()) {
                    isVideoH265 = true;
                    break;
                }
            }
        }

        return isVideoH265;
    }

    @Override
    public String getPlayUrl() {
        return this.mPlayer != null ? this.mPlayer.getCurrentPlayPath() : null;
    }

    @Override
    public int getCurPlayTime() {
        return this.mPlayer != null ? this.mPlayer.getCurrentPlaybackTime() : 0;
    }

    @Override
    public float getCurrentVideoOutputFps() {
        if (this.mPlayer != null) {
            float fps = this.mPlayer.getCurrentVideoOutputFps();
            // Negative engine values become 0, while -1 is returned only when there is no engine,
            // so callers can tell the two cases apart.
            return fps < 0.0F ? 0.0F : fps;
        } else {
            return -1.0F;
        }
    }

    @Override
    public void setMute(boolean isMute) {
        if (this.mPlayer != null) {
            this.mPlayer.setIsMute(isMute);
        }

    }

    @Override
    public boolean isSystemPlayer() {
        return this.mPlayer == null ? false : this.mPlayer.isSystemPlayer();
    }

    @Override
    public int getCurVideoDuration() {
        return this.mPlayer != null ? this.mPlayer.getDuration() : 0;
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public IPlayable getPlayingMedia() {
        return this.media;
    }

    @Override
    public State getState() {
        return this.state;
    }

    @Override
    public void enableLog() {
        // Same call as in ensurePlayer, but with 1 as the second argument instead of 0.
        com.ss.ttvideoengine.e.c.turnOn(1, 1);
    }
}
