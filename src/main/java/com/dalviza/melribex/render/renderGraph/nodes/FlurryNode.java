/*
 * Renders the current frame through the same lookup-filter shader as a full-strength pass and
 * drives a flurry particle emitter from the render command's clock. Construction starts the
 * emitter for the viewport. createProgram must succeed before draw can do anything. Each draw sets
 * the strength, matrix and color uniforms, draws one quad, updates the emitter and then pauses it.
 * release resumes the emitter and defers the rest of cleanup to the parent node.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.particles.FlurryEmitter;
import com.dalviza.melribex.render.particles.SimpleEmitter;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

public class FlurryNode extends VibeNode {
    private static String logTag = "FG/FlakeNode";

    /**
     * Owned by this node for its whole life; start, update, pause and resume are all called from
     * the methods below.
     */
    private SimpleEmitter emitter = new FlurryEmitter();


    public FlurryNode(RenderEffectMeta inputMeta, int viewPortWidth, int viewPortHeight) {
        super(inputMeta);

        // The third argument is width over height in floating point, for example 1280 by 720 gives
        // about 1.78.
        emitter.start(viewPortWidth, viewPortHeight, (float)viewPortWidth / (float)viewPortHeight);
    }

    @Override
    public final boolean createProgram() {
        // The shader clamps the sampled color to 0..1 before the lookup so the tile index derived
        // from blue stays within 0..63. Red and green are mapped across each tile minus one texel,
        // offset by half a texel, so a value of 0 or 1 lands on a texel center rather than on the
        // border of a neighboring tile.
        programId = OpenGLResourceManager.linkProgram(

                   "" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vTextureCoord = aTextureCoord;\n" +
                    "}\n",
                    "" +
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
        // A zero id means linking failed, so false is returned without running the parent's setup.
        if(programId == 0) {
            Log.error(logTag, "Program was not created successfully");
            return false;
        }
        return super.createProgram();
    }

    @Override
    public final boolean draw(RenderCommand inputCommand) {
        if(!super.draw(inputCommand)) {
            return false;
        }

        // Setting strength to 1.0 makes the mix in the shader return only the lookup-table color.
        GLES20.glUniform1f(filterStrengthLocation, 1.0F);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

        // Draw the rectangle.
        GLES20.glUniform4f(colorLocation, 1.0F, 1.0F, 1.0F, 1.0F);
        OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");
        // Four vertices in strip order form two triangles covering one rectangle, and the position
        // and texture-coordinate attributes must already be set up for this program.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        OpenGLResourceManager.checkGlError("glDrawArrays");

        // Milliseconds become seconds for the emitter, so a timeMs of 2500 arrives as 2.5. The
        // second argument is the effect strength, not a clock value.
        float currentTime = inputCommand.timeMs / 1000.0f;
        float normalizedTime = inputCommand.effectStrength.value;

        emitter.update(currentTime, normalizedTime);

        // The emitter is paused after every update, and only release resumes it.
        emitter.pause();
        return true;
    }

    @Override
    public final boolean release() {
        emitter.resume();
        return super.release();
    }
}
