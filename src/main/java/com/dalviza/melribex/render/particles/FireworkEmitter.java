/*
 * Builds a fireworks effect from three SpawnParticleEmitter instances. The first is a launcher at
 * offset (0.5, 0.8) paired with a large burst config. The other two sit at offsets (0.05, -0.05)
 * and (0.95, -0.05), are aimed at 88 and 92 degrees, and share a smaller burst config. Launcher
 * configs come from createConfig scaled by height/width. Burst configs start from createConfig(0)
 * and then overwrite the speed and gravity that the zero cleared. start fills the bursts and
 * sparks lists, and update, pause and resume walk sparks first and then bursts, passing the same
 * arguments to each.
 */
package com.dalviza.melribex.render.particles;

import java.util.ArrayList;
import java.util.List;

import com.dalviza.melribex.render.particles.ParticleConfig.ColorData;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fireworks emitter
 * 
 */
public class FireworkEmitter implements SimpleEmitter {
	/**
	 * Holds the single launcher built with the large burst config; only start fills it, and each
	 * further start call appends another launcher.
	 */
	public List<SpawnParticleEmitter> bursts;
	/**
	 * Holds the two corner launchers that share the burst2 config array; the lifecycle loops visit
	 * this list before bursts.
	 */
	public List<SpawnParticleEmitter> sparks;
	
	/**
	 * Both lists start empty, so update, pause and resume do nothing until start has run.
	 */
	public FireworkEmitter() {
		bursts = new ArrayList<SpawnParticleEmitter>();
		sparks = new ArrayList<SpawnParticleEmitter>();
	}
	
	@Override
    public final void start(int width, int height, float scale) {		
		// Explosion particles
		ColorData burstColors = new ColorData(
				new float[] {1f, 1f, 1f, 1f},
				new float[]{0f, 0f, 0f, 0f},
				new float[]{1f, 1f, 1f, 0f},
				new float[]{0f, 0f, 0f, 0f});
		
		// Passing 0 makes createConfig's speed, speedVariance and gravity zero; the lines below
		// replace them with fixed values, so this burst does not depend on the surface ratio.
		ParticleConfig burstConfig = createConfig(0f);
		
		// Each setting below overrides the base; fields not set here, such as wind, turbulence,
		// shape, spawnAngle and spawnAngleVariance 20, keep createConfig's values.
		burstConfig.oneShot = false;
		burstConfig.spawnDelay = 0.04f;
		burstConfig.offset = new float[] {0f, 0f};
		burstConfig.velocity = new float[] {0f, 0f};
		burstConfig.angle = 0f;
		burstConfig.angleVariance = 360f;
		burstConfig.speed = 300f;
		burstConfig.speedVariance = 100f;
		burstConfig.lifetime = 0.5f;
		burstConfig.lifetimeVariance = 0.2f;
		burstConfig.gravity = new float[] {0f, -300f};
		burstConfig.damping = -200f;
		burstConfig.fadeInTime = 500f;
		burstConfig.spin = 0f;
		burstConfig.acceleration = 400f; 
		// The four color arrays are taken by reference from burstColors, not copied.
		burstConfig.startColor = burstColors.startColor;
		burstConfig.midColor = burstColors.midColor;
		burstConfig.endColor = burstColors.endColor;
		burstConfig.fadeColor = burstColors.fadeColor;	
		burstConfig.texture = "draw_particle_bullet.png";
		burstConfig.startSize = 8f;
		burstConfig.startSizeVariance = 0f;
		burstConfig.endSize = 8f;
		burstConfig.endSizeVariance = 16f;
		burstConfig.maxParticles = 300000f;
		burstConfig.maxAge = 0.1f;
		// Replaces createConfig's additive GL_SRC_ALPHA/GL_ONE blending with GL_ONE and
		// GL_ONE_MINUS_SRC_ALPHA.
		burstConfig.srcBlend = GL10.GL_ONE;
		burstConfig.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		ParticleConfig[] thisConfig = new ParticleConfig[] {						
				burstConfig
		};
		
		// For a 1080x1920 surface the ratio is about 1.778, giving speed 675*1.778 = 1200,
		// speedVariance about 49.8 and gravity y about -599.1. The float cast avoids integer
		// division, which would give 1 here and 0 in landscape. A width of 0 yields Infinity, or
		// NaN if height is also 0.
		ParticleConfig emitterConfig = createConfig((float)height/width);		
		emitterConfig.offset = new float[] {0.5f, 1-0.2f};
		// Replaces the base velocity of {20, 0}.
		emitterConfig.velocity = new float[] {300,50};
		emitterConfig.oneShot = true;
		// This launcher is one-shot with a fixed 0.01 lifetime, while the corner launchers keep
		// the base 1.3 ± 0.2.
		emitterConfig.lifetime = 0.01f;
		emitterConfig.lifetimeVariance = 0f;		
		
		SpawnParticleEmitter bombParticleEmitter = new SpawnParticleEmitter();
		// The launcher config, the one-element child config array and the count 5 go to spawn
		// together with the surface size and scale.
		bombParticleEmitter.spawn(emitterConfig, thisConfig, 5, width, height, scale);		

		// Burst particles
		ColorData burst2Colors = new ColorData(
				new float[] {1f, 1f, 1f, 1f},
				new float[]{1f, 1f, 1f, 0f},
				new float[]{1f, 1f, 1f, 0f},
				new float[]{0f, 0f, 0f, 0.3f});
		
		// Same values as burstConfig except the colors and the sizes: start and end size are 2
		// instead of 8, and endSizeVariance is 12 instead of 16.
		ParticleConfig burst2Config = createConfig(0f);						
		burst2Config.oneShot = false;
		burst2Config.spawnDelay = 0.04f;
		burst2Config.offset = new float[] {0f, 0f};
		burst2Config.velocity = new float[] {0f, 0f};
		burst2Config.angle = 0f;
		burst2Config.angleVariance = 360f;
		burst2Config.speed = 300f;
		burst2Config.speedVariance = 100f;
		burst2Config.lifetime = 0.5f;
		burst2Config.lifetimeVariance = 0.2f;
		burst2Config.gravity = new float[] {0f, -300f};
		burst2Config.damping = -200f;
		burst2Config.fadeInTime = 500f;
		burst2Config.spin = 0f;
		burst2Config.acceleration = 400f; 
		burst2Config.startColor = burst2Colors.startColor;
		burst2Config.midColor = burst2Colors.midColor;
		burst2Config.endColor= burst2Colors.endColor;
		burst2Config.fadeColor = burst2Colors.fadeColor;
		burst2Config.texture = "draw_particle_bullet.png";
		burst2Config.startSize = 2f;
		burst2Config.startSizeVariance = 0f;
		burst2Config.endSize = 2f;
		burst2Config.endSizeVariance = 12f;
		burst2Config.maxParticles = 300000f;
		burst2Config.maxAge = 0.1f;
		burst2Config.srcBlend = GL10.GL_ONE;
		burst2Config.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		ParticleConfig[] burst2 = new ParticleConfig[] {						
				burst2Config
		};
		
		bursts.add(bombParticleEmitter);
		
		ParticleConfig emitterConfig2 = createConfig((float)height/width);		
		// Only offset, angle and oneShot change, so this launcher uses the ratio-scaled speed and
		// gravity and the base 1.3 s lifetime.
		emitterConfig2.offset = new float[] {0.05f, -0.05f};
		emitterConfig2.angle = 88f;
		
		emitterConfig2.oneShot = true;		
		
		SpawnParticleEmitter bombParticleEmitter2 = new SpawnParticleEmitter();
		// Both corner launchers receive the same burst2 array instance and the count 2.
		bombParticleEmitter2.spawn(emitterConfig2, burst2, 2, width, height, scale);		

		ParticleConfig emitterConfig3 = createConfig((float)height/width);		
		// Mirrors the left launcher: x 0.95 = 1 - 0.05 and angle 92 = 180 - 88, both symmetric
		// about the base values 0.5 and 90.
		emitterConfig3.offset = new float[] {0.95f, -0.05f};
		emitterConfig3.angle = 92f;
		emitterConfig3.oneShot = true;
		
		SpawnParticleEmitter bombParticleEmitter3 = new SpawnParticleEmitter();
		bombParticleEmitter3.spawn(emitterConfig3, burst2, 2, width, height, scale);				

		sparks.add(bombParticleEmitter2);
		sparks.add(bombParticleEmitter3);
	}
	
