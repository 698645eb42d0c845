/*
 * Renders the frame with a lookup filter whose strength rises with the square of the measured
 * intensity, and overlays a cycling hue tint that is strongest in dark pixels. update stores the
 * intensity. draw turns it into a clamped strength and a time-based hue before drawing the quad.
 * createProgram must have found the uHue location first. Link or lookup failures throw here
 * instead of returning false, while a failed parent setup still returns false.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

public class RaveNode extends VibeNode {
	private static String logTag = "FG/BoomboxNode";

	/**
	 * The output mixes the frame scaled by 0.8 with the lookup color scaled by a boost of 0.4 plus
	 * half the strength. The mix weight toward an HSV color is the squared inverse luminance times
	 * the vertical texture coordinate: a pixel with luminance 0.2 gives a blend of 0.64, so at the
	 * top edge it is 64 percent tint. The tint's value equals the strength, so at strength 0 the
	 * tint is black.
	 */
	protected final String fragmentShader =
			"" +
					"#extension GL_OES_EGL_image_external : require\n" +
					"precision mediump float;\n" +
					"varying vec2 vTextureCoord;\n" +
					"uniform samplerExternalOES sExternalTexture;\n" +
					"uniform sampler2D sTexture;\n" +
					"uniform sampler2D uFilterTexture;\n" +
					"uniform float uLookupTextureDim; \n" +
					"uniform float uFilterStrength;\n" +
					"uniform float uHue;\n" +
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
					"vec3 hsv2rgb(vec3 c) { \n" +
					"   vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0); \n" +
					"   vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www); \n" +
					"   return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y); \n" +
					"} \n" +
					"void main() { \n" +
					"   float boost = uFilterStrength * 0.5 + 0.4; \n" +
					"   vec3 originalColor; \n" +
					"   if (uTextureChoice == 0) {\n" +
					"       originalColor = clamp(texture2D(sExternalTexture, vTextureCoord).rgb, 0.0, 1.0); \n" +
					"   } else {\n" +
					"       originalColor = clamp(texture2D(sTexture, vTextureCoord).rgb, 0.0, 1.0);\n" +
					"   }\n" +
					"   vec3 filteredColor = mix(originalColor * 0.8, applyLookupImage(originalColor, uFilterTexture) * boost, uFilterStrength); \n" +
					"   float lum = dot(filteredColor, vec3(0.2126, 0.7152, 0.0722)); \n" +
					"   float blend = 1.0 - lum; \n" +
					"   blend = blend * blend; \n" +
					"   vec3 modColor = hsv2rgb(vec3(uHue + (sin(vTextureCoord.y) * 0.5 + 0.5) * 0.25 + (cos(vTextureCoord.x) * 0.5 + 0.5) * 0.1, 1.0, uFilterStrength)); \n" +
					"   gl_FragColor = vec4(mix(filteredColor, modColor, blend * vTextureCoord.y), 1.0) * uColor; \n" +
					"} \n";

	/**
	 * Set by update and read by draw; it stays 0 until the first update, which makes the computed
	 * filter strength 0.
	 */
	private float intensity;
	/**
	 * -1 until createProgram finds the uniform; draw relies on it being set.
	 */
	private int hueLocation = -1;


	public RaveNode(RenderEffectMeta inputMeta) {
		super(inputMeta);
	}

	@Override
	public final boolean createProgram() {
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
				fragmentShader);
		if (programId == 0) {
			Log.error(logTag, "Program was not created successfully");
			// A failed link throws rather than returning false, so callers see an exception here.
			throw new RuntimeException("Program was not created sucessfully");
		}

		if (!super.createProgram()) {
			return false;
		}

		// Looked up after the parent setup so that a parent failure returns false before any uHue
		// query.
		hueLocation = GLES20.glGetUniformLocation(programId, "uHue");
		OpenGLResourceManager.checkGlError("glUniformLocation, uHue");
		if (hueLocation == -1) {
			throw new RuntimeException("Couldn't get uniform location for uHue");
		}

		return true;
	}

	@Override
	public final boolean update(RenderCommand inputCommand) {
		super.update(inputCommand);
		// Must run before draw each frame for the strength to follow the current intensity.
		intensity = inputCommand.intensityMeter.getIntensity();
		return true;
	}


	@Override
	public final boolean draw(RenderCommand inputCommand) {
		if (!super.draw(inputCommand)) {
			return false;
		}

		float filterStrength = inputCommand.effectStrength.value;

		// Intensity 0.4 at strength 0.5 gives 0.16 times 0.5 times 5, which is 0.4. Intensity 0.8
		// at strength 1 gives 3.2, which the next two lines clamp to 1.
		filterStrength = (float) Math.pow(intensity, 2.0) * filterStrength * 5.0F;
		filterStrength = Math.min(filterStrength, 1.0f);
		filterStrength = Math.max(filterStrength, 0.0f);

		GLES20.glUniform1f(filterStrengthLocation, filterStrength);

		// Hue cycles through the full range every two seconds.
		float hue = (float) (((System.currentTimeMillis() / 1000.0) * 0.5) % 1.0);
		// Uses the wall clock rather than the command's timeMs; at 3.0 seconds the value is 1.5
		// mod 1, which is 0.5.
		GLES20.glUniform1f(hueLocation, hue);

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
		OpenGLResourceManager.checkGlError("glUniformMatrix4fv");

		// Draw the rectangle.
		GLES20.glUniform4f(colorLocation, 1.0F, 1.0F, 1.0F, 1.0F);
		OpenGLResourceManager.checkGlError("glUniform4f uniformColorLocation");
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		OpenGLResourceManager.checkGlError("glDrawArrays");

		return true;
	}

	@Override
	public final boolean release() {
		return super.release();
	}
}
