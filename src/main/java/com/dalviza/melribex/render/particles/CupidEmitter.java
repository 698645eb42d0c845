/*
 * Builds a fixed particle scene. start creates one ParticleEmitter per atlas texture in three
 * groups, and places each of 18 reference positions as a single particle in one of them. It then
 * adds one separate emitter holding a single particle, and keeps every emitter in one list.
 * update, pause and resume each walk that list in the order it was filled. Before start the list
 * is empty, so those calls do nothing.
 */
package com.dalviza.melribex.render.particles;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CupidEmitter implements SimpleEmitter {

    /**
     * start only adds to this list and never clears it.
     */
    private List<ParticleEmitter> emitters;
    /**
     * Each AtlasTexture is built from an asset file name and an integer; start makes one emitter
     * per entry of each list.
     */
    private List<ParticleEmitter.AtlasTexture> loveHeartTextures;
    private List<ParticleEmitter.AtlasTexture> loveStarTextures;
    private List<ParticleEmitter.AtlasTexture> loveHeartFillTextures;

    /**
     * Builds only the texture lists; emitters are created in start.
     */
    public CupidEmitter() {
        emitters = new ArrayList<ParticleEmitter>();

        loveHeartTextures = new ArrayList<ParticleEmitter.AtlasTexture>();
        loveHeartTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-loveheart1.png", 2));
        loveHeartTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-loveheart2.png", 2));
        loveHeartTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-loveheart3.png", 3));
        loveHeartTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-loveheart4.png", 2));

        loveStarTextures = new ArrayList<ParticleEmitter.AtlasTexture>();
        loveStarTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-lovestar1.png", 2));

        loveHeartFillTextures = new ArrayList<ParticleEmitter.AtlasTexture>();
        loveHeartFillTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-loveheartfill1.png", 2));
        loveHeartFillTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-loveheartfill2.png", 2));
        loveHeartFillTextures.add(new ParticleEmitter.AtlasTexture("draw-particle-lovestarfill1.png", 3));
    }

    @Override
    public final void start(int width, int height, float displayDensity) {
        float thumbWidth = .5625f;
        // Worked: density 0.5625 gives 1, which means no scaling. Density 2 gives (0.28125 - 1) *
        // 0.8 + 1 = 0.425, which shrinks sizes and positions.
        float scaleFactor = (((thumbWidth / displayDensity) - 1) * .8f) + 1;
        // Reference canvas, 375 by 667 units, in which the position table below is written.
        float[] refDimensions = new float[] {
            375f, 667f
        };

        // Shared base config; each emitter config below copies it and overrides the fields it
        // needs.
        ParticleConfig defaultConfig = new ParticleConfig();
        defaultConfig.offset = new float[] {
            .5f, .5f
        };
        defaultConfig.velocity = new float[] {
            0f, 0f
        };
        defaultConfig.lifetime = 100000000;
        defaultConfig.startColor = new float[] {
            1, 1, 1, 1
        };
        defaultConfig.midColor = new float[] {
            0, 0, 0, 0
        };
        defaultConfig.endColor = new float[] {
            1, 1, 1, 1
        };
        defaultConfig.fadeColor = new float[] {
            0, 0, 0, 0
        };
        defaultConfig.shape = 100;
        defaultConfig.startSize = 35;
        defaultConfig.startSizeVariance = 0;
        defaultConfig.maxAge = -1;
        // Premultiplied-alpha blending: the source is added as is, and the destination is scaled
        // by 1 - source alpha.
        defaultConfig.srcBlend = GLES20.GL_ONE;
        defaultConfig.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        defaultConfig.spawnRadius = 0;
        defaultConfig.spawnAngle = 0;
        defaultConfig.spawnRadiusVariance = 0;
        defaultConfig.spawnAngleVariance = 0;

        // Pre-generated ratio positions.
        float[][] colors = new float[][] {
            new float[]{1f, 1f, 1f, 1f},
            new float[]{.89f, .12f, .235f, 1f},
            new float[]{1f, .34f, .44f, 1f},
        };
        // Each entry holds x, y in reference units and a particle scale. The entries are rewritten
        // in place below, but the table is rebuilt on every start call.
        Float[][] positions = new Float[][] {
            // Left side
            new Float[] {35.6f, 14.94f, 1.05f},
            new Float[] {93.5f, 78.94f, 1.15f},
            new Float[] {101.5f, 34.4f, 1.3f},
            new Float[] {152.2f, 6.4f, 1.6f},
            new Float[] {170.4f, 35.2f, .9f},
            new Float[] {188.4f, 15.2f, 1.1f},
            new Float[] {170.2f, 88.3f, 1.8f},

            // Right side
            new Float[] {251.5f, 14.1f, 1.2f},
            new Float[] {238.6f, 118.7f, 1.8f},
            new Float[] {303.7f, 25.3f, 1.6f},
            new Float[] {297.0f, 165.2f, 1.8f},
            new Float[] {309.6f, 220.4f, 1.2f},
            new Float[] {347.4f, 0.7f, 1.2f},
            new Float[] {374.2f, 25.0f, 1.6f},
            new Float[] {359.8f, 71.5f, 1.7f},
            new Float[] {352.6f, 125.3f, 2.3f},
            new Float[] {367.4f, 182.1f, 2.0f},
            new Float[] {344.1f, 287.5f, 1.5f},
        };
        List<Float[]> spawnPositions = new ArrayList<Float[]>();
        // 18 is the number of entries in positions. Each one is used exactly once by the three
        // groups below: 5 + 7 + 6.
        for (int i = 0; i < 18; i++) {
            Float[] curPos = positions[i];
            // x is pulled toward the right edge and y toward 0 by scaleFactor. Example with 0.425:
            // x 35.6 becomes 375 - 339.4 * 0.425 = 230.755, and y 14.94 becomes 6.35.
            float x = refDimensions[0] - (refDimensions[0] - curPos[0]) * (scaleFactor);
            float y = curPos[1] * (scaleFactor);
            curPos[0] = x;
            curPos[1] = y;
            spawnPositions.add(curPos); // third value is the particle scale
        }

        // order: love stars, filled hearts, hearts, love
        // emit love stars and store in array
        List<ParticleEmitter> loveStarEmitters = new ArrayList<ParticleEmitter>();
        for (ParticleEmitter.AtlasTexture atlasTexture : loveStarTextures) {
            ParticleConfig starConfig = new ParticleConfig(defaultConfig);
            // branchCount takes the atlas texture's textureId.
            starConfig.branchCount = atlasTexture.textureId;
            starConfig.shape = 0;
            starConfig.maxParticles = 300;
            float size = 35f;
            starConfig.startSize = size * (scaleFactor);
            starConfig.endSize = size * (scaleFactor);
            starConfig.spawnRadius = -30;
            starConfig.emitInterval = .2f;
            starConfig.texture = atlasTexture.name;
            starConfig.offset = new float[] {
                .5f, .9f
            };

            ParticleEmitter emitter = new ParticleEmitter();
            emitter.start(starConfig, 0, width, height, displayDensity);
            loveStarEmitters.add(emitter);
        }

        // emit star particles at specific locations
        for (int i = 0; i < 5; i++) {
            Random rand = new Random();
            // Picks a random remaining position and removes it, so no two particles share a
            // position.
            int locationIndex = rand.nextInt(spawnPositions.size());
            Float[] spawnPosition = spawnPositions.get(locationIndex);
            spawnPositions.remove(locationIndex);

            int emitterIndex = rand.nextInt(loveStarEmitters.size());
            ParticleEmitter emitter = loveStarEmitters.get(emitterIndex);
            emitter.maxParticles += 1;

            // Maps reference units to the emitter's size: x scales by width / 375, and y scales by
            // 1136 / 667 and is subtracted from the emitter height. Example: y 6.35 on height 1136
            // gives 1136 - 10.81 = 1125.19.
            spawnPosition[0] = spawnPosition[0] * (emitter.width / refDimensions[0]);
            spawnPosition[1] = emitter.height - (spawnPosition[1] * 1136 / refDimensions[1]);
            // The colour is one of three at random. The particle receives the array itself, shared
            // with every other particle given the same entry.
            emitter.emitParticle(new float[] {spawnPosition[0], spawnPosition[1]}, spawnPosition[2]).color = colors[rand.nextInt(3)];
        }
        emitters.addAll(loveStarEmitters);

        List<ParticleEmitter> loveHeartFillEmitters = new ArrayList<ParticleEmitter>();
        for (ParticleEmitter.AtlasTexture atlasTexture : loveHeartFillTextures) {
            ParticleConfig heartFillConfig = new ParticleConfig(defaultConfig);
            heartFillConfig.branchCount = atlasTexture.textureId;
            heartFillConfig.shape = 0;
            heartFillConfig.maxParticles = 300;
            float size = 35f;
            heartFillConfig.startSize = size * (scaleFactor);
            heartFillConfig.endSize = size * (scaleFactor);
            heartFillConfig.spawnRadius = -30;
            heartFillConfig.emitInterval = .2f;
            heartFillConfig.texture = atlasTexture.name;
            heartFillConfig.offset = new float[] {
                .5f, .9f
            };

            ParticleEmitter emitter = new ParticleEmitter();
            emitter.start(heartFillConfig, 0, width, height, displayDensity);
            loveHeartFillEmitters.add(emitter);
        }

        // Seven filled-heart particles are placed the same way, from the 13 positions left.
        for (int i = 0; i < 7; i++) {
            Random rand = new Random();
            int locationIndex = rand.nextInt(spawnPositions.size());
            Float[] spawnPosition = spawnPositions.get(locationIndex);
            spawnPositions.remove(locationIndex);

            int emitterIndex = rand.nextInt(loveHeartFillEmitters.size());
            ParticleEmitter emitter = loveHeartFillEmitters.get(emitterIndex);
            emitter.maxParticles += 1;

            spawnPosition[0] = spawnPosition[0] * (emitter.width / refDimensions[0]);
            spawnPosition[1] = emitter.height - (spawnPosition[1] * 1136 / refDimensions[1]);
            emitter.emitParticle(new float[] {spawnPosition[0], spawnPosition[1]}, spawnPosition[2]).color = colors[rand.nextInt(3)];
        }
        emitters.addAll(loveHeartFillEmitters);

        List<ParticleEmitter> loveHeartEmitters = new ArrayList<ParticleEmitter>();
        for (ParticleEmitter.AtlasTexture atlasTexture : loveHeartTextures) {
            ParticleConfig heartConfig = new ParticleConfig(defaultConfig);
            heartConfig.branchCount = atlasTexture.textureId;
            heartConfig.shape = 0;
            heartConfig.maxParticles = 300;
            float size = 35f;
            heartConfig.startSize = size * (scaleFactor);
            heartConfig.endSize = size * (scaleFactor);
            heartConfig.spawnRadius = -30;
            heartConfig.emitInterval = .2f;
            heartConfig.texture = atlasTexture.name;
            heartConfig.offset = new float[] {
                .5f, .9f
            };

            ParticleEmitter emitter = new ParticleEmitter();
            emitter.start(heartConfig, 0, width, height, displayDensity);
            loveHeartEmitters.add(emitter);
        }

        // Captured before the loop because each pass removes one position; bounding the loop by
        // spawnPositions.size() would stop after 3 of the 6 positions left.
        int remainingLoc = spawnPositions.size();
        for (int i = 0; i < remainingLoc; i++) {
            Random rand = new Random();
            int locationIndex = rand.nextInt(spawnPositions.size());
            Float[] spawnPosition = spawnPositions.get(locationIndex);
            spawnPositions.remove(locationIndex);

            int emitterIndex = rand.nextInt(loveHeartEmitters.size());
            ParticleEmitter emitter = loveHeartEmitters.get(emitterIndex);
            emitter.maxParticles += 1;

            spawnPosition[0] = spawnPosition[0] * (emitter.width / refDimensions[0]);
            spawnPosition[1] = emitter.height - (spawnPosition[1] * 1136 / refDimensions[1]);
            emitter.emitParticle(new float[] {spawnPosition[0], spawnPosition[1]}, spawnPosition[2]).color = colors[rand.nextInt(3)];
        }
        emitters.addAll(loveHeartEmitters);

        // emit one love particle
        float[] white = new float[] {
            1, 1, 1, 1
        };
        Random rand = new Random();
        ParticleConfig loveConfig = new ParticleConfig(defaultConfig);
        loveConfig.branchCount = 2;
        loveConfig.shape = 1;
        loveConfig.maxParticles = 300;
        float size = 35f;
        loveConfig.startSize = size * (scaleFactor);
        loveConfig.endSize = size * (scaleFactor);
        loveConfig.emitInterval = .2f;
        loveConfig.spawnRadius = -10;
        // Picks one of two textures at random on each start.
        loveConfig.texture = (rand.nextInt(2) == 0) ? "draw-particle-love1.png" : "draw-particle-love2.png";

        ParticleEmitter loveEmitter = new ParticleEmitter();
        // Unlike the other emitters, this one gets 1 as the second start argument, and its config
        // does not override offset.
        loveEmitter.start(loveConfig, 1, width, height, displayDensity);

        float[] position = new float[] {
            460f, 121f
        };
        // Anchored to the emitter's own size rather than the 375-unit reference: x keeps its
        // distance from the right edge scaled by scaleFactor, and y sits 121 * scaleFactor below
        // height. Example with scaleFactor 0.425 and width 750: x = 750 - 290 * 0.425 = 626.75.
        position[0] = loveEmitter.width - (loveEmitter.width - position[0]) * (scaleFactor);
        position[1] = loveEmitter.height - (position[1]) * (scaleFactor);

        // Scale 6, larger than any scale in the position table (at most 2.3); the colour is opaque
        // white.
        loveEmitter.emitParticle(position, 6f).color = white;
        emitters.add(loveEmitter);
    }

    @Override
    public final void update(float viewportWidth, float viewportHeight) {
        for (ParticleEmitter emitter : emitters) {
            emitter.update(viewportWidth, 1);
        }
    }

    @Override
    public final void pause() {
        for (ParticleEmitter emitter : emitters) {
            emitter.render();
        }
    }

    @Override
    public final void resume() {
        for (ParticleEmitter emitter : emitters) {
            emitter.destroy();
        }
    }
}
