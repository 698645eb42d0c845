/*
 * Draws the frame through the lookup-filter shader with the effect strength as the blend amount,
 * then updates a heart particle emitter whose emission rate follows the command's intensity meter.
 * The emitter is started in the constructor and stepped once per successful draw. It is paused
 * after each step and resumed on release. Program creation links the shaders and defers the
 * remaining setup to the parent, which draw depends on.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.particles.HeartEmitter;
import com.dalviza.melribex.render.particles.SimpleEmitter;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

public class HeartNode extends VibeNode {
	private static String logTag = "FG/HeartNode";

	/**
	 * Held as the base emitter type but cast back in draw to reach its heart-specific settings, so
	 * it must stay a HeartEmitter.
	 */
	private SimpleEmitter emitter = new HeartEmitter();


	public HeartNode(RenderEffectMeta inputMeta, int viewPortWidth, int viewPortHeight) {
		super(inputMeta);

		emitter.start(viewPortWidth, viewPortHeight, (float) viewPortWidth / (float) viewPortHeight);
	}

	@Override
	public final boolean createProgram() {
		// Vertex and fragment sources match the other particle nodes: the vertex stage multiplies
		// the position by the MVP matrix and forwards the texture coordinate unchanged.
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
		// Returns false without calling the parent's setup when linking gives no program id.
		if (programId == 0) {
			Log.error(logTag, "Program was not created successfully");
			return false;
		}
		return super.createProgram();
	}

	@Override
	public final boolean draw(RenderCommand inputCommand) {
		// When the parent draw fails nothing is drawn and the emitter is not advanced for this
		// frame.
		if (!super.draw(inputCommand)) {
			return false;
		}


		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
		OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

		// Full white keeps the filtered color as is, since the shader multiplies the final color
		// by uColor.
		GLES20.glUniform4f(colorLocation, 1.0F, 1.0F, 1.0F, 1.0F);
		OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");

		// Unlike a fixed 1.0, the effect strength is used here: 0 shows the original frame and 0.5
		// mixes original and lookup color equally.
		GLES20.glUniform1f(filterStrengthLocation, inputCommand.effectStrength.value);

		// Draw the rectangle.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		OpenGLResourceManager.checkGlError("glDrawArrays");

		float currentTime = inputCommand.timeMs / 1000.0f;
		float normalizedTime = inputCommand.effectStrength.value;
		// Scale the heart emission rate with the current intensity.
		((HeartEmitter) emitter).heartEmitter.settings.rate = (int) (inputCommand.intensityMeter.getIntensity() * 300.0F);

		// The rate was just set to the intensity times 300, truncated by the int cast, so 0.5
		// gives 150 and anything below 1/300 gives 0 before this update runs.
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
