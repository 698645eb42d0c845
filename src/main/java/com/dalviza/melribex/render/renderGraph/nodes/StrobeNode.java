/*
 * Renders each video frame through a colour lookup filter and adds a brightness pulse whose depth
 * follows the audio level. update stores the audio source's level in audioLevel. draw turns that
 * level into a clamped, smoothed amount and uses it to scale a 15 Hz cosine, writes the results to
 * uFilterStrength and uVibeColorBoost, and draws a four-vertex triangle strip. createProgram must
 * run before draw, because it fetches the uVibeColorBoost location that draw writes to.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import static android.opengl.GLES20.*;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.FlipSignalSmoother;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

/**
 * In the strobe vibe, the whole picture strobes with the audio.  The audio level is read in update; in draw it is
 * scaled by the vibe strength, smoothed with FlipSignalSmoother and used to modulate a fast cosine strobe, so the
 * strobing is reduced/eliminated when the audio is quiet.  After computing that value,
 * the uVibeColorBoost uniform is set, which brightens the picture when the strobe occurs.
 */

public class StrobeNode extends VibeNode {

    /**
     * Stays -1 until createProgram fetches the location, and createProgram throws rather than
     * leave it at -1.
     */
    private int vibeColorBoostLocation;
    /**
     * Written by update and read by the next draw. It stays 0 if draw runs before any update.
     */
    private float audioLevel;
    /**
     * Keeps its state between draw calls, and each draw passes that frame's clamped sound amount
     * through it.
     */
    private FlipSignalSmoother signalSmoother;

    // The fragment shader that applies the filter onto the player's data
    protected final String fragmentShader =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sExternalTexture;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "uniform sampler2D uFilterTexture;\n" +
                    "uniform float uLookupTextureDim; \n" +
                    "uniform float uFilterStrength;\n" +
                    "uniform float uVibeColorBoost; \n" +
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
                    "   if (uTextureChoice == 0) {\n" +
                    "       originalColor = clamp(texture2D(sExternalTexture, vTextureCoord).rgb, 0.0, 1.0); \n" +
                    "   } else {\n" +
                    "       originalColor = clamp(texture2D(sTexture, vTextureCoord).rgb, 0.0, 1.0);\n" +
                    "   }\n" +
                    "   vec3 filteredColor = mix(originalColor, applyLookupImage(originalColor, uFilterTexture), uFilterStrength); \n" +

                    "   vec3 boostedColor = filteredColor + uVibeColorBoost; \n" +

                    // Final Color
                    "   gl_FragColor = vec4(boostedColor, 1.0) * uColor;\n" +
                    "}\n";

    public StrobeNode(RenderEffectMeta renderEffectMeta) {
        super(renderEffectMeta);
        vibeColorBoostLocation = -1;

        signalSmoother = new FlipSignalSmoother(0, .1f, 0);
    }




    @Override
    public final boolean createProgram() {
        // The fragment shader's lookup treats the filter image as an 8×8 grid of tiles holding 64
        // blue slices, with red and green giving the point inside a tile. For example, blue 0.5
        // gives 31.5, so tiles (7,3) and (0,4) are each sampled and blended half and half.
        // programId must be set before the uniform lookup below, which queries it.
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
        // A zero id means linking failed. That is treated as fatal and thrown, not returned as
        // false.
        if (programId == 0) {
            Log.error("FG/FilterNode", "Program was not created successfully");
            throw new RuntimeException("Program was not created successfully");
        } else {
            // A false result from the parent is passed on, and uVibeColorBoost is not looked up.
            if (!super.createProgram()) {
                return false;
            }

            vibeColorBoostLocation = glGetUniformLocation(programId, "uVibeColorBoost");
            OpenGLResourceManager.checkGlError("glGetUniformLocation uVibeColorBoost");
            // main reads uVibeColorBoost, so a missing location is treated as an error.
            if (vibeColorBoostLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uVibeColorBoost");
            }
            return true;
        }
    }

    @Override
    public final boolean update(RenderCommand renderCommand) {
        super.update(renderCommand);
        // Only the raw level is kept here. Scaling by strength and smoothing happen in draw, using
        // that draw's command.
        audioLevel = renderCommand.audioSource.getLevel();
        return true;
    }

    @Override
    public final boolean draw(RenderCommand renderCommand) {
        // If the parent draw reports false, no uniform is set and nothing is drawn.
        if (!super.draw(renderCommand)) {
            return false;
        }

        float level = audioLevel;
        final float powerScale = 2.0f;
        // Get the sensitivity and apply it as a linear multiplier
        float audioSensitivity = renderCommand.vibeSettings.strength;
        // Squaring keeps quiet levels small. At strength 1, level 0.2 gives 0.04 × 5 = 0.2, while
        // level 0.5 gives 1.25, which the clamp below cuts to 1.
        float sound = (float) Math.pow(level, powerScale) * audioSensitivity * 5;
        // Clamp the sound value into [0, 1].
        sound = Math.min(sound, 1.0f);
        sound = Math.max(sound, 0.0f);

        double time = System.currentTimeMillis() / 1000.0; // Seconds
        float hertz = 30f; // 15 times a second.
        // cos + 1 swings between 0 and 2. Time is in seconds and the rate is 30π rad/s, so one
        // period lasts 1/15 s. Using wall-clock time keeps the rate independent of frame rate.
        float strobe =  (float) Math.cos(time * hertz * Math.PI) + 1;
        strobe *= signalSmoother.smooth(sound);
        // With smoothed amount s, strobe = 1 − (cos + 1)·s. At s = 0 it stays 1; at s = 1 it
        // swings between 1 and −1.
        strobe = 1.0f - strobe;


        // This equals (cos + 1)·s·0.4, so it ranges from 0 to 0.8 and is 0 whenever s is 0. For
        // example, s = 0.5 at a cosine peak gives 0.4 added to each channel.
        float vibeColorBoost = (1 - strobe) * .4f;

        // strobe drives the filter mix. 1 gives the full lookup colour and 0 gives the original;
        // negative values move past the original, away from the lookup colour.
        glUniform1f(filterStrengthLocation, strobe);
        glUniform1f(vibeColorBoostLocation, vibeColorBoost);

        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

        // White leaves the boosted colour unchanged in the shader's final multiply.
        glUniform4f(colorLocation, 1f, 1f, 1f, 1f);
        OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");

        // Four strip vertices form two triangles, drawn with the uniforms set above.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        OpenGLResourceManager.checkGlError("glDrawArrays");

        return true;
    }

    @Override
    public final boolean release() {
        // The node allocates nothing of its own; uVibeColorBoost is only a uniform location.
        return super.release();
    }
}
