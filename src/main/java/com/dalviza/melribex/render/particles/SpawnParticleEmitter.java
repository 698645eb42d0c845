/*
 * Runs a particle emitter whose dead particles each restart a pooled child emitter at the spot
 * where the particle died. spawn starts the parent emitter and builds the pool; each child is
 * started once and then stopped, so it waits in the idle queue. When a particle's lifetime has run
 * out, checkAlive hands its position to a polled child and compacts the particle array, and a
 * child that finishes puts itself back on the queue. update, render and destroy run the parent
 * first and then every child.
 */
package com.dalviza.melribex.render.particles;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Spawns particle emitters as well as particles: whenever a particle dies, an idle child emitter is restarted at its position.
 */
public class SpawnParticleEmitter extends ParticleEmitter {

    /**
     * Every child ever created, in creation order; update, render and destroy walk this list.
     */
    private List<ParticleEmitter> emitters = new ArrayList<ParticleEmitter>();
    /**
     * Children free to be restarted: filled by spawn and by each child's onFinished callback,
     * drained by checkAlive.
     */
    Queue<ParticleEmitter> idleEmitters = new LinkedList<ParticleEmitter>();

    public final void spawn(ParticleConfig parentConfig, ParticleConfig[] childConfigs, int particleCount, int w, int h, float maxSpawnDelay) {
        super.start(parentConfig, particleCount, w, h, maxSpawnDelay);

        // The pool size is 1.5 times the particle count, rounded up by the loop test: 10 particles
        // give 15 children, and 3 particles give i = 0..4, so 5 children.
        for (int i = 0; i < particleCount * 1.5; i++) {
            final ParticleEmitter particleEmitter = new ParticleEmitter();
            particleEmitter.onFinished = () -> {
                idleEmitters.add(particleEmitter);
            };
            // Child configs are dealt round-robin, so with 2 configs the children alternate
            // between them; each child is started with 100 particles.
            particleEmitter.start(childConfigs[i % childConfigs.length], 100, w, h, maxSpawnDelay);
            particleEmitter.stop();
            this.emitters.add(particleEmitter);
            idleEmitters.add(particleEmitter);
        }
    }

    @Override
    protected final boolean checkAlive(Particle p, int i) {
        if (p.lifetime > 0) {
            return true;
        } else {
            // With the queue empty the death passes with no child effect, but the particle is
            // still removed below.
            if (!this.idleEmitters.isEmpty()) {
                ParticleEmitter emitter = this.idleEmitters.poll();
                // The position is divided by this emitter's size, so (320, 240) on a 640 by 480
                // emitter gives (0.5, 0.5).
                emitter.setEmitterPosition(new float[]{p.position[0] / this.width, p.position[1] / this.height});
                emitter.restart();
            }

            // move last Particle's data here
            if (i != particleCount - 1) {
                this.particles[i].copyFrom(this.particles[particleCount - 1]);
            }
            // Removal is a swap with the last live particle, so particle order is not kept.
            --particleCount;

            return false;
        }
    }

    @Override
    public final void update(float dt, float time) {
        super.update(dt, time);

        for (int i = 0; i < this.emitters.size(); i++) {
            this.emitters.get(i).update(dt, time);
        }
    }

    @Override
    public final void render() {
        super.render();

        for (int i = 0; i < this.emitters.size(); i++) {
            this.emitters.get(i).render();
        }
    }

    @Override
    public final void destroy() {
        super.destroy();

        for (int i = 0; i < this.emitters.size(); i++) {
            this.emitters.get(i).destroy();
        }
    }

}
