/*
 * Draws the incoming frame through a color-lookup shader at full strength, then advances a flake
 * particle emitter and pauses it after each frame. The constructor starts the emitter sized to the
 * viewport. createProgram links the shaders before running the parent's setup. draw goes ahead
 * only when the parent's draw succeeds, then sets uniforms, issues the quad draw and steps the
 * particles with the command's time and effect strength. release resumes the emitter before the
 * parent frees its resources.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.particles.FlakeEmitter;
import com.dalviza.melribex.render.particles.SimpleEmitter;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

public class FlakeNode extends VibeNode {
	private static String logTag = "FG/FlakeNode";

	/**
	 * Built with the node and started in the constructor, so the emitter is running before any GL
	 * program is linked.
	 */
	private SimpleEmitter emitter = new FlakeEmitter();


	public FlakeNode(RenderEffectMeta inputMeta, int viewPortWidth, int viewPortHeight) {
		super(inputMeta);

		// Passes the viewport size plus its aspect ratio computed in floats; for 1920 by 1080 the
		// ratio is about 1.78, where integer division would give 1.
		emitter.start(viewPortWidth, viewPortHeight, (float) viewPortWidth / (float) viewPortHeight);
	}

	@Override
	public final boolean createProgram() {
		// The fragment shader samples the external texture when uTextureChoice is 0 and the 2D
		// texture otherwise, then blends toward a lookup-table color. The lookup scales blue to
		// 0..63 and maps it onto an 8 by 8 grid of tiles, each 0.125 wide, with red and green
		// placing the sample inside a tile. Blue 0.5 gives 31.5, so tile 31 at column 7 row 3 and
		// tile 32 at column 0 row 4 are sampled and mixed half and half.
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
		if (programId == 0) {
			Log.error(logTag, "Program was not created successfully");
			return false;
		}
		return super.createProgram();
	}

	@Override
	public final boolean draw(RenderCommand inputCommand) {
		if (!super.draw(inputCommand)) {
			return false;
		}

		// A strength of 1.0 makes the shader output the lookup color alone, with no share of the
		// original frame.
		GLES20.glUniform1f(filterStrengthLocation, 1.0F);

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
		OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

		// Draw the rectangle.
		GLES20.glUniform4f(colorLocation, 1.0F, 1.0F, 1.0F, 1.0F);
		OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		OpenGLResourceManager.checkGlError("glDrawArrays");

		float currentTime = inputCommand.timeMs / 1000.0f;
		float normalizedTime = inputCommand.effectStrength.value;

		emitter.update(currentTime, normalizedTime);

		emitter.pause();
		return true;
	}

	@Override
	public final boolean release() {
		emitter.resume();
		return super.release();
	}
}
