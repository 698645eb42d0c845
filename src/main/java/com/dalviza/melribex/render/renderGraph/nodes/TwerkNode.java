/*
 * Draws the video frame with its texture coordinates pushed by rings of recent audio, read from a
 * 64-texel luminance texture used as a ring buffer. update smooths each audio level and queues it
 * in audioSamples. draw writes every queued level into successive texels, advancing
 * volumeWriteIndex modulo 64, then sets the offset, strength, viewport size and a drifting ripple
 * centre before drawing the quad. In the shader, a fragment's distance from the ripple centre sets
 * how many samples back it reads, so older levels lie farther out and a loud moment spreads as a
 * ring. createProgram must run before draw because it creates the texture and its buffer, and
 * release deletes that texture.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import static android.opengl.GLES20.*;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.FlipSignalSmoother;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * TwerkNode:
 * In this vibe, we will use the audio data to displace (in the uv sense) texture coordinates.  In order
 * to create a smooth shockwave type of effect, we will create a circle pressing outwards from the epicenter
 * of an audio signal.
 *
 * The smoothed audio levels are kept in a 64 texel volume texture.  The shader looks up the level by the
 * fragment's distance from a moving ripple center and offsets the texture coordinates by it.
 *
 */

public class TwerkNode extends VibeNode {

    private static String logTag = "FG/TwerkNode";

    /**
     * Filled by update and emptied by the next draw. If several updates come before a draw, all
     * their samples are written in order.
     */
    private List<Float> audioSamples;
    private FlipSignalSmoother signalSmoother;

    /**
     * Stays -1 until createProgram generates the texture.
     */
    private int volumeTextureId;
    private int volumeTextureLocation;
    private int volumeOffsetLocation;
    private int viewportDimensionsLocation;
    private int rippleCenterLocation;
    /**
     * Next texel to write, always in 0..63. draw divides it by 64 to give the shader its reference
     * point in texture coordinates.
     */
    private int volumeWriteIndex;
    /**
     * Direct, native-order, one byte per texel, mirroring the texture. Writes use absolute puts at
     * volumeWriteIndex.
     */
    private ByteBuffer volumeBuffer;
    /**
     * Texel count of the ring. The shader's 64.0 constants assume this value, so the two must
     * change together.
     */
    private final int volumeBufferSize = 64;

    // The fragment shader that applies the filter onto the player's data
    protected final String fragmentShader =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sExternalTexture;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "uniform sampler2D uFilterTexture;\n" +
                    "uniform sampler2D uVolumeTexture; \n" +
                    "uniform float uLookupTextureDim; \n" +
                    "uniform float uFilterStrength;\n" +
                    "uniform float uVolumeOffset; \n" +
                    "uniform int uTextureChoice;\n" +
                    "uniform vec4 uColor;\n" +
                    "uniform vec2 uViewportDimensions; \n" +
                    "uniform vec2 uRippleCenter; \n" +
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

                    "void main() {\n" +
                    // Ripple equation parameter
                    "   vec2 fragPos = gl_FragCoord.xy; \n" +
                    "   fragPos.y += (uViewportDimensions.x - uViewportDimensions.y) * 0.5; \n" +
                    "   float t = distance(uRippleCenter, fragPos / uViewportDimensions.xx) * 0.5; \n" +
                    "   float fracT = fract(t * 64.0); \n" +
                    "   float wholeT = floor(t * 64.0) + 1.0; \n" +

                    "   float a = texture2D(uVolumeTexture, vec2(uVolumeOffset - wholeT / 64.0, 0.0)).x; \n" +
                    "   float b = texture2D(uVolumeTexture, vec2(uVolumeOffset - (wholeT + 1.0) / 64.0, 0.0)).x; \n" +
                    "   float audioValue = mix(a, b, fracT) * 2.0; \n" +

                    // This is the actual ripple equation
                    "   vec2 textureOffset = vec2(audioValue, audioValue); \n" +
                    "   textureOffset *= 0.5 - smoothstep(0.9, 1.0, vTextureCoord); \n" +

                    // Create shifted texture coordinates
                    "   vec2 shiftedTexCoord = vTextureCoord + textureOffset * 0.1 * uFilterStrength; \n" +

                    // Original Color
                    "   vec3 originalColor;\n" +
                    "   if (uTextureChoice == 0) {\n" +
                    "       originalColor = texture2D(sExternalTexture, shiftedTexCoord).rgb; \n" +
                    "   } else {\n" +
                    "       originalColor = texture2D(sTexture, shiftedTexCoord).rgb;\n" +
                    "   }\n" +

                    // Filtered Color
                    "   vec3 filteredColor = mix(originalColor, applyLookupImage(originalColor, uFilterTexture), uFilterStrength*0.001); \n" +

