/*
 * Shared owner of the music video being recorded: it creates clips in the video's directory,
 * decodes the chosen audio through an Rx Observable, and reconciles clips with the audio after
 * recording. syncClips is the core step. It first measures how much audio has played beyond the
 * clips already counted. refreshClipMetadata then reads each newly written video's length and
 * size, drops empty or thumbnail-less clips and writes a square thumbnail, which makes the clip
 * complete. Finally the newest clip is trimmed to the audio time. resetVideo deletes all recorded
 * files under the shared music-camera folder.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.CheapSoundFile;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MusicVideoManager {
    private static MusicVideoManager instance = null;

    /**
     * Creates the single instance lazily on the first call; that construction deletes any earlier
     * recording files.
     */
    public static MusicVideoManager getInstance() {
        if (instance == null) {
            instance = new MusicVideoManager();
        }

        return instance;
    }

    private static final File musicCameraDir = new File(IO.getRootDir(), "music-camera");
    private LocalMusicVideo localVideo;

    /**
     * Starts from an empty video, which also removes whatever an earlier session left on disk.
     */
    public MusicVideoManager() {
        resetVideo();
    }

    public void resetVideo() {
        // Removing the whole music-camera folder deletes the clips of every earlier video before
        // the new UUID folder is made.
        IO.deleteRecursively(musicCameraDir);
        this.localVideo = new LocalMusicVideo(musicCameraDir);
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.localVideo.setAudioInfo(audioInfo);
    }

    public LocalMusicVideo getLocalVideo() {
        return localVideo;
    }

    /**
     * The clip only names its files; it stays incomplete until the recorder writes the video and
     * refreshClipMetadata writes the thumbnail.
     */
    public LocalMusicVideoClip createClip() {
        LocalMusicVideoClip clip = new LocalMusicVideoClip(localVideo.getDirectory());
        localVideo.addClip(clip);
        return clip;
    }

    public Observable<CheapSoundFile> loadSoundFile() {
        // Decoding runs again on each subscription and emits exactly one CheapSoundFile followed
        // by completion, or a single error.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                decodeSoundFile((Subscriber) o);
            }
            public void decodeSoundFile(Subscriber<? super CheapSoundFile> subscriber) {
                // Missing audio info or a missing audio file is reported as FileNotFoundException
                // instead of being decoded.
                if (!localVideo.hasValidAudio()) {
                    subscriber.onError(new FileNotFoundException());
                    return;
                }

                String filename = localVideo.getAudioInfo().getFile().getAbsolutePath();

                try {
                    subscriber.onNext(CheapSoundFile.fromPath(filename));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Fixes up the video clips, throwing out invalid clips and chopping
     * off the video clip lengths to match the audio elapsed time
     * @param currentAudioElapsedTime the audio time elapsed so far
     * @return the valid clips
     */
    public List<LocalMusicVideoClip> syncClips(long currentAudioElapsedTime) {
        // Computed before the refresh, while the clip just recorded still lacks a thumbnail and is
        // left out of the total. Example: an offset of 1000, one earlier 3000 ms clip and 7000 ms
        // elapsed leave 3000 ms for the new clip.
        long audioElapsed = currentAudioElapsedTime - getTotalDuration();

        refreshClipMetadata();

        List<LocalMusicVideoClip> clips = getLocalVideo().getValidClips();
        if (clips.size() > 0) {
            // Correct the length of the current video
            LocalMusicVideoClip lastClip = clips.get(clips.size() - 1);
            // Only an untrimmed clip with a measured length is changed, so calling syncClips again
            // keeps an earlier trim.
            if (lastClip.getRecordedLength() > 0 && lastClip.getDuration() == 0) {
                Log.debug("MusicCamera", String.format("Audio elapsed while recording this clip: %d", audioElapsed));
                Log.debug("MusicCamera", String.format("Length of video recorded this clip: %d", lastClip.getRecordedLength()));

                // Takes the shorter of audio time and video length: with 3000 ms of audio and 3200
                // ms recorded, the clip is trimmed to 3000.
                lastClip.setDuration(Math.min(audioElapsed, lastClip.getRecordedLength()));
            }
        }

        return clips;
    }

    private void refreshClipMetadata() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

        List<LocalMusicVideoClip> copiedClips =
                new ArrayList<LocalMusicVideoClip>(localVideo.getClips()); // Prevent concurrent modification

        for (LocalMusicVideoClip clip : copiedClips) {
            // Only clips whose video exists but whose thumbnail does not are processed, so each
            // newly recorded clip is read here until its thumbnail is written.
            if (!clip.isComplete() && IO.exists(clip.getVideoFile())) {
                mmr.setDataSource(clip.getVideoFile().getAbsolutePath());
                long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

                clip.setRecordedLength(duration);
                clip.setDimensions(width, height, rotation);

                // An empty recording is deleted, files and all, before any thumbnail work.
                if (duration <= 0) {
                    localVideo.removeClip(clip);
                    continue;
                }

                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(clip.getVideoFile().getAbsolutePath(),
                        MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumb == null) {
                    localVideo.removeClip(clip);
                    continue;
                }

                // Crop the thumb to a square, taken from its center.
                Bitmap croppedThumb =
                        Bitmap.createBitmap(
                                thumb,
                                (int) Math.max((thumb.getWidth() - thumb.getHeight()) / 2f, 0f),
                                (int) Math.max((thumb.getHeight() - thumb.getWidth()) / 2f, 0f),
                                Math.min(thumb.getWidth(), thumb.getHeight()),
                                Math.min(thumb.getWidth(), thumb.getHeight())
                        );
                // If writing the thumbnail throws, the exception is only logged and the clip is
                // kept in the list.
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(clip.getThumbnailFile());
                    croppedThumb.compress(Bitmap.CompressFormat.JPEG, 75, fout);
                    fout.flush();
                    fout.close();
                } catch (Exception e) {
                    MetricsClient.logException(e);
                } finally {
                    IO.closeQuietly(fout);
                }
            }
        }
        } finally {
            try {
                // Release runs even when a metadata or parse exception escapes the loop.
                mmr.release();
            } catch (IOException ignored) {
            }
        }
    }

    public void setOffset(long offset) {
        localVideo.setOffset(offset);
    }

    /**
     * Compute the audio offset plus the duration of all valid clips
     */
    public long getTotalDuration() {
        return localVideo.getTotalDuration();
    }

    /**
     * A null video counts as having no clips.
     */
    public boolean hasClips() {
        return localVideo != null && localVideo.getValidClips().size() > 0;
    }

    /**
     * Discards the newest complete clip and deletes its files; incomplete clips are never chosen.
     */
    public void removeLastClip() {
        if (hasClips())
            localVideo.discardClip(localVideo.getValidClips().get(localVideo.getValidClips().size()-1));
    }

    public CreationMelribex toMelribex() {
        return MusicVideoTranslator.translate(getLocalVideo());
    }
}
