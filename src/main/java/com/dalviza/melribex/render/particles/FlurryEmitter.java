/*
 * Builds a snow flurry from five ParticleEmitter layers copied from one base config. Each layer
 * gets its own texture and selected overrides of speed, size, color, motion and mirroring. Layers
 * are started in the order snow1, snow2, soft, snow3, softer and added to emitters in that order,
 * so update, pause and resume reach each of them. The two soft layers use low fourth color
 * entries, larger sizes and a count of 120, while the other three use counts from 600 to 800.
 */
package com.dalviza.melribex.render.particles;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Falling snow emitter
 * 
 */
public class FlurryEmitter implements SimpleEmitter {
	/**
	 * Set only by start; the loops read emitters rather than these fields.
	 */
	private ParticleEmitter	snow1Emitter, snow2Emitter, softSnowEmitter, snow3Emitter, softerSnowEmitter;

	/**
	 * Filled by start; each call adds five more layers.
	 */
	private List<ParticleEmitter>	emitters	= new ArrayList<ParticleEmitter>();

	@Override
	public final void start(int width, int height, float scale) {

		ParticleConfig config = new ParticleConfig();
		config.offset = new float[] {0.5f, 1 + 0.05f};
		config.velocity = new float[] {600f, 0f};
		config.speed = 100f;
		config.speedVariance = 50f * 3f;
		config.lifetime = 10f;
		// lifetimeVariance works out to 8, and further down endSizeVariance to 20 and
		// spawnAngleVariance to 1800.
		config.lifetimeVariance = 0.4f * 20f;
		config.angle = 270;
		config.angleVariance = 90f;
		config.gravity = new float[] {0f, -10f};
		config.damping = -2f;
		config.fadeInTime = 50f;
		config.spin = 10f;
		config.acceleration = 150f;
		config.wind = new float[] {2000f, 2000f};
		config.turbulence = 0.005f;
		config.startColor = new float[] {1f, 1f, 1f, 1f};
		config.midColor = new float[] {0f, 0f, 0f, 0.1f};
		config.endColor = new float[] {1f, 1f, 1f, 0f};
		config.fadeColor = new float[] {0f, 0f, 0f, 0f};
		config.startSize = 15f;
		config.startSizeVariance = 20f;
		config.endSize = 0f;
		config.endSizeVariance = 10f * 2;
		config.maxAge = -1f;
		config.srcBlend = GL10.GL_ONE;
		config.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;

		config.spawnRadius = 0f;
		config.spawnAngle = 360f;
		config.spawnRadiusVariance = 0f;
		config.spawnAngleVariance = 30f * 60;
		config.texture = "draw_particle_snowflake1.png";

		// Copying leaves the base untouched, because the copy constructor clones every array.
		ParticleConfig snow1Config = new ParticleConfig(config);
		snow1Config.texture = "draw_particle_snow1.png";
		snow1Config.speed = 200f;

		snow1Emitter = new ParticleEmitter();
		snow1Emitter.start(snow1Config, 600, width, height, scale);

		ParticleConfig snow2Config = new ParticleConfig(config);
		snow2Config.texture = "draw_particle_snow2.png";
		snow2Config.speed = 200f;
		// snow2 is the most changed layer: it has a narrower 290 ± 40 angle, gravity -40 instead
		// of -10, spin 40 instead of 10, acceleration 30 instead of 150, zero damping and a 10
		// fade-in, with mirrored set to false explicitly.
		snow2Config.angle = 290f;
		snow2Config.angleVariance = 40f;
		snow2Config.gravity = new float[] {0f, -40f};
		snow2Config.spin = 40f;
		snow2Config.acceleration = 30f;
		snow2Config.damping = 0f;
		snow2Config.fadeInTime = 10f;
		snow2Config.mirrored = false;

		snow2Emitter = new ParticleEmitter();
		snow2Emitter.start(snow2Config, 700, width, height, scale);

		ParticleConfig softSnowConfig = new ParticleConfig(config);
		softSnowConfig.texture = "draw_particle_snow_soft.png";
		softSnowConfig.speed = 300f;
		softSnowConfig.startSize = 30f;
		softSnowConfig.startSizeVariance = 20f;
		softSnowConfig.endSize = 70f;
		softSnowConfig.endSizeVariance = 10f * 3f;
		// Only the start and mid colors change; the end color keeps the base fourth entry of 0.
		softSnowConfig.startColor = new float[] {1f, 1f, 1f, 0.1f};
		softSnowConfig.midColor = new float[] {0f, 0f, 0f, 0.1f};

		softSnowEmitter = new ParticleEmitter();
		softSnowEmitter.start(softSnowConfig, 120, width, height, scale);

		ParticleConfig snow3Config = new ParticleConfig(config);
		snow3Config.texture = "draw_particle_snow3.png";
		snow3Config.speed = 50f;
		snow3Config.startSize = 10f;
		snow3Config.startSizeVariance = 5f;
		snow3Config.endSize = 20f;
		snow3Config.endSizeVariance = 20f;
		snow3Config.spin = 20f;
		snow3Config.acceleration = 40f;
		// The only layer with mirrored set to true.
		snow3Config.mirrored = true;

		snow3Emitter = new ParticleEmitter();
		snow3Emitter.start(snow3Config, 800, width, height, scale);

		ParticleConfig softerSnowConfig = new ParticleConfig(config);
		softerSnowConfig.texture = "draw_particle_snow_softer.png";
		softerSnowConfig.speed = 600f;
		// The largest layer, starting at 80 ± 50 and growing to 100 ± 50, with the highest speed
		// of 600.
		softerSnowConfig.startSize = 80f;
		softerSnowConfig.startSizeVariance = 50f;
		softerSnowConfig.endSize = 100f;
		softerSnowConfig.endSizeVariance = 25f * 2;
		softerSnowConfig.startColor = new float[] {1f, 1f, 1f, 0.15f};
		softerSnowConfig.midColor = new float[] {0f, 0f, 0f, 0.10f};

		softerSnowEmitter = new ParticleEmitter();
		softerSnowEmitter.start(softerSnowConfig, 120, width, height, scale);

		emitters.add(this.snow1Emitter);
		emitters.add(this.snow2Emitter);
		emitters.add(this.softSnowEmitter);
		emitters.add(this.snow3Emitter);
		emitters.add(this.softerSnowEmitter);
	}

	@Override
	public final void update(float dt, float opacity) {
		for (ParticleEmitter flakeEmitter : this.emitters) {
			flakeEmitter.update(dt, opacity);
		}
	}

	@Override
	public final void pause() {
		for (ParticleEmitter flakeEmitter : this.emitters) {
			flakeEmitter.render();
		}
	}

	@Override
	public final void resume() {
		for (ParticleEmitter flakeEmitter : this.emitters) {
			flakeEmitter.destroy();
		}
	}
}
