/*
 * Downloads a list of image URLs on a background AsyncTask, caches each file, runs image
 * processing on it, and reports progress and the final file URIs to the host through Callbacks.
 * The fragment is retained across configuration changes so the task outlives its activity. On
 * detach the task is switched to DUMMY_CALLBACKS, which keeps a finish result in pendingResults.
 * The next onAttach gives the task the new activity and delivers any kept result.
 */
package com.dalviza.melribex.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dalviza.melribex.concurrent.ImageManipulationManager;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Http;
import com.dalviza.melribex.util.IO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFilesFragment extends BaseFragment {

	public static interface Callbacks {
		public void onStarting();

		public void onDownloadComplete(String[] urls, int current, int total);

		public void onFinish(Uri[] urls);
	}

	private Context context;
	private volatile ProcessorTask task = null;
	private Uri[] pendingResults = null;

	/**
	 * Used while no activity is attached: progress is dropped, and only the final URIs are kept
	 * for redelivery.
	 */
	private Callbacks DUMMY_CALLBACKS = new Callbacks() {

		@Override
		public void onStarting() {}

		@Override
		public void onDownloadComplete(final String[] urls, final int current, final int total) {}

		@Override
		public void onFinish(final Uri[] urls) {
			pendingResults = urls;
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setMenuVisibility(false);
		setHasOptionsMenu(false);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (!Callbacks.class.isInstance(activity)) {
			throw new IllegalArgumentException("Activity must implement Callbacks");
		}
		final Callbacks callbacks = Callbacks.class.cast(activity);
		// The application context, so the fragment's stored context is not tied to one activity
		// instance.
		this.context = activity.getApplicationContext();

		if (task != null) {
			task.setCallbacks(callbacks);
		}

		if (pendingResults != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs on the UI thread, where onPostExecute also writes pendingResults, so
					// the result is handed over and cleared in order.
					callbacks.onFinish(pendingResults);
					pendingResults = null;
				}
			});
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (task != null) {
			task.setCallbacks(DUMMY_CALLBACKS);
		}
	}

	public synchronized void downloadFiles(final String... imageUrls) {
		// Runs one task at a time: a call made while a task is still running is ignored. It needs
		// onAttach to have set context first.
		if (task == null || !task.running) {
			task = new ProcessorTask(context).setCallbacks(Callbacks.class.cast(getActivity()));
			task.execute(imageUrls);
		}
	}

	private static class DownloadProgress {
		private String[] urls;
		private int current;
		private int total;

		public DownloadProgress(final String[] urls, final int current, final int total) {
			this.urls = urls;
			this.current = current;
			this.total = total;
		}
	}

	private static class ProcessorTask extends AsyncTask<String, DownloadProgress, Uri[]> {
		private Context context;
		private Callbacks callbacks;
		/**
		 * Set to false at the end of doInBackground as well as in onPostExecute, so downloadFiles
		 * can start a new task as soon as the loop ends.
		 */
		private boolean running = true;

		public ProcessorTask(final Context context) {
			this.context = context.getApplicationContext();
		}

		public ProcessorTask setCallbacks(final Callbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		@Override
		public void onPreExecute() {
			callbacks.onStarting();
		}

		@Override
		public Uri[] doInBackground(final String... imageUrls) {
			final List<Uri> result = new ArrayList<Uri>();
			for (int i = 0; i < imageUrls.length; i++) {
				// A failure on one URL is caught and that URL is left out, so the result can be
				// shorter than the input and no progress is sent for it.
				try {
					// Where should this remote image be cached at?
					final File fImageDst = IO.getRemoteImageCacheFile(context, imageUrls[i]);

					// Is the file missing or invalid?
					if (!fImageDst.exists() || !Graphics.isValidBitmap(context, Uri.fromFile(fImageDst))) {
						Http.downloadNow(imageUrls[i], fImageDst);
					}
					result.add(Uri.fromFile(fImageDst));

					// Perform immediate processing of the image
					ImageManipulationManager.processFile(context, Uri.fromFile(fImageDst));

					// Trigger the UI
					publishProgress(new DownloadProgress(imageUrls, i, imageUrls.length));
				}
				catch (final Throwable t) {}
			}
			running = false;
			return result.toArray(new Uri[0]);
		}

		@Override
		public void onProgressUpdate(final DownloadProgress... progress) {
			// Each publishProgress passes one item, so only the first is read.
			final DownloadProgress p = progress[0];
			callbacks.onDownloadComplete(p.urls, p.current, p.total);
		}

		@Override
		public void onPostExecute(final Uri[] result) {
			running = false;
			callbacks.onFinish(result);
			// Dropped so the finished task no longer holds a reference to the activity.
			callbacks = null;
		}
	}
}
