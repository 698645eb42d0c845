/*
 * Runs at most one Instagram feed request at a time and forwards that request's lifecycle to
 * whichever activity is attached. getNext or getRecent wraps the current activity in a
 * ProcessorTask handler and passes it to the Instagram helper. The handler then calls
 * onBeforeRequestFeed, then onFeedResult with the parsed JSON or onError, then onAfterRequest.
 * While no activity is attached, the handler reports to DUMMY_CALLBACKS, which keep a feed result
 * in pendingResults. The next onAttach rebinds the handler and replays that result.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.dalviza.melribex.util.Instagram;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class InstagramFeedFragment extends BaseFragment {
	public static interface Callbacks {
		public void onBeforeRequestFeed();

		public void onFeedResult(JsonNode results);

		public void onError(Throwable error);

		public void onAfterRequest();
	}

	/**
	 * Listener used while detached. Everything is dropped except a feed result, which is kept for
	 * onAttach to deliver.
	 */
	private Callbacks DUMMY_CALLBACKS = new Callbacks() {
		@Override
		public void onBeforeRequestFeed() {
			// Nothing
		}

		@Override
		public void onFeedResult(JsonNode results) {
			pendingResults = results;
		}

		@Override
		public void onError(Throwable error) {
			// Nothing
		}

		@Override
		public void onAfterRequest() {
			// Nothing
		}
	};

	/**
	 * Null until the first request. A finished handler stays here with running false until the
	 * next request replaces it.
	 */
	private volatile ProcessorTask task = null;

	private static class ProcessorTask extends AsyncHttpResponseHandler {
		private Callbacks callbacks;
		/**
		 * Cleared only in onFinish. Until then, getNext and getRecent start nothing.
		 */
		private boolean running = true;

		public ProcessorTask setCallbacks(final Callbacks newCallbacks) {
			this.callbacks = newCallbacks;
			return this;
		}

		@Override
		public void onStart() {
			this.callbacks.onBeforeRequestFeed();
		}

		@Override
		public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
			// The body is decoded with the platform default charset before it is parsed.
			this.callbacks.onFeedResult(Json.parseTree(new String(responseBody)));
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
			this.callbacks.onError(error);
		}

		@Override
		public void onFinish() {
			// Cleared before onAfterRequest, so a request started from that callback is accepted.
			running = false;
			this.callbacks.onAfterRequest();
			// Releases the activity reference after the last callback of the request.
			this.callbacks = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps task and pendingResults across activity recreation, which
		// the detach and attach handoff depends on.
		setRetainInstance(true);
		setMenuVisibility(false);
		setHasOptionsMenu(false);
	}

	private JsonNode pendingResults = null;

	@Override
	public void onAttach(Activity activity ) {
		super.onAttach(activity);

		// Precondition: the host activity must implement Callbacks, because both the handler and
		// the request methods cast it directly.
		if (!Callbacks.class.isInstance(activity)) {
			throw new IllegalArgumentException("Activity must implement Callbacks");
		}

		final Callbacks callbacks = Callbacks.class.cast(activity);

		// Points an existing handler at the new activity so that its remaining callbacks reach it.
		if (task != null) {
			task.setCallbacks(callbacks);
		}

		if (pendingResults != null) {
			activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callbacks.onFeedResult(pendingResults);
						// Cleared after delivery so the same result is not replayed on a later
						// attach.
						pendingResults = null;
					}
				});
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Explicitly set the task to not call any of the callbacks listeners:
		if (task != null) {
			task.setCallbacks(DUMMY_CALLBACKS);
		}
	}

	/**
	 * Ignored while a request is still running. Synchronized so that two callers cannot both see
	 * no running task and start two requests.
	 */
	public synchronized void getNext(final String nextUrl) {
		if (task == null || task.running == false) {
			task = new ProcessorTask().setCallbacks(
				Callbacks.class.cast(getActivity()));

			Instagram.getNext(nextUrl, task);
		}
	}

	/**
	 * Uses the same single-request guard as getNext. The arguments go to Instagram.getRecent
	 * unchanged.
	 */
	public synchronized void getRecent(final String userId,
	                                   final String accessToken,
	                                   final String maxId,
	                                   final int count) {
		if (task == null || task.running == false) {
			task = new ProcessorTask().setCallbacks(
				Callbacks.class.cast(getActivity()));

			Instagram.getRecent(userId, accessToken, maxId, count, task);
		}
	}
}
