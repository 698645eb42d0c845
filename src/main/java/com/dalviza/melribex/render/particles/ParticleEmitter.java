package com.dalviza.melribex.render.particles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * One emitter of textured particles, simulated on the CPU and drawn with GL ES 2 point sprites.
 * <p>
 * Particles live in the emitter's pixel space (width x height, origin bottom left, y up). The
 * emitter sits at {@code offset} (fractions of the size) and spawns each particle at a random place
 * in a {@code velocity[0]} x {@code velocity[1]} box around it, moved further by the polar spawn
 * offset (spawnRadius, spawnAngle, with their variances). A particle starts with speed and angle
 * (degrees, 0 = right, 90 = up) plus their variances, and is then moved by gravity, wind times
 * turbulence, damping and acceleration along its path. Its colour goes from startColor (spread by
 * midColor) to endColor (spread by fadeColor) and its size from startSize to endSize (each with its
 * variance, times the emitter's scale) over its lifetime; it fades in over fadeInTime ms.
 * <p>
 * A oneShot emitter emits its particles once; any other emitter keeps particleCount particles
 * alive, replacing each one that dies, until maxAge seconds have passed (if set). Births are
 * spread over spawnDelay seconds (or over a lifetime for continuous emitters without a spawn
 * delay). {@link Settings#rate} adds particles per second up to maxParticles.
 * <p>
 * Textures are read from the assets under {@value #TEXTURE_DIR}; a missing texture is drawn as a
 * soft round dot.
 */
public class ParticleEmitter {
    private static final String TAG = "FG/ParticleEmitter";
    static final String TEXTURE_DIR = "particles/";
    /** x, y, size, r, g, b, a, rotation */
    private static final int FLOATS_PER_PARTICLE = 8;

    private static final String VERTEX_SHADER =
            "uniform vec2 uViewport;\n" +
            "attribute vec2 aPosition;\n" +
            "attribute float aSize;\n" +
            "attribute vec4 aColor;\n" +
            "attribute float aRotation;\n" +
            "varying vec4 vColor;\n" +
            "varying float vRotation;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition / uViewport * 2.0 - 1.0, 0.0, 1.0);\n" +
            "  gl_PointSize = aSize;\n" +
            "  vColor = aColor;\n" +
            "  vRotation = aRotation;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec4 vColor;\n" +
            "varying float vRotation;\n" +
            "void main() {\n" +
            "  vec2 c = gl_PointCoord - 0.5;\n" +
            "  float s = sin(vRotation);\n" +
            "  float k = cos(vRotation);\n" +
            "  vec2 uv = vec2(c.x * k - c.y * s, c.x * s + c.y * k) + 0.5;\n" +
            "  gl_FragColor = texture2D(uTexture, uv) * vColor;\n" +
            "}\n";

    /** Emission driven from outside (e.g. by the audio), in particles per second. */
    public static class Settings {
        public int rate;
    }

    /** A texture atlas entry: the texture's file name and its id in the atlas. */
    public static class AtlasTexture {
        public final String name;
        public final int textureId;

        public AtlasTexture(String name, int textureId) {
            this.name = name;
            this.textureId = textureId;
        }
    }

    public static class Particle {
        /** Pixels, y up. */
        public final float[] position = new float[2];
        /** Pixels per second. */
        public final float[] velocity = new float[2];
        /** Seconds left to live. */
        public float lifetime;
        public float totalLifetime;
        /** Seconds before the particle is born; it is neither moved nor drawn until then. */
        public float delay;
        public float age;
        public float startSize;
        public float endSize;
        public float[] startColor = new float[4];
        public float[] endColor = new float[4];
        /** The colour drawn now; setting it fixes the particle's colour. */
        public float[] color = new float[4];
        public boolean fixedColor;
        public float rotation;
        public float phase;

        public final void copyFrom(Particle other) {
            System.arraycopy(other.position, 0, position, 0, 2);
            System.arraycopy(other.velocity, 0, velocity, 0, 2);
            lifetime = other.lifetime;
            totalLifetime = other.totalLifetime;
            delay = other.delay;
            age = other.age;
            startSize = other.startSize;
            endSize = other.endSize;
            startColor = other.startColor.clone();
            endColor = other.endColor.clone();
            color = other.color.clone();
            fixedColor = other.fixedColor;
            rotation = other.rotation;
            phase = other.phase;
        }
    }

    public final Settings settings = new Settings();
    public Runnable onFinished;

    protected ParticleConfig config;
    protected Particle[] particles = new Particle[0];
    protected int particleCount;
    public int maxParticles;
    public int width;
    public int height;
    protected float scale = 1f;

    private int initialCount;
    private final float[] emitterPosition = new float[2];
    private final Random random = new Random();
    private boolean running;
    private boolean emitting;
    private float runTime;
    private float rateAccumulator;
    private float lastTime = Float.NaN;
    private float opacity = 1f;

    private int programId;
    private int textureId;
    private int viewportLocation;
    private int textureLocation;
    private int positionLocation;
    private int sizeLocation;
    private int colorLocation;
    private int rotationLocation;
    private FloatBuffer vertexData;

    /**
     * Starts the emitter.
     *
     * @param config        what to emit
     * @param particleCount how many particles to emit (oneShot) or keep alive
     * @param width         width of the particle space in pixels
     * @param height        height of the particle space in pixels
     * @param scale         multiplier for the particle sizes
     */
    public void start(ParticleConfig config, int particleCount, int width, int height, float scale) {
        this.config = config;
        this.width = width;
        this.height = height;
        this.scale = scale > 0 ? scale : 1f;
        this.initialCount = Math.max(0, particleCount);
        this.maxParticles = Math.max(initialCount, (int) config.maxParticles);
        this.emitterPosition[0] = config.offset[0];
        this.emitterPosition[1] = config.offset[1];
        ensureCapacity(maxParticles);
        restart();
    }

    /** Moves the emitter, in fractions of the particle space. */
    public final void setEmitterPosition(float[] position) {
        emitterPosition[0] = position[0];
        emitterPosition[1] = position[1];
    }

    /** Emits the initial particles again and runs until they are done. */
    public final void restart() {
        particleCount = 0;
        runTime = 0f;
        rateAccumulator = 0f;
        running = true;
        emitting = true;
        float spread = config.spawnDelay >= 0 ? config.spawnDelay : (config.oneShot ? 0f : config.lifetime);
        for (int i = 0; i < initialCount; i++) {
            Particle p = nextSlot();
            if (p != null) {
                initParticle(p);
                p.delay = spread > 0 ? random.nextFloat() * spread : 0f;
            }
        }
    }

    /** Removes every particle and stops emitting, without calling onFinished. */
    public final void stop() {
        particleCount = 0;
        running = false;
        emitting = false;
    }

    /**
     * Emits one particle at the given place (pixels) with its size multiplied by sizeScale. It is
     * dropped (and the returned particle not drawn) when maxParticles are alive.
     */
    public final Particle emitParticle(float[] position, float sizeScale) {
        ensureCapacity(maxParticles);
        Particle p = nextSlot();
        if (p == null) {
            p = new Particle();
        }
        initParticle(p);
        p.position[0] = position[0];
        p.position[1] = position[1];
        p.startSize *= sizeScale;
        p.endSize *= sizeScale;
        p.delay = 0f;
        running = true;
        return p;
    }

    /**
     * Advances the emitter to the given time (seconds, on the clock of the caller) and sets the
     * opacity of the next render.
     */
    public void update(float time, float opacity) {
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        float dt = Float.isNaN(lastTime) ? 0f : time - lastTime;
        lastTime = time;
        // A seek or a new clip restarts the clock; large steps are clamped to keep the motion
        // stable.
        if (dt < 0f) {
            dt = 0f;
        } else if (dt > 0.1f) {
            dt = 0.1f;
        }
        if (!running) {
            return;
        }
        runTime += dt;
        if (emitting && config.maxAge >= 0 && runTime > config.maxAge) {
            emitting = false;
        }
        if (emitting && settings.rate > 0) {
            rateAccumulator += settings.rate * dt;
            ensureCapacity(maxParticles);
            while (rateAccumulator >= 1f) {
                rateAccumulator -= 1f;
                Particle p = nextSlot();
                if (p == null) {
                    rateAccumulator = 0f;
                    break;
                }
                initParticle(p);
            }
        }

        for (int i = 0; i < particleCount; ) {
            Particle p = particles[i];
            if (p.delay > 0f) {
                p.delay -= dt;
                i++;
                continue;
            }
            p.lifetime -= dt;
            if (!checkAlive(p, i)) {
                // Slot i now holds another particle, which still has to be advanced.
                continue;
            }
            integrate(p, dt);
            i++;
        }

        if (particleCount == 0 && !emitting && (config.oneShot || config.maxAge >= 0)) {
            running = false;
            if (onFinished != null) {
                onFinished.run();
            }
        } else if (config.oneShot && particleCount == 0) {
            emitting = false;
        }
    }

    /**
     * Keeps a live particle, or replaces or removes a dead one. Returns false when slot i was
     * emptied (the last particle moved into it).
     */
    protected boolean checkAlive(Particle p, int i) {
        if (p.lifetime > 0) {
            return true;
        }
        if (emitting && !config.oneShot && i < initialCount) {
            initParticle(p);
            return true;
        }
        if (i != particleCount - 1) {
            particles[i].copyFrom(particles[particleCount - 1]);
        }
        --particleCount;
        return false;
    }

    /** Draws the live particles into the current GL target. */
    public void render() {
        if (particleCount == 0 || width <= 0 || height <= 0) {
            return;
        }
        if (programId == 0 && !createGlResources()) {
            return;
        }
        int needed = particleCount * FLOATS_PER_PARTICLE;
        if (vertexData == null || vertexData.capacity() < needed) {
            vertexData = ByteBuffer.allocateDirect(needed * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexData.clear();
        boolean premultiply = config.srcBlend == GLES20.GL_ONE;
        int drawn = 0;
        for (int i = 0; i < particleCount; i++) {
            Particle p = particles[i];
            if (p.delay > 0f) {
                continue;
            }
            float t = p.totalLifetime > 0 ? Math.min(1f, p.age / p.totalLifetime) : 1f;
            float size = p.startSize + (p.endSize - p.startSize) * t;
            float fade = config.fadeInTime > 0 ? Math.min(1f, p.age * 1000f / config.fadeInTime) : 1f;
            if (!p.fixedColor) {
                for (int c = 0; c < 4; c++) {
                    p.color[c] = p.startColor[c] + (p.endColor[c] - p.startColor[c]) * t;
                }
            }
            float a = clamp(p.color[3]) * fade * opacity;
            float m = premultiply ? a : 1f;
            vertexData.put(p.position[0]).put(p.position[1]).put(Math.max(1f, size))
                    .put(clamp(p.color[0]) * m).put(clamp(p.color[1]) * m).put(clamp(p.color[2]) * m).put(a)
                    .put(p.rotation);
            drawn++;
        }
        if (drawn == 0) {
            return;
        }
        vertexData.position(0);

        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(config.srcBlend, config.dstBlend);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform2f(viewportLocation, width, height);

        int stride = FLOATS_PER_PARTICLE * 4;
        attribute(positionLocation, 2, 0, stride);
        attribute(sizeLocation, 1, 2, stride);
        attribute(colorLocation, 4, 3, stride);
        attribute(rotationLocation, 1, 7, stride);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drawn);
        OpenGLResourceManager.checkGlError("ParticleEmitter draw");

        disable(positionLocation);
        disable(sizeLocation);
        disable(colorLocation);
        disable(rotationLocation);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Frees the GL program and texture and drops every particle. */
    public void destroy() {
        if (textureId != 0) {
            OpenGLResourceManager.deleteTextures(1, new int[]{textureId});
            textureId = 0;
        }
        if (programId != 0) {
            OpenGLResourceManager.deleteProgram(programId);
            programId = 0;
        }
        vertexData = null;
        particleCount = 0;
        running = false;
        emitting = false;
        lastTime = Float.NaN;
    }

    private void initParticle(Particle p) {
        ParticleConfig c = config;
        float baseX = emitterPosition[0] * width + (random.nextFloat() - 0.5f) * c.velocity[0];
        float baseY = emitterPosition[1] * height + (random.nextFloat() - 0.5f) * c.velocity[1];
        float radius = c.spawnRadius + spread(c.spawnRadiusVariance);
        double spawnAngle = Math.toRadians(c.spawnAngle + spread(c.spawnAngleVariance));
        p.position[0] = baseX + (float) (radius * Math.cos(spawnAngle));
        p.position[1] = baseY + (float) (radius * Math.sin(spawnAngle));

        float speed = Math.max(0f, c.speed + spread(c.speedVariance));
        double angle = Math.toRadians(c.angle + spread(c.angleVariance));
        p.velocity[0] = (float) (speed * Math.cos(angle));
        p.velocity[1] = (float) (speed * Math.sin(angle));

        p.totalLifetime = Math.max(0.001f, c.lifetime + spread(c.lifetimeVariance));
        p.lifetime = p.totalLifetime;
        p.age = 0f;
        p.delay = 0f;
        p.startSize = Math.max(0f, c.startSize + spread(c.startSizeVariance)) * scale;
        p.endSize = Math.max(0f, c.endSize + spread(c.endSizeVariance)) * scale;
        for (int i = 0; i < 4; i++) {
            p.startColor[i] = clamp(c.startColor[i] + spread(c.midColor[i]));
            p.endColor[i] = clamp(c.endColor[i] + spread(c.fadeColor[i]));
        }
        p.color = p.startColor.clone();
        p.fixedColor = false;
        p.rotation = (float) (random.nextFloat() * Math.PI * 2);
        p.phase = (float) (random.nextFloat() * Math.PI * 2);
    }

    private void integrate(Particle p, float dt) {
        ParticleConfig c = config;
        p.age += dt;
        float ax = c.gravity[0];
        float ay = c.gravity[1];
        if (c.turbulence != 0f) {
            // A slowly changing push per particle, so the wind sways rather than jitters.
            ax += c.wind[0] * c.turbulence * (float) Math.sin(p.phase + p.age * 1.3f);
            ay += c.wind[1] * c.turbulence * (float) Math.cos(p.phase * 0.7f + p.age * 1.7f);
        }
        p.velocity[0] += ax * dt;
        p.velocity[1] += ay * dt;
        if (c.acceleration != 0f) {
            float v = (float) Math.hypot(p.velocity[0], p.velocity[1]);
            if (v > 0f) {
                float nv = Math.max(0f, v + c.acceleration * dt);
                p.velocity[0] *= nv / v;
                p.velocity[1] *= nv / v;
            }
        }
        if (c.damping < 0f) {
            float d = (float) Math.exp(c.damping * dt);
            p.velocity[0] *= d;
            p.velocity[1] *= d;
        }
        p.position[0] += p.velocity[0] * dt;
        p.position[1] += p.velocity[1] * dt;
        p.rotation += c.spin * dt;
    }

    private Particle nextSlot() {
        if (particleCount >= particles.length) {
            if (particleCount >= maxParticles) {
                return null;
            }
            ensureCapacity(particleCount + 1);
        }
        return particles[particleCount++];
    }

    private void ensureCapacity(int capacity) {
        if (capacity > particles.length) {
            int old = particles.length;
            particles = Arrays.copyOf(particles, capacity);
            for (int i = old; i < capacity; i++) {
                particles[i] = new Particle();
            }
        }
    }

    private float spread(float variance) {
        return variance == 0f ? 0f : (random.nextFloat() * 2f - 1f) * variance;
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private void attribute(int location, int size, int offset, int stride) {
        if (location < 0) {
            return;
        }
        // The buffer position selects the attribute's first float.
        vertexData.position(offset);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, vertexData);
    }

    private static void disable(int location) {
        if (location >= 0) {
            GLES20.glDisableVertexAttribArray(location);
        }
    }

    private boolean createGlResources() {
        programId = OpenGLResourceManager.linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (programId == 0) {
            Log.e(TAG, "Particle program was not created");
            return false;
        }
        viewportLocation = GLES20.glGetUniformLocation(programId, "uViewport");
        textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        sizeLocation = GLES20.glGetAttribLocation(programId, "aSize");
        colorLocation = GLES20.glGetAttribLocation(programId, "aColor");
        rotationLocation = GLES20.glGetAttribLocation(programId, "aRotation");

        textureId = OpenGLResourceManager.genTextures(1)[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        Bitmap bitmap = loadTexture(config.texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        OpenGLResourceManager.checkGlError("ParticleEmitter texture");
        return true;
    }

    private static Bitmap loadTexture(String name) {
        if (name != null && !name.isEmpty()) {
            try (InputStream in = MelribexApplication.getAppContext().getAssets().open(TEXTURE_DIR + name)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
                Log.w(TAG, "No particle texture " + name + ", using a round dot");
            }
        }
        int size = 64;
        Bitmap dot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(size / 2f, size / 2f, size / 2f,
                0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        new Canvas(dot).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return dot;
    }
}
