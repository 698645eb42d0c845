/*
 * Builds a heart effect from two ParticleEmitter copies of one base config with a heart mask
 * texture. One is a stream colored {1, 0, 0.5, 1}, and the other a shape-50 layer with zero speed
 * and gravity. start passes its third argument through to each emitter as the last argument, and
 * update, pause and resume forward to both in the order added.
 */
package com.dalviza.melribex.render.particles;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/*
 * Heart shaped particles
 * 
 */
public class HeartEmitter implements SimpleEmitter {

	/**
	 * Public, unlike burstEmitter; start sets both, and both are also held in emitters.
	 */
	public ParticleEmitter	heartEmitter;
	ParticleEmitter			burstEmitter;

	private List<ParticleEmitter>	emitters	= new ArrayList<ParticleEmitter>();

	@Override
	public final void start(int width, int height, float aspectRatio) {

		// The base config is never started itself; only its two copies are.
		ParticleConfig particleConfig = new ParticleConfig();
		particleConfig.offset = new float[] {0.5f, -0.05f};
		particleConfig.velocity = new float[] {600f, 0f};
		particleConfig.speed = 750f;
		particleConfig.speedVariance = 250f;
		particleConfig.lifetime = 1.5f;
		particleConfig.lifetimeVariance = 1f;
		particleConfig.angle = 90f;
		particleConfig.angleVariance = 20f;
		particleConfig.gravity = new float[] {0f, -600f};
		particleConfig.damping = -2f;
		particleConfig.fadeInTime = 50f;
		particleConfig.spin = 0f;
		particleConfig.acceleration = -200f;
		particleConfig.wind = new float[] {0f, 0f};
		particleConfig.turbulence = 0f;
		particleConfig.startColor = new float[] {1f, 1f, 1f, 1f};
		particleConfig.midColor = new float[] {0f, 0f, 0f, 0.0f};
		particleConfig.endColor = new float[] {1f, 1f, 1f, 0f};
		particleConfig.fadeColor = new float[] {0f, 0f, 0f, 0f};
		particleConfig.shape = 0;
		particleConfig.startSize = 60f;
		particleConfig.startSizeVariance = 10f;
		particleConfig.endSize = 60f;
		particleConfig.endSizeVariance = 20f;
		particleConfig.maxAge = -1f;
		particleConfig.srcBlend = GL10.GL_ONE;
		particleConfig.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
		particleConfig.spawnRadius = 0f;
		particleConfig.spawnAngle = 50f;
		particleConfig.spawnRadiusVariance = 0f;
		particleConfig.spawnAngleVariance = 40f;
		particleConfig.texture = "draw_particle_heartmask.png";

		ParticleConfig heartConfig = new ParticleConfig(particleConfig);
		heartConfig.startColor = new float[] {1f, 0f, 0.5f, 1.0f};
		heartConfig.midColor = new float[] {1f, 0f, 0.5f, 1.0f};
		// Sets maxParticles to 300 on this copy, while the count handed to start below is 0.
		heartConfig.maxParticles = 300f;

		heartEmitter = new ParticleEmitter();
		// The third parameter, named aspectRatio here, is forwarded in the position where the
		// other groups pass scale.
		heartEmitter.start(heartConfig, 0, width, height, aspectRatio);

		// With speed, speedVariance and gravity all 0 and lifetime fixed at 2, this copy keeps the
		// base angle, damping and acceleration but changes velocity to {600, 1000}.
		ParticleConfig burstConfig = new ParticleConfig(particleConfig);
		burstConfig.velocity = new float[] {600f, 1000f};
		burstConfig.lifetime = 2.0f;
		burstConfig.lifetimeVariance = 0f;
		burstConfig.shape = 50;
		burstConfig.speed = 0f;
		burstConfig.speedVariance = 0f;
		burstConfig.gravity = new float[] {0f, 0f};
		burstConfig.startSize = 40f;
		burstConfig.startSizeVariance = 5f;
		burstConfig.endSize = 60f;
		burstConfig.endSizeVariance = 20f;
		burstConfig.startColor = new float[] {1f, 1f, 1f, 0.5f};

		burstEmitter = new ParticleEmitter();
		burstEmitter.start(burstConfig, 50, width, height, aspectRatio);

		// Order here fixes the order in which the loops visit the two emitters: heart first, then
		// burst.
		emitters.add(this.heartEmitter);
		emitters.add(this.burstEmitter);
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
