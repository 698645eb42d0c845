/*
 * Posts the device's SDK level, manufacturer and model to the Android video parameters endpoint.
 * The "videoEnabled" text inside the response's "data" object is then turned into a
 * FlipRenderer.HardwareSupportStatus, which is delivered through callback 100.
 */
package com.dalviza.melribex.client.command;

import android.os.Build;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.renderer.FlipRenderer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class AndroidVideoParametersCommand extends AbstractPlatformHttpCommand<AndroidVideoParametersCommand, AndroidVideoParametersCommand.Callbacks> {

	/**
	 * Each command creates its own Callbacks, which supplies the command name and the code-100
	 * handler.
	 */
	public AndroidVideoParametersCommand() {
		callbacks = new Callbacks();
	}

	@Override
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
		final String path = "/v2/parameters/android/video";

		final Request request =
			post(
				resolveUrl(path)
			).addParam(
				"androidVersion", Integer.toString(Build.VERSION.SDK_INT)
			).addParam(
				"deviceManufacturer", Build.MANUFACTURER
			).addParam(
				"deviceModel", Build.MODEL
			);
		// Flags the params added above to go out as a JSON body, matching the content type set
		// next.
		request.jsonParams = true;
		request.contentType = "application/json";
		final Response response = send(request);
		final JsonNode jsonNode = parseBody(response);

		// Success is judged from the parsed body before any data field is read.
		checkSuccess(jsonNode);
		
		final JsonNode dataNode = jsonNode.get("data");
		final JsonNode videoEnabledNode = dataNode.get("videoEnabled");
		final String videoEnabledStatus = videoEnabledNode.asText();
		
		FlipRenderer.HardwareSupportStatus hardwareSupportStatus = null;
		// Matching ignores case, so "maybe" maps to MAYBE; any other text throws
		// IllegalStateException and no callback is sent.
		if (videoEnabledStatus.equalsIgnoreCase("YES")) {
			hardwareSupportStatus = FlipRenderer.HardwareSupportStatus.YES;
		} else if (videoEnabledStatus.equalsIgnoreCase("NO")) {
			hardwareSupportStatus = FlipRenderer.HardwareSupportStatus.NO;
		} else if (videoEnabledStatus.equalsIgnoreCase("MAYBE")) {
			hardwareSupportStatus = FlipRenderer.HardwareSupportStatus.MAYBE;
		} else {
			throw new IllegalStateException("Unknown outcome: " + videoEnabledStatus);
		}
		
		dispatchCallback(100, hardwareSupportStatus);
	}

	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "AndroidVideoParameters";
        }

        /**
         * The code must equal the 100 passed to dispatchCallback, and the parameter takes the
         * single status argument.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onVideoParametersObtained(final FlipRenderer.HardwareSupportStatus status) {
        }

	}

}
