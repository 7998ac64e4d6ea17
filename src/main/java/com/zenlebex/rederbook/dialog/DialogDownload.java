/*
 * Downloads the file at an Attach's url with ThinDownloadManager as soon as the dialog is created.
 * The file is saved under hb/music in external storage, with its name prefixed by a dot. Progress
 * shows on the floating action button and as a percentage, and completion dismisses the dialog.
 * The dl flag tracks whether a download is running and decides whether a button tap cancels or
 * restarts it. downloadId holds the request id that both cancel paths use.
 */
package com.zenlebex.rederbook.dialog;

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

import com.github.clans.fab.FloatingActionButton;
import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.models.Attach;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

public class DialogDownload extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    TextView txtname, byterDownload;
    Button btnClose;
    /**
     * True while a download is running; it starts true because onCreate begins one at once.
     */
    Boolean dl = true;
    Attach obj;
    FloatingActionButton downloadBtn;
    String url = "";
    ThinDownloadManager downloadManager;
    /**
     * Id returned by add; each restart overwrites it, so cancel targets the latest request.
     */
    int downloadId;

    public DialogDownload(Activity a, Attach obj) {
        super(a);
        c = a;
        this.obj = obj;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_dialog);

        Typeface tf = Typeface.createFromAsset(c.getAssets(),
                "yekan.ttf");

        downloadBtn = (FloatingActionButton) findViewById(R.id.download_btn);
        txtname = (TextView) findViewById(R.id.name_sound);
        byterDownload = (TextView) findViewById(R.id.download_byte);
        btnClose = (Button) findViewById(R.id.btnclose);
        txtname.setTypeface(tf);
        byterDownload.setTypeface(tf);
        btnClose.setTypeface(tf);
        txtname.setText(obj.name);

        downloadManager = new ThinDownloadManager();
        downloadBtn.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        download(obj);

        // The cancel icon is set right after starting, since a tap while dl is true cancels.
        downloadBtn.setImageResource(R.drawable.cancel);
    }


    void download(Attach obj) {
        Uri downloadUri = Uri.parse(obj.url);
        // The target is the external storage root plus "/hb/music/." plus obj.name, so a name
        // "a.mp3" is saved as hb/music/.a.mp3.
        Uri destinationUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb/music/." + obj.name);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(c)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // On completion the button is reset and hidden and dl is cleared before
                        // the dialog is dismissed.
                        downloadBtn.setVisibility(View.INVISIBLE);
                        downloadBtn.setProgress(0, false);
                        downloadBtn.setImageResource(R.drawable.download);
                        dl = false;
                        dismiss();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {

                        // A failure resets progress and the icon and clears dl, so the next button
                        // tap restarts the download.
                        downloadBtn.setProgress(0, true);
                        downloadBtn.setImageResource(R.drawable.download);
                        dl = false;
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {

                        downloadBtn.setProgress(progress, false);
                        // Multiplying by 100 before the long division keeps a whole-number
                        // percent; 512000 of 2048000 bytes gives 51200000/2048000 = 25%.
                        byterDownload.setText((100 * downlaodedBytes) / totalBytes + "%");
                    }
                });

        downloadId = downloadManager.add(downloadRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.download_btn:

                // While running, a tap cancels the request; otherwise it restarts the download
                // with the cancel icon shown and dl set back to true.
                if (dl) {
                    Log.i("mmmmmm", "0");
                    downloadManager.cancel(downloadId);
                } else {

                    downloadBtn.setImageResource(R.drawable.cancel);
                    download(obj);
                    dl = true;
                }
                break;
            case R.id.btnclose:
                // Cancelling before dismiss keeps the transfer from running on after the dialog is
                // gone.
                downloadManager.cancel(downloadId);
                dismiss();
                break;
            default:
                break;
        }
    }

}
