/*
 * Downloads one URL to a local file on a background AsyncTask while a cancelable progress dialog
 * shows the percentage. strat() executes the task and registers a cancel listener that stops the
 * task and deletes the partial file. The task holds a partial wake lock from onPreExecute until
 * onPostExecute or onCancelled. It returns null on success or an error text, and onPostExecute
 * records the outcome in complet and deletes the file on error.
 */
package com.zenlebex.buybook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialogFile {
	ProgressDialog mProgressDialog;
	Context c;
	String srcUrl,des;
	
	/**
	 * Set to true only when onPostExecute sees a null result, and false on error. A cancelled task
	 * leaves it unchanged.
	 */
	boolean complet = false;

	DownloadDialogFile(Context c, String srcUrl, String des) {
		mProgressDialog = new ProgressDialog(c);
		mProgressDialog
				.setMessage("در حال آماده سازی و دریافت فایل لطفا چند لحظه صبر کنید ");
		// Stays indeterminate until the first progress update, which arrives only if the server
		// reports a content length.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		this.c = c;
		this.srcUrl=srcUrl;
		this.des=des;
	}

	void strat() {
		final DownloadTask downloadTask = new DownloadTask(c);
		downloadTask.execute(srcUrl);
		// The dialog is cancelable, so back or an outside tap cancels the task and removes
		// whatever was written to des.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
				deleteFiles();
			}
		});
	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		/**
		 * The result is null on success, or a message describing the HTTP status or the exception.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// A non-200 reply produces a message such as "Server returned HTTP 404 Not Found",
				// and nothing is written.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}
				// This is -1 when the server sends no length, and then no percentage is published.
				int fileLength = connection.getContentLength();

				input = connection.getInputStream();
				output = new FileOutputStream(des);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {

					// Cancellation is checked once per 4096-byte chunk. Because the task is
					// cancelled, AsyncTask calls onCancelled instead of onPostExecute.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;

					// Example: 2048 of 8192 bytes gives 2048*100/8192 = 25. total is a long, so
					// the multiplication does not overflow for large files.
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				return e.toString();
			} finally {
				// Errors while closing are ignored, and the connection is disconnected either way.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Releases the lock acquired in onPreExecute. onCancelled does the same on the cancel
			// path.
			mWakeLock.release();
			if (result != null) {
				Toast.makeText(context, "خطا در ارتباط با سرور",
						Toast.LENGTH_LONG).show();
				Log.i("downloadSQ", "Download error: " + result);
				deleteFiles();
				complet = false;
			} else {
				complet = true;
				Toast.makeText(context, "با موفقیت دانلود شد", Toast.LENGTH_SHORT)
						.show();
			}

			mProgressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			mWakeLock.release();
		}
	}

	private void deleteFiles() {
		File z = new File(des);
		if (z.exists())
			z.delete();
	}
}