	@Override
    public final void update(float dt, float opacity) {
		// Sparks advance before bursts, each with the same dt and opacity.
		for (SpawnParticleEmitter sparkEmitter : this.sparks) {
			sparkEmitter.update(dt, opacity);
		}

		for (SpawnParticleEmitter burstEmitter : this.bursts) {
			burstEmitter.update(dt, opacity);
		}
	}

	@Override
    public final void pause() {
		for (SpawnParticleEmitter sparkEmitter : this.sparks) {
			sparkEmitter.render();
		}

		for (SpawnParticleEmitter burstEmitter : this.bursts) {
			burstEmitter.render();
		}
	}
	
	@Override
    public final void resume() {
		for (SpawnParticleEmitter sparkEmitter : this.sparks) {
			sparkEmitter.destroy();
		}

		for (SpawnParticleEmitter burstEmitter : this.bursts) {
			burstEmitter.destroy();
		}
	}
	
	/**
	 * Returns a fresh config with its own arrays on every call, so callers can change it freely.
	 * Only speed, speedVariance and gravity y depend on aspectRatio, and a ratio of 0 makes them 0
	 * (gravity y becomes -0).
	 */
	private static ParticleConfig createConfig(float aspectRatio) {
		ParticleConfig config = new ParticleConfig();
		config.oneShot = false;
		config.spawnDelay = 0.075f;
		config.offset = new float[] {0.5f, -0.05f};
		config.velocity = new float[] {20f, 0f};
		config.speed = 675f * aspectRatio;
		config.speedVariance = 28f * aspectRatio;
		config.lifetime = 1.3f;
		config.lifetimeVariance = 0.2f;
		config.angle = 90f;	
		config.angleVariance = 0f;
		config.gravity = new float[] {0f, -337f * aspectRatio};
		config.damping = -2f;		
		config.fadeInTime = 50f;
		config.spin = 0f;
		config.acceleration = -200f; 
		config.wind = new float[] {0f, 0f};
		config.turbulence = 0f;
		config.startColor = new float[] {1f, 1f, 1f, 1f};	
		config.midColor = new float[] {0f, 0f, 0f, 0f};
		config.endColor= new float[] {1f, 0f, 0f, 1f};
		config.fadeColor = new float[] {0f, 0f, 0f, 0f};
		config.startSize = 6f;
		config.startSizeVariance = 0f;
		config.endSize = 3f;
		config.endSizeVariance = 0f;
		config.maxAge = -1f;
		config.srcBlend = GL10.GL_SRC_ALPHA;
		config.dstBlend = GL10.GL_ONE;
		config.spawnRadius = 0f;
		config.spawnAngle = 45f;		
		config.spawnRadiusVariance = 0f;
		config.spawnAngleVariance = 20f;
		config.maxParticles = 0f;
		config.shape = 0;
		config.texture = "draw_particle_square.png";
		
		return config;
	}
}
