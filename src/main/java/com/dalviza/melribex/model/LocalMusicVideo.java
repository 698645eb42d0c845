/*
 * Holds one music video project: a list of recorded clips plus an optional audio track, stored in
 * its own directory named by a random UUID under the given parent. A clip counts as finished once
 * both its video and thumbnail files exist on disk. Finished clips are gathered, sorted by clip id
 * and then summed for the total duration and for the current audio position. Each mutator except
 * removeQuietly and clear stamps updatedTime. The audio offset methods need a non-null AudioInfo
 * set first.
 */
package com.dalviza.melribex.model;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LocalMusicVideo {

    private final UUID localId;
    private final File storageDirectory;
    private final long createdTime;
    private long updatedTime;
    private AudioInfo audioInfo;
    private List<LocalMusicVideoClip> videoClips;
    private List<LocalMusicVideoClip> finishedVideoClips;

    public LocalMusicVideo(File parentDirectory) {
        super();

        this.localId = UUID.randomUUID();
        this.audioInfo = null;
        this.videoClips = new ArrayList<LocalMusicVideoClip>();
        this.finishedVideoClips = new ArrayList<LocalMusicVideoClip>();

        this.createdTime = System.currentTimeMillis();
        this.updatedTime = createdTime;

        // Created in the constructor so that clips built with this directory can write their files
        // straight into it.
        this.storageDirectory = new File(parentDirectory, localId.toString());
        this.storageDirectory.mkdirs();
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.updatedTime = System.currentTimeMillis();
        this.audioInfo = audioInfo;
    }

    public boolean hasAudioInfo() {
        // Needs both a non-null AudioInfo and its audio file present on disk, so a deleted file
        // makes this false while getAudioInfo still returns the object.
        return this.audioInfo != null && IO.exists(audioInfo.file);
    }

    public AudioInfo getAudioInfo() {
        return this.audioInfo;
    }

    public void addClip(LocalMusicVideoClip localMusicVideoClip) {
        this.updatedTime = System.currentTimeMillis();
        this.videoClips.add(localMusicVideoClip);
    }

    public String getLocalId() {
        return this.localId.toString();
    }

    public File getStorageDirectory() {
        return this.storageDirectory;
    }

    public List<LocalMusicVideoClip> getVideoClips() {
        return this.videoClips;
    }

    /**
     * Rebuilds the same shared list on every call, so a list returned earlier changes when this is
     * called again; getCurrentAudioPosition copies it for that reason.
     */
    public List<LocalMusicVideoClip> getFinishedClips() {
        this.finishedVideoClips.clear();
        for (LocalMusicVideoClip vc : videoClips) {
            if (vc.isFinished()) {
                this.finishedVideoClips.add(vc);
            }
        }
        // Clip ids are construction times in milliseconds, so this orders by recording time: ids
        // 1500 and 1200 come back as 1200, 1500.
        Collections.sort(this.finishedVideoClips, (lhs, rhs) -> ((Long) lhs.getId()).compareTo(rhs.getId()));
        return this.finishedVideoClips;
    }

    public void setAudioOffset(long audioOffsetSelection) {
        this.updatedTime = System.currentTimeMillis();
        // Precondition: setAudioInfo must have been called with a non-null value, or this
        // dereferences null.
        this.audioInfo.offset = audioOffsetSelection;
    }

    public long getAudioOffset() {
        return this.audioInfo.offset;
    }

    /**
     * Offset plus the positive durations of finished clips; with offset 2000 and clips of 3000 and
     * 1500 ms the result is 6500.
     */
    public long getCurrentAudioPosition() {
        long total = getAudioOffset();
        List<LocalMusicVideoClip> finishedVideoClips = new ArrayList<LocalMusicVideoClip>(this.getFinishedClips());
        for (LocalMusicVideoClip lmvc : finishedVideoClips) {
            if (lmvc.isFinished() && lmvc.getDuration() > 0L) {
                total += lmvc.getDuration();
            }
        }
        return total;
    }

    /**
     * Deletes both files before dropping the clip from the list, and leaves updatedTime unchanged.
     */
    public void removeQuietly(LocalMusicVideoClip clip) {
		IO.deleteQuietly(clip.getVideoFile());
        IO.deleteQuietly(clip.getThumbnailFile());
        this.videoClips.remove(clip);
    }

    public void remove(LocalMusicVideoClip clip) {
        this.updatedTime = System.currentTimeMillis();
        removeQuietly(clip);
    }

    public void clear() {
        // Iterates a copy because remove modifies videoClips, which would break iteration over the
        // live list; unfinished clips are kept.
        List<LocalMusicVideoClip> toRemove = new ArrayList<LocalMusicVideoClip>(this.videoClips);
        for (LocalMusicVideoClip temp : toRemove) {
            if (temp.isFinished()) {
                remove(temp);
                temp.getVideoFile().delete();
                temp.getThumbnailFile().delete();
            }
        }
    }

    /**
     * Starts from the hashtag string resource, then appends the artist and the title as hashtags,
     * each only when audio is present and that field is non-empty.
     */
    public String getDefaultCaption() {
        StringBuilder cb = new StringBuilder();
        cb.append(MelribexApplication.getInstance().getString(R.string.fg_string_music_camera_hashtag));
        if (hasAudioInfo() && !Strings.isEmpty(audioInfo.artistName)) {
            cb.append(" ").append(Strings.toHashtag(audioInfo.artistName));
        }
        if (hasAudioInfo() && !Strings.isEmpty(audioInfo.title)) {
            cb.append(" ").append(Strings.toHashtag(audioInfo.title));
        }
        return cb.toString();
    }

    public int getDurationMs() {
        int totalDuration = 0;
        List<LocalMusicVideoClip> clips = getFinishedClips();
        for (LocalMusicVideoClip clip : clips) {
            totalDuration += clip.getDuration();
        }
        return totalDuration;
    }
}