                    // Add a twerky color shift to help lighten up the scene on strong beats
                    "   float x = audioValue; \n" +
                    "   float xSqrt2 = x / 1.414213562373095; \n" +
                    "   x = -x*x*x + xSqrt2*xSqrt2; \n" +
                    "   float colorShift = x * uFilterStrength; \n" +

                    // Final Color
                    "   gl_FragColor = vec4(filteredColor + colorShift, 1.0) * uColor;\n" +
                    "}\n";

    public TwerkNode(RenderEffectMeta renderEffectMeta) {
        super(renderEffectMeta);
        volumeTextureLocation = -1;
        volumeOffsetLocation = -1;
        viewportDimensionsLocation = -1;
        rippleCenterLocation = -1;
        volumeTextureId = -1;
        volumeWriteIndex = 0;

        audioSamples = new ArrayList<Float>();
        // Built once, so its state carries across updates until needsUpdate resets it.
        signalSmoother = new FlipSignalSmoother(.3f,.85f, 0);
    }





    @Override
    public final boolean createProgram() {
        // The same pass-through vertex shader is paired with this node's ripple fragment shader. A
        // zero id below means linking failed.
        programId = OpenGLResourceManager.linkProgram(
                "uniform mat4 uMVPMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec2 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = uMVPMatrix * aPosition;\n" +
                        "  vTextureCoord = aTextureCoord;\n" +
                        "}\n",
                fragmentShader);
        if (programId == 0) {
            Log.error(logTag, "Program was not created successfully");
            throw new RuntimeException("Program was not created sucessfully");
        } else {
            // A false result from the parent is returned before any of the four lookups or the
            // texture creation.
            if (!super.createProgram()) {
                return false;
            }

            // First try to get the volume texture managed
            volumeTextureLocation = glGetUniformLocation(programId, "uVolumeTexture");
            OpenGLResourceManager.checkGlError("glUniformLocation, uVolumeTexture");
            // main reads all four of these uniforms, so a -1 location for any of them is treated
            // as an error.
            if (volumeTextureLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uVolumeTexture");
            }

            volumeOffsetLocation = glGetUniformLocation(programId, "uVolumeOffset");
            OpenGLResourceManager.checkGlError("glUniformLocation, uVolumeOffset");
            if (volumeOffsetLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uVolumeOffset");
            }


            viewportDimensionsLocation = glGetUniformLocation(programId, "uViewportDimensions");
            OpenGLResourceManager.checkGlError("glUniformLocation, uViewportDimensions");
            if (viewportDimensionsLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uViewportDimensions");
            }

            rippleCenterLocation = glGetUniformLocation(programId, "uRippleCenter");
            OpenGLResourceManager.checkGlError("glUniformLocation, uRippleCenter");
            if (rippleCenterLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uRippleCenter");
            }

            // Create the on-board volume texture, and get its handle ID for later
            volumeTextureId = OpenGLResourceManager.genTextures(1)[0];
            // allocateDirect zero-fills the buffer, so the texture starts as 64 silent texels
            // until samples arrive.
            volumeBuffer = ByteBuffer.allocateDirect(volumeBufferSize).order(ByteOrder.nativeOrder());
            OpenGLResourceManager.checkGlError("genTextures");
            glBindTexture(GL_TEXTURE_2D, volumeTextureId);
            OpenGLResourceManager.checkGlError("glBindTexture volumeTextureId: " + volumeTextureId);
            // Allocates the 64×1 single-channel image from the buffer, one unsigned byte per
            // texel.
            glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, volumeBufferSize, 1, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, volumeBuffer);
            ((Buffer) volumeBuffer).position(0);
            OpenGLResourceManager.checkGlError("glTexImage2D, volumeBuffer");
            // Linear filtering blends neighbouring samples, on top of the shader's own blend of
            // two reads by fracT.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            // Repeat wrapping matters: uVolumeOffset − k/64 goes below 0 when the index is near
            // texel 0, and wraps to the end of the ring.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
            OpenGLResourceManager.checkGlError("glTexParameteri Tex values");

            return true;
        }
    }

    @Override
    public final boolean update(RenderCommand renderCommand) {
        super.update(renderCommand);

        // Smooth the audio level before queueing it for the volume texture
        float level = renderCommand.audioSource.getLevel();
        // Smoothing runs once per update, not per draw, so its pace follows the update rate.
        level = signalSmoother.smooth(level);
        audioSamples.add(level);

        return true;
    }

    @Override
    public final boolean draw(RenderCommand renderCommand) {
        if (!super.draw(renderCommand)) {
            return false;
        }

        double currentTime = System.currentTimeMillis() / 1000.0;

        glActiveTexture(GL_TEXTURE3);
        OpenGLResourceManager.checkGlError("glActiveTexture texture3");
        glBindTexture(GL_TEXTURE_2D, volumeTextureId);
        OpenGLResourceManager.checkGlError("glBindTexture volumeTextureId: " + volumeTextureId);
        // Set before the queued samples are written, so it holds the index at the start of this
        // draw. wholeT starts at 1, so the nearest fragments read the slot just before that index,
        // which is the newest sample from earlier draws.
        glUniform1f(volumeOffsetLocation, ((float) volumeWriteIndex) / ((float) volumeBufferSize));
        OpenGLResourceManager.checkGlError("glUniform1f uniformVolumeOffsetLocation");
        glUniform1i(volumeTextureLocation, 3);
        OpenGLResourceManager.checkGlError("glUniform1i uniformVolumeTextureLocation");

        // Write the queued levels into the ring of texels, one texel each
        for (Float volume : audioSamples) {
            // The level is multiplied by 127 and stored as a byte. Level 0.5 gives 63, which the
            // shader reads as 63/255 ≈ 0.247 and doubles to about 0.49.
            volumeBuffer.put(volumeWriteIndex, (byte) (volume * 127.0f));
            ((Buffer) volumeBuffer).position(volumeWriteIndex);
            // Uploads one texel at x = volumeWriteIndex. The position set just before makes the
            // upload read the byte just stored, since an absolute put leaves the position
            // unchanged.
            glTexSubImage2D(GL_TEXTURE_2D, 0,
                    volumeWriteIndex, 0, 1, 1,
                    GL_LUMINANCE, GL_UNSIGNED_BYTE, volumeBuffer);
            OpenGLResourceManager.checkGlError("glTexSubImage2D");
            // Wraps 63 back to 0, so the oldest sample is overwritten next.
            volumeWriteIndex = (volumeWriteIndex + 1)%volumeBufferSize;
        }
        // Clearing after the loop writes each sample exactly once.
        audioSamples.clear();

        // Strength also scales the colour shift −x³ + x²/2 of audioValue x. The shift peaks near
        // +0.019 at x = 1/3, is 0 at x = 0.5, and goes negative above that: x = 0.8 gives −0.192.
        final float constantPro = renderCommand.vibeSettings.strength;
        // Coordinate shift = audioValue × factor × 0.1 × strength. The factor is 0.5 below
        // coordinate 0.9 and falls to −0.5 at 1.0, so audioValue 0.5 at strength 1 shifts by
        // 0.025. The lookup filter's weight is strength × 0.001.
        glUniform1f(filterStrengthLocation, constantPro);
        OpenGLResourceManager.checkGlError("glUniform1f vibestrength");

        int[] viewportDim = new int[4];
        // Width and height are elements 2 and 3 of the returned viewport.
        glGetIntegerv(GL_VIEWPORT,viewportDim,0);
        // The shader shifts y by (width − height)/2 and divides both axes by width, so rings stay
        // circular. At 1920×1080, y spans about 0.22..0.78. Distance × 0.5 × 64 is the number of
        // samples back: distance 0.25 gives 8, so wholeT is 9.
        glUniform2f(viewportDimensionsLocation, viewportDim[2], viewportDim[3]);
        OpenGLResourceManager.checkGlError("glUniform2f viewportDimension");

        // Remember, rippleCenter must be in "screenspace" but this can vary.  So, select
        // screen coordinates that change with time.
        float rX = (float)Math.sin(2.0 * currentTime) * 0.5f + 0.5f;
        // Each coordinate stays within 0..1. The two rates, 2 and 3.07 rad/s, differ, so the
        // centre follows a Lissajous-like path.
        float rY = (float)Math.sin(3.07 * currentTime) * 0.5f + 0.5f;
        glUniform2f(rippleCenterLocation, rX, rY);
        OpenGLResourceManager.checkGlError("glUniform2f ripple center");

        // Sets our MVP Matrix to finish whatever transformation we want
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

        // White leaves the final colour unchanged in the shader's multiply.
        glUniform4f(colorLocation, 1f, 1f, 1f, 1f);
        OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");

        // Four strip vertices form one quad, drawn with the uniforms and volume texture set above.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        OpenGLResourceManager.checkGlError("glDrawArrays");

        return true;
    }

    /**
     * Deletes the volume texture, then releases the rest through the parent node.
     */
    @Override
    public final boolean release() {
        // The volume texture is deleted here, before the parent releases the rest.
        OpenGLResourceManager.deleteTextures(1, new int[]{volumeTextureId});
        return super.release();
    }

    /**
     * Resets the audio signal smoother.
     *
     * @return always true
     */
    @Override
    public final boolean needsUpdate() {
        // The parent's result is ignored. This node resets its smoother and reports true.
        super.needsUpdate();
        signalSmoother.reset();
        return true;
    }


}
