/*
 * Holds the settings for one render job (output file, label, frame rate, bit rate, audio options
 * and output size) with an Engine, a listener and an atomic lifecycle state. The create method
 * builds a renderer and publishes it in the static current slot, and getCurrent reads that slot,
 * possibly returning null. Within this class, state changes only through transition, a
 * compare-and-set, so cancel acts at most once and only from CANCELABLE. Mutable and
 * releaseSurface skip null values, and stopEngine skips an engine already flagged stopped.
 */
package com.dalviza.melribex.api.creation;

import android.support.annotation.Nullable;
import android.view.Surface;

import com.annimon.stream.function.Consumer;
import com.melribex.vortexgraph.Engine;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class MelribexRenderer {
    /**
     * Process-wide slot for the latest renderer made by create; cancel clears it only while it
     * still points at the canceling renderer.
     */
    public static final AtomicReference<MelribexRenderer> current = new AtomicReference<>();
    public final File outputFile;
    public final Listener listener;
    public final String label;
    public final int frameRate;
    public final int bitRate;
    public final CreationMelribex melribex;
    public final Engine engine = new Engine();
    public boolean audioEnabled;
    public String audioPath;
    public final int outputWidth;
    public final int outputHeight;

    private MelribexRenderer(CreationMelribex melribex, File outputFile, Listener listener, String label, int frameRate, int bitRate, boolean audioEnabled, String audioPath) {
        this.melribex   = melribex;
        this.outputFile  = outputFile;
        this.listener    = listener;
        this.label       = label;
        this.frameRate   = frameRate;
        this.bitRate     = bitRate;
        this.audioEnabled = audioEnabled;
        this.audioPath = audioPath;
        // Output size is read from the melribex's dimension once, here. Later changes to that
        // dimension are not seen.
        outputWidth  = melribex.getDimension().outputWidth;
        outputHeight = melribex.getDimension().outputHeight;
    }


    /**
     * Atomically moves state from oldState to newState and returns whether it did; for example, on
     * a fresh renderer transition(CREATED, CANCELABLE) returns true, and repeating it returns
     * false because state is no longer CREATED.
     */
    public final boolean transition(State oldState, State newState) {
        boolean ok = this.state.compareAndSet(oldState, newState);
        new StringBuilder()
            .append("State ")
            .append(oldState)
            .append(" -> ")
            .append(newState)
            .append(" ")
            .append(ok ? "success" : "fail");
        return ok;
    }

    /**
     * Replaces current unconditionally; an earlier renderer held there is not stopped or canceled
     * here.
     */
    public static MelribexRenderer create(CreationMelribex melribex, File outputFile, Listener listener, String label, int frameRate, int bitRate, boolean audioEnabled, String audioPath) {
        final MelribexRenderer renderer = new MelribexRenderer(melribex, outputFile, listener, label, frameRate, bitRate, audioEnabled, audioPath);
        MelribexRenderer.current.set(renderer);
        return renderer;
    }

    @Nullable
    public static MelribexRenderer getCurrent() {
        return MelribexRenderer.current.get();
    }

    /**
     * Succeeds only from CANCELABLE; a second call, or a call in any other state, does nothing
     * because the compare-and-set fails.
     */
    public final void cancel() {
        if (transition(State.CANCELABLE, State.CANCELED)) {
            engine.stop();
            // Using compareAndSet leaves a newer renderer, registered by a later create, in place.
            MelribexRenderer.current.compareAndSet(this, null);
        }
    }

    /**
     * Starts at CREATED and is changed only through transition.
     */
    private final AtomicReference<State> state = new AtomicReference<>(State.CREATED);

    public enum State {
        CANCELED,
        CREATED,
        CANCELABLE,
        FINALIZING,
        DESTROYED,
    }

    public interface Listener {
        void onProgress(long value, long max);
        void onComplete(File output);
        void onError(Exception exception);
    }

    public class Mutable<T> {
        public T value;

        private Mutable() {}

        public Mutable(byte b) {
            this();
        }

        public final void ifPresent(Consumer<? super T> consumer) {
            if (value != null) {
                consumer.accept(value);
            }
        }
    }

    final void stopEngine() {
        // Only stop the engine if it has not been stopped already.
        if (!engine.stopped.get()) {
            engine.stop();
        }
    }

    static void releaseSurface(AtomicReference reference) {
        Surface surface = (Surface) reference.get();
        if (surface != null) {
            surface.release();
        }
    }

}
