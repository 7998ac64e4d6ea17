/*
 * Shows a dialog that downloads a book's file as soon as it is created. With an empty urlsq it
 * fetches the book zip from the server and extracts it into the book's themp folder. Otherwise it
 * fetches urlsq as a pdf under sq/t1 when term is 0 and sq/t2 when it is not. The first download
 * runs through Ion (download2). The dl flag decides whether the download button cancels both
 * transfers or restarts through ThinDownloadManager (download). The close button cancels both and
 * dismisses.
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
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class DialogDownload extends Dialog implements android.view.View.OnClickListener {
    String url = "";
    /**
     * The host activity supplies assets, the Ion context, UI-thread posting and the toast context.
     */
    public Activity c;
    public Dialog d;

    TextView txtname;
    TextView byterDownload;
    Button btnClose;
    FloatingActionButton downloadBtn;
    ThinDownloadManager downloadManager;
    /**
     * Set only by download(); onClick passes it to the manager to cancel.
     */
    int downloadId;
    /**
     * Assigned by download2 in onCreate, so onClick can cancel it once the dialog is created.
     */
    Future<File> ionDownload;
    /**
     * Starts true because onCreate begins a download right away; download()'s listeners reset it
     * to false on completion or failure.
     */
    Boolean dl=true;
    Book obj;
    /**
     * An empty value selects zip mode; anything else is downloaded directly as the pdf source.
     */
    String urlsq;
    int term;
    public DialogDownload(Activity a, Book obj , String urlsq , int term) {
        super(a);
        c =  a;
        this.obj=obj;
        this.urlsq=urlsq;
        this.term=term;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_dialog);
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "yekan.ttf");
        downloadBtn =  (FloatingActionButton) findViewById(R.id.download_btn);
        txtname  = (TextView) findViewById(R.id.name_sound);
        byterDownload=(TextView) findViewById(R.id.download_byte);
        btnClose=(Button)findViewById(R.id.btnclose);

        txtname.setTypeface(tf);
        byterDownload.setTypeface(tf);
        btnClose.setTypeface(tf);

        txtname.setText(obj.getName());
        // The manager is created before the click listener is set, because the download button can
        // cancel it or add to it.
        downloadManager = new ThinDownloadManager();
        downloadBtn.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // The cancel icon matches dl being true while this first download runs.
        download2(obj);
        downloadBtn.setImageResource(R.drawable.cancel);
    }

    void download2(final Book obj){
        String adress=prepairAdress(obj);
        String destinationUri = prepairDes(obj);
        Log.i("addresses" , adress +"\n"+destinationUri);

        ionDownload = Ion.with(c)

                .load(adress)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(final long downloaded, final long total) {
                        // Ion may report progress off the main thread, so the byte count is posted
                        // to the UI thread before touching the view.
                        c.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                byterDownload.setText(downloaded+"بایت");
                            }
                        });

                    }
                })
                .write(new File(destinationUri))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        String themp = Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName()+"/themp";
                        // Short-circuit evaluation means unzip runs only in zip mode. A pdf counts
                        // as received when a file comes back. A zip counts as received only if
                        // extraction succeeds.
                        if(file!=null && (!urlsq.equals("") || unzip(file.getPath() ,themp, ""))) {
                            DialogDownload.this.dismiss();
                            Toast.makeText(c,"فایل با موفقیت دریافت شد.",Toast.LENGTH_LONG).show();

                        }
                        else {
                            Toast.makeText(c,"خطا در دریافت فایل",Toast.LENGTH_LONG).show();

                            Log.i("erroe", ""+e);
                            // On failure, the destination file and then the book folder are
                            // removed before the dialog closes.
                            new File(prepairDes(obj)).delete();
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName()).delete();
                            DialogDownload.this.dismiss();

                        }
                    }
                });
    }
    /**
     * Zip mode builds the path from Tools.getMainAddress(), the book id and a zip suffix; any
     * other mode uses urlsq unchanged.
     */
    String prepairAdress(Book obj){
        String adress;
        if(urlsq.equals("")) {
            adress = Tools.getMainAddress() + "api/v2/getBook/" + obj.getBookId() + "/zip";
        }
        else{
            adress=urlsq;
        }
        return adress;
    }

    /**
     * Zip mode saves to <book>/<book>.zip. Pdf mode saves to sq/t1 for term 0 and sq/t2 for any
     * other term, each named after the book.
     */
    String prepairDes(Book obj){
        String destinationUri;
        if(urlsq.equals(""))
            destinationUri = Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName()+"/"+obj.getName()+".zip";
        else {
            if (term == 0)
                destinationUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb/docs/"+obj.getName()+"/sq/t1/"+obj.getName()+".pdf";
            else
                destinationUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb/docs/"+obj.getName()+"/sq/t2/"+obj.getName()+".pdf";
        }
        return destinationUri;
    }


    /**
     * Rebuilds the same source and destination as prepairAdress and prepairDes, as Uri values. It
     * queues them on ThinDownloadManager at low priority and keeps the returned id for cancelling.
     */
    void download(final Book obj){
        String adress;
        if(urlsq.equals("")) {
            adress = Tools.getMainAddress() + "api/v2/getBook/" + obj.getBookId() + "/zip";
        }
        else{
            adress=urlsq;
        }
        Log.i("adrress for download",adress);
        Uri downloadUri = Uri.parse(adress);
        Uri destinationUri ;
        if(urlsq.equals(""))
            destinationUri= Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName()+"/"+obj.getName()+".zip");
        else {
            if (term == 0)
                destinationUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb/docs/"+obj.getName()+"/sq/t1/"+obj.getName()+".pdf");
            else
                destinationUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb/docs/"+obj.getName()+"/sq/t2/"+obj.getName()+".pdf");
        }

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW).setDownloadContext(c)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        downloadBtn.setVisibility(View.INVISIBLE);

                        downloadBtn.setProgress(0, false);
                        downloadBtn.setImageResource(R.drawable.download);
                        if(urlsq.equals("")) {

                            String themp = Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName()+"/themp";
                            String zip=Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName()+"/"+obj.getName()+".zip";
                            File file = new File(zip);
                            // A zero-length zip is treated as a failed download: the file and book
                            // folder are removed and the user is told to retry, instead of
                            // extracting.
                            if (file.length() > 0) {
                                unzip(zip, themp, "");
                            } else {
                                file.delete();
                                String d=Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName();
                                File df=new File(d);
                                df.delete();
                                Toast.makeText(c,"خطا در دریافت فایل،دوباره تلاش کنید",Toast.LENGTH_LONG).show();
                            }
                        }

                        // Clearing dl makes the next button press start a new download instead of
                        // cancelling.
                        dl=false;
                        DialogDownload.this.dismiss();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Log.i("mmmmmm", errorCode + " " + errorMessage);
                        downloadBtn.setProgress(0, true);
                        downloadBtn.setImageResource(R.drawable.download);
                        dl=false;
                        String zip=Environment.getExternalStorageDirectory().getAbsolutePath()+"/hb/docs/"+obj.getName();
                        File z=new File(zip);
                                z.delete();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        downloadBtn.setProgress(progress, false);
                        // Multiplying by 100 before dividing keeps integer precision; for example,
                        // 512 of 2048 bytes shows 25%.
                        byterDownload.setText(100L * downlaodedBytes / totalBytes + "%");
                    }
                });
        downloadId = downloadManager.add(downloadRequest);


    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.download_btn:
              // While dl is true, both the Ion future and the manager request are cancelled; dl
              // stays true until one of download()'s listeners clears it.
              if (dl==true){
                  Log.i("mmmmmm","0");
                  ionDownload.cancel();
                  downloadManager.cancel(downloadId);
              }
              else{
                  Log.i("mmmmmm","1");
                  downloadBtn.setImageResource(R.drawable.cancel);
                  download(obj);
                  dl=true;
              }
              break;
          case R.id.btnclose:
              ionDownload.cancel();
              downloadManager.cancel(downloadId);
              dismiss();
              break;
          default:
              break;
      }
    }


    /**
     * Opens the archive with zip4j, sets the password only when it is encrypted, and extracts
     * everything into destination. Returns true on success; on a ZipException it prints the stack
     * trace and returns false.
     */
    public static boolean unzip(String source, String destination, String password) {
        try {
            ZipFile zipFile = new ZipFile(source);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);

            }
            zipFile.extractAll(destination);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }
}
