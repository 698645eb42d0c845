/*
 * Draws a textured quad whose lookup-table grade is driven directly by the beat amplitude, and
 * advances a CupidEmitter on each drawn frame. draw uploads the uniforms and draws the quad. It
 * then updates the emitter with the frame time in seconds and the amplitude, and pauses it.
 * release resumes the emitter before handing off to the base class. The constructor passes a null
 * meta to the base class and is protected, so only this package or a subclass can create an
 * instance.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.particles.CupidEmitter;
import com.dalviza.melribex.render.particles.SimpleEmitter;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

public class CupidNode extends VibeNode {
    private static String logTag = "FG/CupidNode";
    /**
     * Owned by this node, updated and paused only from draw, and resumed only from release.
     */
    private SimpleEmitter emitter = new CupidEmitter();

    protected CupidNode() {
        super(null);
    }

    @Override
    public final boolean createProgram() {
        // The fragment shader samples the external OES texture when uTextureChoice is 0 and
        // sTexture otherwise. It then blends toward the lookup-table result by uFilterStrength:
        // strength 0 leaves the source colour, and 1 gives the full grade.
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

        // A zero id means linking failed, so this logs and returns false without running
        // super.createProgram.
        if (programId == 0) {
            Log.error(logTag, "Program was not created successfully");
            return false;
        }
        return super.createProgram();
    }

    @Override
    public final boolean draw(RenderCommand command) {
        // When the base draw declines, nothing is uploaded, drawn or emitted, and false is passed
        // back.
        if (super.draw(command)) {
            // Upload the MVP matrix.
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
            OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

            GLES20.glUniform4f(colorLocation, 1.0f, 1.0f, 1.0f, 1.0f);
            OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");

            // The raw beat amplitude is the mix factor: 0 shows the source colour, 1 the full
            // grade and 0.5 an even blend. No clamping is done here.
            GLES20.glUniform1f(filterStrengthLocation, command.beat.amplitude);

            // Draw the rectangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            OpenGLResourceManager.checkGlError("glDrawArrays");

            // timeMs is converted to seconds, so 2500 ms becomes 2.5, and the amplitude is passed
            // along. The emitter advances only on frames that are actually drawn.
            emitter.update(command.timeMs / 1000.0f, command.beat.amplitude);
            // pause follows every update. release calls resume as the last emitter call before the
            // base release.
            emitter.pause();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean release() {
        // Resumes the emitter paused in draw, then delegates to super.release.
        emitter.resume();
        return super.release();
    }
}
