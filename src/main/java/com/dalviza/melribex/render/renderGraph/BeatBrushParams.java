/*
 * Holds the settings of one beat brush and supplies six fixed presets through ofPreset, with
 * display names from presetName. ofPreset fills a fresh object through a switch on the preset
 * number. A number outside 0 to 5 matches no case, so the object keeps Java's default field values
 * and an empty texture path. presetName names only presets 0, 1 and 3 and returns null for every
 * other number, so a caller showing names for presets 2, 4 or 5 gets null.
 */
package com.dalviza.melribex.render.renderGraph;

public class BeatBrushParams {

    public boolean randomizeColor;
    public boolean mirrored;
    public float rotation;
    public float size;
    public int shape;
    public float velocityX;
    public float velocityY;
    public float spawnRate;
    public float lifetime;
    public int drawOrder;
    public int srcBlend;
    public int dstBlend;
    /**
     * Starts as an empty string rather than null, and preset 4 keeps it empty.
     */
    public String texturePath = "";

    public static BeatBrushParams ofPreset(int i) {
        BeatBrushParams b = new BeatBrushParams();
        // Each case sets every field, so no value depends on another preset; the blend pair is
        // identical in all six presets except 5, whose dstBlend is 1.
        switch (i) {

            case 0: // Circle
                b.randomizeColor = false;
                b.mirrored = false;
                b.rotation = 0f;
                b.size = 16;
                b.shape = 3;
                b.velocityX = 30f;
                b.velocityY = 30f;
                b.spawnRate = 1f;
                b.lifetime = 100f;
                b.drawOrder = 1;
                b.srcBlend = 770;
                b.dstBlend = 771;
                b.texturePath = "draw_particle.png";
                break;

            case 1: // Angle
                b.randomizeColor = false;
                b.mirrored = false;
                b.rotation = 0f;
                b.size = 8f;
                b.shape = 3;
                b.velocityX = 25f;
                b.velocityY = 25f;
                b.spawnRate = 1f;
                b.lifetime = 80f;
                b.drawOrder = 0;
                b.srcBlend = 770;
                b.dstBlend = 771;
                b.texturePath = "draw_particle_angle.png";
                break;

            case 2:
                b.randomizeColor = false;
                b.mirrored = false;
                // Preset 2 is the only one with a non-zero rotation other than preset 4.
                b.rotation = 35f;
                b.size = 16f;
                b.shape = 0;
                b.velocityX = 0f;
                b.velocityY = 4f;
                // The spawn rates span from 0.001 here to 1000 in preset 5.
                b.spawnRate = 0.001f;
                b.lifetime = 4f;
                b.drawOrder = 1;
                b.srcBlend = 770;
                b.dstBlend = 771;
                b.texturePath = "draw_particle.png";
                break;

            case 3: // Invisible
                b.randomizeColor = false;
                b.mirrored = false;
                b.rotation = 0f;
                b.size = 16f;
                b.shape = 3;
                // Preset 3 has zero velocity on both axes; preset 2 has zero only on X.
                b.velocityX = 0f;
                b.velocityY = 0f;
                b.spawnRate = 1f;
                b.lifetime = 70f;
                b.drawOrder = 2;
                b.srcBlend = 770;
                b.dstBlend = 771;
                b.texturePath = "draw_particle.png";
                break;

            case 4:
                // Preset 4 is the only mirrored preset, and one of two, with preset 5, that
                // randomize color.
                b.randomizeColor = true;
                b.mirrored = true;
                b.rotation = 10f;
                b.size = 5f;
                b.shape = 1;
                b.velocityX = 20f;
                b.velocityY = 60f;
                b.spawnRate = 0.02f;
                b.lifetime = 75f;
                b.drawOrder = 0;
                b.srcBlend = 770;
                b.dstBlend = 771;
                b.texturePath = "";
                break;

            case 5:
                b.randomizeColor = true;
                b.mirrored = false;
                b.rotation = 0;
                b.size = 16;
                b.shape = 3;
                b.velocityX = 20f;
                b.velocityY = 20f;
                b.spawnRate = 1000f;
                b.lifetime = 50f;
                b.drawOrder = 1;
                b.srcBlend = 770;
                b.dstBlend = 1;
                b.texturePath = "draw_particle_sparkler.png";
                break;
        }

        return b;
    }

    public static String presetName(int i) {
        switch (i) {
            case 0:
                return "Circle";
            case 1:
                return "Angle";
            case 3:
                return "Invisible";
        }

        // Reached for 2, 4, 5 and any number without a case.
        return null;
    }

}
