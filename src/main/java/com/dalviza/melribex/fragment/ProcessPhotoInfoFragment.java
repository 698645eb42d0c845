/*
 * Reads PhotoInfo for a list of URIs on a background AsyncTask and hands the resulting array to
 * the attached activity. processUris starts a task only when no task is running. The task reports
 * start, then progress for each URI, then either the filled array or the error. While detached,
 * callbacks go to DUMMY_CALLBACKS, which keep only a finished array. onAttach signals work still
 * in progress, rebinds the task and replays a kept array once.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.util.IO;

public class ProcessPhotoInfoFragment extends BaseFragment {
	public static interface Callbacks {
		public void onProcessPhotoInfoStart();
		public void onProcessPhotoInfoUpdate(int current, int total);
		public void onProcessPhotoInfoContinue();
		public void onProcessPhotoInfoComplete(PhotoInfo[] infos);
		public void onProcessPhotoInfoError(Throwable error);
	}

	/**
	 * Listener used while detached. It stores a finished array so that onAttach can deliver it
	 * later.
	 */
	private Callbacks DUMMY_CALLBACKS = new Callbacks() {
		@Override public void onProcessPhotoInfoStart() {}
		@Override public void onProcessPhotoInfoUpdate(int current, int total) {}
		@Override public void onProcessPhotoInfoContinue() {}
		@Override public void onProcessPhotoInfoError(Throwable error) {}
		@Override public void onProcessPhotoInfoComplete(PhotoInfo[] infos) {
			pendingResults = infos;
		}
	};

	private static class ProcessingProgress {
		private int current;
		private int total;

		public ProcessingProgress(int current, int total) {
			this.current = current;
			this.total = total;
		}
	}

	/**
	 * Takes URIs as input, publishes ProcessingProgress and returns one PhotoInfo per URI.
	 */
	private static class ProcessorTask extends AsyncTask<Uri, ProcessingProgress, PhotoInfo[]> {
		private Callbacks callbacks;
		private boolean running = true;
		private Throwable error = null;
		private Context context = null;

		public ProcessorTask(Context context) {
			// Keeps the application context rather than the activity, because the task can outlive
			// the activity that started it.
			this.context = context.getApplicationContext();
			this.running = true;
		}

		public ProcessorTask setCallbacks(final Callbacks newCallbacks) {
			this.callbacks = newCallbacks;
			return this;
		}

		@Override
		public void onPreExecute() {
			this.callbacks.onProcessPhotoInfoStart();
		}

		@Override
		public PhotoInfo[] doInBackground(final Uri... uris) {
			try {
				// Slots follow input order, so infos[i] belongs to uris[i]. With no URIs the array
				// is empty and only a (0,0) update is sent.
				PhotoInfo[] infos = new PhotoInfo[uris.length];

				this.publishProgress(new ProcessingProgress(0, uris.length));

				for (int i = 0; i < uris.length; i++) {
					infos[i] = IO.getPhotoInfo(context, uris[i]);

					// Reports the zero-based index of the URI just read. For 2 URIs the updates
					// are (0,2), (0,2) and (1,2).
					publishProgress(new ProcessingProgress(i, uris.length));
				}

				return infos;
			} catch (final Throwable t) {
				// A failure on any URI discards the whole array. The error is stored and
				// cancel(false) routes completion to onCancelled.
				this.error = t;
				cancel(false);
			} finally {
				running = false;
			}

			// Reached only after a failure, when the task has been cancelled and this value goes
			// to onCancelled rather than being delivered as a result.
			return null;
		}

		@Override
		public void onProgressUpdate(final ProcessingProgress... progress) {
			final ProcessingProgress p = progress[0];
			this.callbacks.onProcessPhotoInfoUpdate(p.current, p.total);
		}

		private void finished(PhotoInfo[] result) {
			running = false;

			// Tests the field rather than the result, so a failure that arrives through
			// onCancelled with a null result still reaches onProcessPhotoInfoError.
			if (error != null) {
				this.callbacks.onProcessPhotoInfoError(this.error);
			} else {
				this.callbacks.onProcessPhotoInfoComplete(result);
			}

			this.callbacks = null;
		}

		@Override
		public void onCancelled() {
			finished(null);
		}

		@Override
		public void onPostExecute(final PhotoInfo[] result) {
			finished(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setMenuVisibility(false);
		setHasOptionsMenu(false);
	}

	/**
	 * A finished array received while no activity was attached. Null means there is nothing to
	 * replay.
	 */
	private PhotoInfo[] pendingResults = null;

	@Override
	public void onAttach(final Activity activity ) {
		super.onAttach(activity);
		if (!Callbacks.class.isInstance(activity)) {
			throw new IllegalArgumentException("Activity must implement Callbacks");
		}

		final Callbacks callbacks = Callbacks.class.cast(activity);

		if (task != null) {
			// Tells the new activity that URIs are still being read, for example so it can restore
			// its progress display.
			if (task.running) {
				callbacks.onProcessPhotoInfoContinue();
			}

			task.setCallbacks(callbacks);
		}

		if (pendingResults != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callbacks.onProcessPhotoInfoComplete(pendingResults);
					// Cleared after delivery so the array is handed over only once.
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

	private ProcessorTask task = null;

	/**
	 * Ignored while a task is running. The varargs array is passed to execute unchanged.
	 */
	public synchronized void processUris(Uri... uris) {
		if (task == null || task.running == false) {
			task = new ProcessorTask(getActivity()).setCallbacks(
					Callbacks.class.cast(getActivity()));

			task.execute(uris);
		}
	}
}
