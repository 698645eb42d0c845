/*
 * Runs each frame of a Slideshow through ProcessFileTask on a background AsyncTask and reports
 * progress to the attached activity. processImages starts a task only when no task is running. The
 * task calls onProcessFramesStart, then onProcessFramesUpdate for each frame, then
 * onProcessFramesComplete or onProcessFramesError. While detached, the task reports to
 * DUMMY_CALLBACKS, which record only completion. onAttach calls onProcessFramesContinue if work is
 * still running, rebinds the task and replays a recorded completion.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dalviza.melribex.concurrent.ProcessFileTask;
import com.dalviza.melribex.model.PhotoData;
import com.dalviza.melribex.model.Slideshow;

public class ProcessFramesFragment extends BaseFragment {
	public static interface Callbacks {
		public void onProcessFramesStart();
		public void onProcessFramesUpdate(int current, int total);
		public void onProcessFramesContinue();
		public void onProcessFramesComplete();
		public void onProcessFramesError(Throwable error);
	}

	/**
	 * Listener used while detached. Completion is kept as a flag because the task produces no
	 * result value.
	 */
	private Callbacks DUMMY_CALLBACKS = new Callbacks() {
		@Override public void onProcessFramesStart() {}
		@Override public void onProcessFramesUpdate(int current, int total) {}
		@Override public void onProcessFramesContinue() {}
		@Override public void onProcessFramesError(Throwable error) {}
		@Override public void onProcessFramesComplete() {
			pendingResults = true;
		}
	};

	/**
	 * One progress snapshot, created on the worker thread and read in onProgressUpdate on the UI
	 * thread.
	 */
	private static class ProcessingProgress {
		private int current;
		private int total;

		public ProcessingProgress(int current, int total) {
			this.current = current;
			this.total = total;
		}
	}

	private static class ProcessorTask extends AsyncTask<Slideshow, ProcessingProgress, Void> {
		private Callbacks callbacks;
		private boolean running = true;
		private Throwable error = null;
		private Context context = null;

		public ProcessorTask(Context context) {
			// Holds the application context rather than the activity, which may be destroyed while
			// frames are still being processed.
			this.context = context.getApplicationContext();
		}

		public ProcessorTask setCallbacks(final Callbacks newCallbacks) {
			this.callbacks = newCallbacks;
			return this;
		}

		@Override
		public void onPreExecute() {
			this.callbacks.onProcessFramesStart();
		}

		@Override
		public Void doInBackground(final Slideshow... parameters) {
			try {
				Slideshow melribex = parameters[0];

				// The first update, with current 0, gives the activity the total before any frame
				// is done.
				this.publishProgress(new ProcessingProgress(0, melribex.frameCount()));

				for (int i = 0; i < melribex.frameCount(); i++) {
					PhotoData frame = melribex.getFrame(i);

					// Frames are processed one after another on this worker thread. An exception
					// from any frame ends the loop.
					new ProcessFileTask(context, frame.uri, frame.crop).call();

					// Reports the zero-based index of the frame just finished. For 3 frames the
					// updates are (0,3), then (0,3), (1,3) and (2,3).
					this.publishProgress(new ProcessingProgress(i, melribex.frameCount()));
				}
			} catch (final Throwable t) {
				// The error is stored and cancel(false) is called, so AsyncTask calls onCancelled
				// instead of onPostExecute.
				this.error = t;
				cancel(false);
			} finally {
				// Cleared on the worker thread, so processImages may start a new task before this
				// one's final callback has run.
				running = false;
			}

			return null;
		}

		@Override
		public void onProgressUpdate(final ProcessingProgress... progress) {
			final ProcessingProgress p = progress[0];
			this.callbacks.onProcessFramesUpdate(p.current, p.total);
		}

		/**
		 * Shared end point for both outcomes. onCancelled passes the stored error and
		 * onPostExecute passes null, which selects the callback. Afterwards the callbacks
		 * reference is released.
		 */
		private void onFinished(final Throwable error) {
			running = false;

			if (error != null) {
				this.callbacks.onProcessFramesError(this.error);
			} else {
				this.callbacks.onProcessFramesComplete();
			}

			this.callbacks = null;
		}


		@Override
		public void onCancelled() {
			onFinished(this.error);
		}

		@Override
		public void onPostExecute(final Void melribex) {
			onFinished(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setMenuVisibility(false);
		setHasOptionsMenu(false);
	}

	private boolean pendingResults = false;

	@Override
	public void onAttach(Activity activity ) {
		super.onAttach(activity);

		if (!Callbacks.class.isInstance(activity)) {
			throw new IllegalArgumentException("Activity must implement Callbacks");
		}

		final Callbacks callbacks = Callbacks.class.cast(activity);

		if (task != null) {
			// Lets a newly attached activity know that work started earlier is still going, for
			// example so it can restore its progress display.
			if (task.running) {
				callbacks.onProcessFramesContinue();
			}

			task.setCallbacks(callbacks);
		}

		if (pendingResults) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callbacks.onProcessFramesComplete();
					// Reset after delivery so the completion is reported only once.
					pendingResults = false;
				}
			});

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Explicitly set the task to not call any of the callbacks listeners:
		if (this.task != null) {
			this.task.setCallbacks(DUMMY_CALLBACKS);
		}
	}

	/**
	 * Holds the current or last task. A finished task stays so that its running flag can gate the
	 * next start.
	 */
	private ProcessorTask task = null;

	/**
	 * Ignored while a task is running. Synchronized so that concurrent calls cannot both start a
	 * task.
	 */
	public synchronized void processImages(Slideshow melribex) {
		if (task == null || task.running == false) {
			task = new ProcessorTask(getActivity()).setCallbacks(
					Callbacks.class.cast(getActivity()));

			task.execute(melribex);
		}
	}
}
