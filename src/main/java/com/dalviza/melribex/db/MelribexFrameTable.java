package com.dalviza.melribex.db;

/**
 * Projection used by MelribexDao.loadFrames when querying a melribex's frames.
 */
public class MelribexFrameTable {
    public static final String[] columns = new String[] {"_id", "melribex_id", "position", "photo_info", "crop", "rotation_deg", "text_objs", "duration_millis", "clip_objs", "mix_audio", "version", "created_ts"};
}
