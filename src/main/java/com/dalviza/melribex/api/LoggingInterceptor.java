/*
 * Passes each OkHttp request to the next interceptor in the chain unchanged, without logging,
 * altering or inspecting the request or response.
 */
package com.dalviza.melribex.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();

		return chain.proceed(request);
	}
}
