/*
 * Renders a textured quad that pulses in size and in colour-grading strength with the audio.
 * update caches the level meter reading, and draw combines its square with the beat amplitude to
 * scale the quad about the point (0.5, 0.5) and to set how much lookup-table grading the fragment
 * shader blends in. update should run before draw each frame so the current level is used. Until
 * the first update, level is 0, so the quad is drawn unscaled and ungraded.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

public class BoomboxNode extends VibeNode {
    private static String logTag = "FG/BoomboxNode";
    /**
     * Latest level-meter reading, written by update and read by draw. It is squared before use, so
     * small levels have little effect: 0.3 becomes 0.09.
     */
    float level;

    public BoomboxNode(RenderEffectMeta meta) {
        super(meta);
    }

    @Override
    public final boolean createProgram() {
        // The fragment shader grades colour with an 8x8 tiled lookup texture. Blue picks two
        // adjacent tiles out of 64, red and green pick the position inside a tile, and the two
        // samples are blended by blue's fraction. For blue 0.5, blueColor is 31.5, so tiles (7,3)
        // and (0,4) are sampled and mixed half and half. That result is mixed with the source
        // colour by uFilterStrength and multiplied by uColor.
        programId = OpenGLResourceManager.linkProgram(
            "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = aTextureCoord;\n" +
                "}\n",
            "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sExternalTexture;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D uFilterTexture;\n" +
                "uniform float uLookupTextureDim; \n" +
                "uniform float uFilterStrength;\n" +
                "uniform int uTextureChoice;\n" +
                "uniform vec4 uColor;\n" +
                "vec3 applyLookupImage(vec3 inputColor, sampler2D lookupTexture) { \n" +
                "    float blueColor = inputColor.b * 63.0; \n" +
                "    \n" +
                "    vec2 quad1; \n" +
                "    quad1.y = floor(floor(blueColor) / 8.0); \n" +
                "    quad1.x = floor(blueColor) - (quad1.y * 8.0); \n" +
                "    \n" +
                "    vec2 quad2; \n" +
                "    quad2.y = floor(ceil(blueColor) / 8.0); \n" +
                "    quad2.x = ceil(blueColor) - (quad2.y * 8.0); \n" +
                "    \n" +
                "    vec2 texPos1; \n" +
                "    texPos1.x = (quad1.x * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.r); \n" +
                "    texPos1.y = (quad1.y * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.g); \n" +
                "    \n" +
                "    vec2 texPos2;\n" +
                "    texPos2.x = (quad2.x * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.r); \n" +
                "    texPos2.y = (quad2.y * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.g); \n" +
                "    \n" +
                "    vec3 newColor1 = texture2D(lookupTexture, texPos1).rgb; \n" +
                "    vec3 newColor2 = texture2D(lookupTexture, texPos2).rgb; \n" +
                "    \n" +
                "    return clamp(mix(newColor1, newColor2, fract(blueColor)), 0.0, 1.0); \n" +
                "} \n" +
                "\n" +
                "void main() {\n" +
                "   vec3 originalColor;\n" +
                "   float fff = uFilterStrength;\n" +
                "   if (uTextureChoice == 0) {\n" +
                "       originalColor = clamp(texture2D(sExternalTexture, vTextureCoord).rgb, 0.0, 1.0); \n" +
                "   } else {\n" +
                "       originalColor = clamp(texture2D(sTexture, vTextureCoord).rgb, 0.0, 1.0);\n" +
                "   }\n" +
                "   vec3 filteredColor = mix(originalColor, applyLookupImage(originalColor, uFilterTexture), uFilterStrength); \n" +
                "   gl_FragColor = vec4(filteredColor, 1.0) * uColor;\n" +
                "}\n"
        );

        // A zero id means linking failed, so the node reports failure without reaching
        // super.createProgram.
        if (programId == 0) {
            Log.error(logTag, "Program was not created successfully");
            return false;
        }
        return super.createProgram();
    }

    @Override
    public final boolean update(RenderCommand command) {
        super.update(command);
        // The result of super.update is ignored, so this always reports success.
        level = command.levelMeter.getLevel();
        return true;
    }

    @Override
    public final boolean draw(RenderCommand command) {
        if (super.draw(command)) {
            float currentBPMAmplitude = command.beat.amplitude;
            // Grows with the square of the level times the beat amplitude. Level 0.5 and amplitude
            // 0.8 give 0.2, so the quad is drawn at 1.2 times its size.
            float scale = (float)Math.pow(level, 2) * currentBPMAmplitude;
            // translateM and scaleM each multiply mvpMatrix on the right, so vertices are shifted
            // by -0.5, scaled, then shifted back. This keeps the point (0.5, 0.5) fixed while the
            // quad grows.
            Matrix.translateM(mvpMatrix, 0, 0.5f, 0.5f, 0);
            Matrix.scaleM(mvpMatrix, 0, 1 + scale, scale + 1, 1);
            Matrix.translateM(mvpMatrix, 0, -0.5f, -0.5f, 0);
            // Uses the same product times 5, clamped to [0, 1] because it is a mix factor. A
            // product of 0.2 becomes 1.0 (full grade), while level 0.3 and amplitude 0.5 give
            // 0.225.
            float smoothScale = currentBPMAmplitude * (float)Math.pow(level, 2) * 5;
            smoothScale = Math.max(Math.min(smoothScale, 1), 0);
            GLES20.glUniform1f(filterStrengthLocation, smoothScale);
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
            OpenGLResourceManager.checkGlError("glUniformMatrix4fv");
            // White leaves the graded colour unchanged when the shader multiplies by uColor.
            GLES20.glUniform4f(colorLocation, 1.0f, 1.0f, 1.0f, 1.0f);
            OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");

            // Draw the rectangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            OpenGLResourceManager.checkGlError("glDrawArrays");
            return true;
        }
        return false;
    }

    @Override
    public final boolean release() {
        return super.release();
    }
}
