/*
 * Renders a Slideshow to a video File with VideoRenderer on a background AsyncTask and forwards
 * rendering progress to the attached activity. renderSlideshow starts a RenderTask only when no
 * task is running. Each renderer listener message becomes a published RenderProgress. The task
 * ends with onDoneProcessing and the file, or with onError. While detached, the task reports to
 * DUMMY_CALLBACKS, which keep only the output file, and onAttach rebinds the task and replays that
 * file. onAttach also stores the context that renderSlideshow passes to the task.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dalviza.melribex.model.Slideshow;
import com.dalviza.melribex.util.VideoRenderer;

import java.io.File;
import java.io.IOException;

public class RenderVideoFragment extends BaseFragment {
	public static interface Callbacks {
		public void onRenderingStarted();
		public void onRenderingUpdate(RenderProgress progress);
		public void onError(Throwable error);
		public void onDoneProcessing(File outputFile);
	}

	/**
	 * Listener used while detached. Only the output file is kept, and onAttach delivers it.
	 */
	private Callbacks DUMMY_CALLBACKS = new Callbacks() {
		@Override public void onRenderingStarted() {}
		@Override public void onRenderingUpdate(RenderProgress progress) {}
		@Override public void onError(Throwable error) {}
		@Override
		public void onDoneProcessing(File outputFile) {
			pendingResults = outputFile;
		}
	};

	/**
	 * Application context captured in onAttach and used for every RenderTask. It is null before
	 * the first attach.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the task, context and pending file across activity
		// recreation.
		setRetainInstance(true);
	}

	private RenderTask task = null;

	private File pendingResults = null;

	@Override
	public void onAttach(Activity activity ) {
		super.onAttach(activity);

		if (!Callbacks.class.isInstance(activity)) {
			throw new IllegalArgumentException("Activity must implement Callbacks");
		}

		final Callbacks callbacks = Callbacks.class.cast(activity);
		// Stored here so that renderSlideshow has a context that is not tied to a single activity
		// instance.
		context = activity.getApplicationContext();

		if (task != null) {
			task.setCallbacks(callbacks);
		}

		// A file finished while detached is delivered to the new activity and then cleared so it
		// is delivered once.
		if (pendingResults != null) {
			activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callbacks.onDoneProcessing(pendingResults);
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

	public void renderSlideshow(Slideshow slideshow) {
		// Ignored while a render is running. A task whose running flag is false may be replaced.
		if (task == null || task.running == false) {
			task = new RenderTask(context).setCallbacks(
					Callbacks.class.cast(getActivity()));

			task.execute(slideshow);
		}
	}

	/**
	 * Carries the fields of one listener message. A new instance is made for each message, so
	 * updates already published are not overwritten.
	 */
	public static class RenderProgress {
		public String message;
		public long totalMs;
		public long currentMs;
		public long currentFrame;
	}

	static class RenderTask extends AsyncTask<Slideshow, RenderProgress, File> {
		private Callbacks callbacks;
		/**
		 * Set true in onPreExecute, not at construction, so it is false between creating the task
		 * and execute running.
		 */
		private boolean running;
		private Throwable error;
		private Context context;

		public RenderTask(Context context) {
			this.context = context;
		}

		public RenderTask setCallbacks(Callbacks newCallbacks) {
			this.callbacks = newCallbacks;
			return this;
		}

		@Override
		protected void onPreExecute() {
			running = true;
			this.callbacks.onRenderingStarted();
		}

		@Override
		protected File doInBackground(final Slideshow... params) {
			try {
				// Each renderer message is copied into a RenderProgress and published, and
				// AsyncTask delivers it to onProgressUpdate on the UI thread.
				return new VideoRenderer(context)
					.setListener(new VideoRenderer.VideoRendererListener() {
							@Override
							public void message(String message, long totalMs, long currentMs,
							                    long currentFrame) {
								RenderProgress p = new RenderProgress();
								p.message = message;
								p.totalMs = totalMs;
								p.currentMs = currentMs;
								p.currentFrame = currentFrame;
								publishProgress(p);
							}
						})
					.render(params[0]);
			} catch (final IOException ioe) {
				// An IOException is stored and cancel(false) is called, so onCancelled reports it
				// instead of onPostExecute running.
				error = ioe;
				cancel(false);
			} finally {
				// Cleared on the worker thread as soon as rendering ends, before the final
				// callback runs on the UI thread.
				running = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final RenderProgress... values) {
			this.callbacks.onRenderingUpdate(values[0]);
		}

		@Override
		public void onCancelled() {
			running = false;
			// Reports the stored IOException. The callbacks reference is kept, so later calls
			// still reach the last listener set.
			this.callbacks.onError(this.error);
		}

		@Override
		public void onPostExecute(final File result) {
			running = false;
			// Passes the rendered file. If the activity is detached, DUMMY_CALLBACKS keep it in
			// pendingResults.
			this.callbacks.onDoneProcessing(result);
		}
	}

}
