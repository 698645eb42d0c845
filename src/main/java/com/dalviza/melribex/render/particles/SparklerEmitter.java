/*
 * Prepares a sparkler effect. The constructor builds one ParticleConfig with eight branches, 0.1
 * jitter, zero speed and gravity, and additive blending. start records the surface width, height
 * and scale and sets active to false. update, pause and resume forward to every ParticleEmitter in
 * emitters.
 */
package com.dalviza.melribex.render.particles;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particle effect that simulates fireworks sparklers 
 * 
 * 
 */
public class SparklerEmitter implements SimpleEmitter {
	private ParticleConfig config;
	private List<ParticleEmitter> emitters;
		
	private int width;
	private int height;
	private float scale;
	private boolean active;	
	
	/**
	 * Constructor for sparkler emitter
	 */
	public SparklerEmitter() {	
		// This local config shadows the field until it is stored at the end of the constructor.
		ParticleConfig config = new ParticleConfig();
		
		config.offset = new float[] {0.5f, 0.5f};
		config.velocity = new float[] {10f, 10f};
		config.speed = 0f;
		config.speedVariance = 0f;
		config.lifetime = 2f;
		config.lifetimeVariance = 1f;
		config.angle = 0f;
		config.angleVariance = 0f;
		config.gravity = new float[] {0f, 0f};
		config.damping = 0f;		
		config.fadeInTime = 0f;
		config.spin = 0f;
		config.acceleration = 0f; 
		config.wind = new float[] {0f, 0f};
		config.turbulence = 0f;
		config.startColor = new float[] {1f, 1f, 1f, 1f};	
		config.midColor = new float[] {0f, 0f, 0f, 0f};
		config.endColor= new float[] {1f, 1f, 1f, 1f};
		config.fadeColor = new float[] {0f, 0f, 0f, 0f};
		config.shape = 0;
		config.startSize = 100f;
		config.startSizeVariance = 0f;
		config.endSize = 200f;
		config.endSizeVariance = 50f;
		config.maxAge = -1f;
		// GL_SRC_ALPHA with GL_ONE is additive blending, unlike the GL_ONE/GL_ONE_MINUS_SRC_ALPHA
		// pair used by the snow and heart groups.
		config.srcBlend = GL10.GL_SRC_ALPHA;
		config.dstBlend = GL10.GL_ONE;
		config.spawnRadius = 0f;
		config.spawnAngle = 360f;		
		config.spawnRadiusVariance = 0f;
		config.spawnAngleVariance = 0f;
		// Eight branches and a jitter of 0.1 are set only here; every other group leaves
		// branchCount at 0 and jitter at 0.
		config.branchCount = 8;
		config.jitter = 0.1f;
		config.texture = "draw_particle_sparkler.png";
		
		this.config = config;
		this.emitters = new ArrayList<ParticleEmitter>();
	}		
	
	@Override
	public final void start(int width, int height, float scale) {
		// Every call resets active and replaces the stored size and scale.
		this.active = false;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}
	
	@Override
	public final void update(float dt, float opacity) {
		for (ParticleEmitter emitter : this.emitters) {
			emitter.update(dt, opacity);
		}
	}

	@Override
    public final void pause() {
		for (ParticleEmitter emitter : this.emitters) {
			emitter.render();
		}
	}
	
	@Override
    public final void resume() {
		for (ParticleEmitter emitter : this.emitters) {
			emitter.destroy();
		}
	}
}
