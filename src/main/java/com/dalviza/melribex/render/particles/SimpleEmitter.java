/*
 * Common contract for the emitter groups: start with surface size, update with a step and opacity,
 * pause and resume.
 */
package com.dalviza.melribex.render.particles;

/**
 * Group of particle emitters
 * 
 */
public interface SimpleEmitter {

	public abstract void start(int width, int height, float aspectRatio);
	public abstract void update(float dt, float opacity);
	public abstract void pause();
	public abstract void resume();
}
