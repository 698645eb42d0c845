/*
 * Holds every setting an emitter reads as public mutable fields, with defaults for any left unset.
 * The flake, flurry and heart groups fill one base instance and derive variants with the copy
 * constructor. That constructor duplicates every field and gives each copy its own arrays, so
 * edits to one never show up in another. ColorData only groups four color arrays, and
 * FireworkEmitter moves them into a config field by field, sharing the arrays.
 */
package com.dalviza.melribex.render.particles;

import javax.microedition.khronos.opengles.GL10;

/**
 * Configuration for a particle emitter
 * 
 */
public class ParticleConfig {

    public boolean  oneShot           = false;
    public boolean  mirrored          = false;
    public int      shape             = 0;
    public int      branchCount       = 0;
    public float    emitInterval      = 0f;
    public float    jitter            = 0f;
    /**
     * Two-entry pairs read at indices 0 and 1; each instance gets its own zero-filled arrays.
     */
    public float[]  offset            = new float[2];
    public float[]  velocity          = new float[2];
    public float    speed             = 0;
    public float    speedVariance     = 0f;
    public float    lifetime          = 0f;
    public float    lifetimeVariance  = 0f;
    /**
     * Defaults differ from zero for angle 90, damping -1, spin 1, start and end size 1, maxAge -1
     * and spawnDelay -1; groups that skip a field inherit these values.
     */
    public float    angle             = 90f;
    public float    angleVariance     = 0f;
    public float[]  gravity           = new float[2];
    public float    damping           = -1f;
    public float    fadeInTime        = 0f;
    public float    spin              = 1f;
    public float    acceleration      = 0f;
    public float[]  wind              = new float[2];
    public float    turbulence        = 0f;
    /**
     * Four-entry arrays, all zero by default.
     */
    public float[]  startColor        = new float[4];
    public float[]  midColor          = new float[4];
    public float[]  endColor          = new float[4];
    public float[]  fadeColor         = new float[4];
    public float    startSize         = 1f;
    public float    startSizeVariance = 0f;
    public float    endSize           = 1f;
    public float    endSizeVariance   = 0f;
    public float    maxAge            = -1f;
    public float    spawnDelay        = -1f;
    public int      srcBlend          = GL10.GL_ONE;
    public int      dstBlend          = GL10.GL_ONE_MINUS_SRC_ALPHA;
    public float    spawnRadius       = 0f;
    public float    spawnAngle        = 0f;
    public float    spawnRadiusVariance = 0f;
    public float    spawnAngleVariance  = 0f;
    public float    maxParticles        = 0f;
    public String   texture             = "";

    public ParticleConfig() {}

    /**
     * Copies all 39 fields: the eight arrays are cloned, and the primitives and the texture String
     * reference are copied. A null config, or any null array inside it, ends in a
     * NullPointerException at the first dereference.
     */
    public ParticleConfig(ParticleConfig config) {
        this.oneShot = config.oneShot;
        this.spawnDelay = config.spawnDelay;
        this.mirrored = config.mirrored;
        this.shape = config.shape;
        this.branchCount = config.branchCount;
        this.emitInterval = config.emitInterval;
        this.jitter = config.jitter;
        this.offset = config.offset.clone();
        this.velocity = config.velocity.clone();
        this.speed = config.speed;
        this.speedVariance = config.speedVariance;
        this.lifetime = config.lifetime;
        this.lifetimeVariance = config.lifetimeVariance;
        this.angle = config.angle;
        this.angleVariance = config.angleVariance;
        this.gravity = config.gravity.clone();
        this.damping = config.damping;
        this.fadeInTime = config.fadeInTime;
        this.spin = config.spin;
        this.acceleration = config.acceleration;
        this.wind = config.wind.clone();
        this.turbulence = config.turbulence;
        this.startColor = config.startColor.clone();
        this.midColor = config.midColor.clone();
        this.endColor = config.endColor.clone();
        this.fadeColor = config.fadeColor.clone();
        this.startSize = config.startSize;
        this.startSizeVariance = config.startSizeVariance;
        this.endSize = config.endSize;
        this.endSizeVariance = config.endSizeVariance;
        this.maxAge = config.maxAge;
        this.srcBlend = config.srcBlend;
        this.dstBlend = config.dstBlend;
        this.spawnRadius = config.spawnRadius;
        this.spawnAngle = config.spawnAngle;
        this.spawnRadiusVariance = config.spawnRadiusVariance;
        this.spawnAngleVariance = config.spawnAngleVariance;
        this.maxParticles = config.maxParticles;
        this.texture = config.texture;
    }

    /**
     * Keeps the four arrays by reference with nothing cloned, so changing one later also changes
     * any config that took that array.
     */
    public static class ColorData {
        /**
         * Package-private, so FireworkEmitter in the same package can read them directly.
         */
        float[] startColor;
        float[] midColor;
        float[] endColor;
        float[] fadeColor;

        public ColorData(float[] startColor, float[] midColor, float[] endColor, float[] fadeColor) {
            this.startColor = startColor;
            this.midColor = midColor;
            this.endColor = endColor;
            this.fadeColor = fadeColor;
        }
    }
}
