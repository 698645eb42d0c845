package com.dalviza.melribex.creation.renderer;

/**
 * Coordinates of a full-screen quad drawn as a triangle strip: the vertex positions in clip space
 * and the texture coordinates matched to them, unrotated.
 */
public final class TextureRotationUtil {
    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    private TextureRotationUtil() {
    }
}
