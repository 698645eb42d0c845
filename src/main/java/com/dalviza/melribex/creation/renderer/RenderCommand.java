package com.dalviza.melribex.creation.renderer;

import com.dalviza.melribex.creation.beatbrushes.BeatBrushPath;

import java.util.ArrayList;
import java.util.List;

/**
 * What one frame of the render graph works from: the input texture, the frame's times, the audio
 * measures the vibes react to, and the beat brush paths to draw. The renderer fills it in before
 * each {@code RenderEngine.render} call; the nodes only read it.
 */
public class RenderCommand {
    /**
     * Time passed since the previous frame, in milliseconds. Nodes are advanced once per 16 ms of
     * it.
     */
    public long time;
    /**
     * Presentation time of the frame, in milliseconds.
     */
    public long timeMs;

    /**
     * The texture to read: the decoder's external (OES) texture when isInputTexture is set, else a
     * 2D texture, e.g. the frame buffer written by the previous node.
     */
    public int textureId;
    public boolean isInputTexture = true;
    public boolean isFrameBufferTexture;

    /**
     * Audio level of the frame (0..1) for the level driven vibes.
     */
    public final LevelMeter levelMeter = new LevelMeter();
    /**
     * Level of the playing audio source (0..1) for the vibes that follow the raw signal.
     */
    public final LevelMeter audioSource = new LevelMeter();
    /**
     * Loudness intensity of the frame (0..1).
     */
    public final IntensityMeter intensityMeter = new IntensityMeter();
    /**
     * The current beat: its amplitude is 0..1, high on the beat and falling after it.
     */
    public final Beat beat = new Beat();
    /**
     * Strength of the current effect (0..1), as the user set it.
     */
    public final EffectStrength effectStrength = new EffectStrength();
    /**
     * Settings of the current vibe.
     */
    public final VibeSettings vibeSettings = new VibeSettings();

    /**
     * Beat brush paths to draw this frame, and whether the newest one was just removed.
     */
    public List<BeatBrushPath> beatBrushPaths = new ArrayList<>();
    public boolean beatBrushRemoved;

    /**
     * A level measured by the audio side and read by the nodes.
     */
    public static class LevelMeter {
        private volatile float level;

        public float getLevel() {
            return level;
        }

        public void setLevel(float level) {
            this.level = level;
        }
    }

    public static class IntensityMeter {
        private volatile float intensity;

        public float getIntensity() {
            return intensity;
        }

        public void setIntensity(float intensity) {
            this.intensity = intensity;
        }
    }

    public static class Beat {
        public volatile float amplitude;
    }

    public static class EffectStrength {
        public volatile float value;
    }

    public static class VibeSettings {
        public volatile float strength = 1.0f;
    }
}
