/*
 * Downloads, one after another, every file listed in a JSON array into a per-book folder on
 * external storage, with the floating button showing progress and acting as a cancel/resume
 * toggle. onCreate builds the folder and starts the entry at index 0. Each completed request
 * advances index and chains the next request, and after the last one the host DetailsBookActivity
 * is told to rebuild its sources and the dialog closes. A failed request or the close button
 * removes the folder's files and dismisses the dialog with a toast.
 */
package com.zenlebex.buybook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonArray;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

public class DialogDownloadMaraje extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;
	public Dialog d;
	FloatingActionButton downloadBtn;
	Book obj;
	TextView txtname;
	Button btnClose;
	/**
	 * downloadId is the manager's id for the active request, needed by cancel. index is the array
	 * position being fetched. contdl is the array size at creation.
	 */
	int downloadId, index, contdl;
	ThinDownloadManager downloadManager;
	String marjaDes;
	/**
	 * True while a request is running. It decides whether a tap on the download button cancels or
	 * restarts.
	 */
	Boolean dl = true;
	JsonArray array;

	public DialogDownloadMaraje(Activity a, Book b, JsonArray arr) {
		super(a);
		this.c = a;
		obj = b;
		array = arr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_dialog);
		Typeface tf = Typeface.createFromAsset(c.getAssets(), "yekan.ttf");
		downloadBtn = (FloatingActionButton) findViewById(R.id.download_btn);
		txtname = (TextView) findViewById(R.id.name_sound);
		btnClose = (Button) findViewById(R.id.btnclose);
		txtname.setTypeface(tf);
		btnClose.setTypeface(tf);
		txtname.setText(obj.getName());
		downloadManager = new ThinDownloadManager();
		downloadBtn.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		index = 0;
		contdl = array.size();

		// Folder is <external storage>/hb/docs/<book name>/source/, and every file of the array
		// lands in it.
		marjaDes = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/hb/docs/" + obj.getName() + "/source/";

		File filedir = new File(marjaDes);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		// The first download starts as soon as the dialog is built, so the button shows the cancel
		// icon from the start.
		download();
		downloadBtn.setImageResource(R.drawable.cancel);
	}

	/**
	 * Takes the "file" field of element index, strips double quotes, and saves it as book name +
	 * index + ".pdf". For example, entry 2 of book "A" becomes .../source/A2.pdf.
	 */
	void download() {
		downloadBtn.setVisibility(View.VISIBLE);
		String adress = array.get(index).getAsJsonObject().get("file")
				.getAsString().replace("\"", "");
		Uri downloadUri = Uri.parse(adress);
		Log.i("adress marja", adress);
		Uri destinationUri = Uri.parse(marjaDes + obj.getName() + index
				+ ".pdf");
		DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
				.addCustomHeader("Auth-Token", "YourTokenApiKey")
				.setRetryPolicy(new DefaultRetryPolicy())
				.setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.HIGH).setDownloadContext(c)
				.setDownloadListener(new DownloadStatusListener() {
					@Override
					public void onDownloadComplete(int id) {
						downloadBtn.setProgress(0, false);
						// With 3 entries, completions at index 0 and 1 start the next request.
						// Completion at index 2 raises index to 3, equal to contdl, so the else
						// branch runs. The cast there requires the owning activity to be a
						// DetailsBookActivity.
						index++;
						if (index < contdl) {
							download();
						} else {
							dl = false;
							DetailsBookActivity a = (DetailsBookActivity) c;
							a.mackViewSources();
							dismiss();
						}
					}

					@Override
					public void onDownloadFailed(int id, int errorCode,
							String errorMessage) {
						downloadBtn.setProgress(0, true);
						downloadBtn.setImageResource(R.drawable.download);
						dl = false;
						// deletefiles also dismisses the dialog, so a failure ends the whole batch
						// and discards files already finished.
						deletefiles();
					}

					@Override
					public void onProgress(int id, long totalBytes,
							long downlaodedBytes, int progress) {
						downloadBtn.setProgress(progress, false);
					}

				});
		downloadId = downloadManager.add(downloadRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_btn:
			// Restarting calls download() with the current index, so it re-fetches the interrupted
			// entry and not the whole list.
			if (dl) {
				downloadBtn.setImageResource(R.drawable.download);
				downloadManager.cancel(downloadId);
				downloadBtn.setProgress(0, true);
				dl = false;
			} else {
				downloadBtn.setImageResource(R.drawable.cancel);
				download();
				dl = true;
			}
			break;
		case R.id.btnclose:
			downloadManager.cancel(downloadId);
			deletefiles();
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes each direct child of the folder, then the folder, which File.delete removes only
	 * once it is empty. The dialog is then closed and a long toast shown.
	 */
	void deletefiles() {
		File z = new File(marjaDes);
		if (z.isDirectory()) {
			String[] children = z.list();
			for (int i = 0; i < children.length; i++) {
				new File(z, children[i]).delete();
			}
		}
		z.delete();
		dismiss();
		Toast.makeText(c, "دانلود ناموفق", Toast.LENGTH_LONG).show();
	}
}
