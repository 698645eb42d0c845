package com.dalviza.melribex.api.melribex;

import java.io.File;

/**
 * One event of an encode or transcode run. type tells what happened (the emitters number their
 * callbacks: progress, start, finish, errors, and the event that carries the output file),
 * progress is the fraction reported with a progress event, and file is the output file on the
 * event that carries it (null on the others).
 */
public class EncoderEvent {
    public final int type;
    public final float progress;
    public final File file;

    public EncoderEvent(final int type, final float progress, final File file) {
        this.type = type;
        this.progress = progress;
        this.file = file;
    }

    @Override
    public String toString() {
        return "EncoderEvent{type=" + type + ", progress=" + progress + ", file=" + file + "}";
    }
}
