/*
 * Builds a snowfall from seven ParticleEmitter layers that share one base config and differ only
 * in texture, start size and particle count. start copies the base once per layer through the copy
 * constructor, starts each layer, then records them in emitters in order. update, pause and resume
 * forward to every layer in that order.
 */
package com.dalviza.melribex.render.particles;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Falling snow emitter
 * 
 */
public class FlakeEmitter implements SimpleEmitter {
	/**
	 * Direct references to the seven layers; the loops read emitters instead, which holds the same
	 * objects after start.
	 */
	ParticleEmitter flakeEmitter1, flakeEmitter2, flakeEmitter3, flakeEmitter4, flakeEmitter5, flakeEmitter6, flakeEmitter7;
	
	/**
	 * Empty until start runs, so the other three methods have no effect before then; a second
	 * start appends seven more layers.
	 */
	private List<ParticleEmitter> emitters = new ArrayList<ParticleEmitter>();
	
	@Override
    public final void start(int width, int height, float scale) {		
		ParticleConfig config = new ParticleConfig();
		config.offset = new float[] {0.5f, 1 + 0.05f};
		config.velocity = new float[] {600f, 0f};
		config.speed = 100f;		
		// Several values are written as products: speedVariance is 150 and lifetimeVariance 2.
		// Further down, startSizeVariance is 40, endSize 40, endSizeVariance 60 and
		// spawnRadiusVariance 900.
		config.speedVariance = 50f * 3f;
		config.lifetime = 10f;
		config.lifetimeVariance = 0.4f * 5f;
		config.angle = 270f;
		config.angleVariance = 90f;
		config.gravity = new float[] {0f, -10f};
		config.damping = -2f;		
		config.fadeInTime = 50f;
		config.spin = 0f;
		config.acceleration = -200f; 
		config.wind = new float[] {2000f, 2000f};
		config.turbulence = 0.005f;
		config.startColor = new float[] {1f, 1f, 1f, 0.6f};	
		config.midColor = new float[] {0f, 0f, 0f, 0.4f};
		config.endColor= new float[] {1f, 1f, 1f, 0f};
		config.fadeColor = new float[] {0f, 0f, 0f, 0f};
		config.startSize = 20f;
		config.startSizeVariance = 20f * 2;
		config.endSize = 20f * 2;
		config.endSizeVariance = 20 * 3;
		config.maxAge = -1f;
		config.srcBlend = GL10.GL_ONE;
		config.dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
		
		config.spawnRadius = 0f;
		config.spawnAngle = 0f;		
		config.spawnRadiusVariance = 30f * 30f;
		config.spawnAngleVariance = 90f;
		config.texture = "draw_particle_snowflake1.png";			
		
		// The copy constructor clones the arrays, so a layer's later edits never reach the base or
		// the other layers; this first layer repeats the base texture and size 20.
		ParticleConfig flake1Config = new ParticleConfig(config);
		flake1Config.texture = "draw_particle_snowflake1.png";
		flake1Config.startSize = 20f;
		
		flakeEmitter1 = new ParticleEmitter();
		// Start sizes step down by 2 from 20 to 8, while the counts passed as the second argument
		// run 100, 80, 90, 100, 110, 120 and 130.
		flakeEmitter1.start(flake1Config, 100, width, height, scale);
		
		ParticleConfig flake2Config = new ParticleConfig(config);
		flake2Config.texture = "draw_particle_snowflake2.png";
		flake2Config.startSize = 18f;
		
		flakeEmitter2 = new ParticleEmitter();
		flakeEmitter2.start(flake2Config, 80, width, height, scale);
		
		ParticleConfig flake3Config = new ParticleConfig(config);
		flake3Config.texture = "draw_particle_snowflake3.png";
		flake3Config.startSize = 16f;
		
		flakeEmitter3 = new ParticleEmitter();
		flakeEmitter3.start(flake3Config, 90, width, height, scale);
		
		ParticleConfig flake4Config = new ParticleConfig(config);
		flake4Config.texture = "draw_particle_snowflake4.png";
		flake4Config.startSize = 14f;
		
		flakeEmitter4 = new ParticleEmitter();
		flakeEmitter4.start(flake4Config, 100, width, height, scale);
		
		ParticleConfig flake5Config = new ParticleConfig(config);
		flake5Config.texture = "draw_particle_snowflake5.png";
		flake5Config.startSize = 12f;
		
		flakeEmitter5 = new ParticleEmitter();
		flakeEmitter5.start(flake5Config, 110, width, height, scale);
		
		ParticleConfig flake6Config = new ParticleConfig(config);
		flake6Config.texture = "draw_particle_snowflake6.png";
		flake6Config.startSize = 10f;
		
		flakeEmitter6 = new ParticleEmitter();
		flakeEmitter6.start(flake6Config, 120, width, height, scale);
		
		ParticleConfig flake7Config = new ParticleConfig(config);
		flake7Config.texture = "draw_particle_snowflake7.png";
		flake7Config.startSize = 8f;
		
		flakeEmitter7 = new ParticleEmitter();
		flakeEmitter7.start(flake7Config, 130, width, height, scale);
		
		emitters.add(flakeEmitter1);
		emitters.add(flakeEmitter2);
		emitters.add(flakeEmitter3);
		emitters.add(flakeEmitter4);
		emitters.add(flakeEmitter5);
		emitters.add(flakeEmitter6);
		emitters.add(flakeEmitter7);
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
