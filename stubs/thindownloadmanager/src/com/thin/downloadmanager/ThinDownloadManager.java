// Stand-in for ThinDownloadManager (the library is not served by Maven Central), written from the
// app's callers: each added request is fetched once with an HTTP GET on its own thread into a
// temporary file next to the destination, which is renamed to the destination only when the whole
// body has arrived, so a failed or cancelled download leaves no partial file. Progress, completion
// and failure reach the request's listener on the main thread; a cancelled download reports nothing.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ThinDownloadManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Download> downloads = new HashMap<>();
    private int lastId;

    /** Starts the download at once and returns its id. */
    public int add(DownloadRequest request) {
        Download download;
        synchronized (downloads) {
            download = new Download(++lastId, request);
            downloads.put(download.id, download);
        }
        download.start();
        return download.id;
    }

    /** Stops the download; its listener hears nothing more. */
    public void cancel(int id) {
        Download download;
        synchronized (downloads) {
            download = downloads.remove(id);
        }
        if (download != null) {
            download.cancelled = true;
            download.temp.delete();
        }
    }

    private class Download extends Thread {
        final int id;
        final DownloadRequest request;
        final File destination;
        final File temp;
        volatile boolean cancelled;

        Download(int id, DownloadRequest request) {
            super("ThinDownloadManager-" + id);
            this.id = id;
            this.request = request;
            destination = new File(request.destination.getPath());
            temp = new File(destination.getPath() + ".download" + id);
            setPriority(request.priority == DownloadRequest.Priority.HIGH
                    ? Thread.NORM_PRIORITY : Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setConnectTimeout(request.retryPolicy.getTimeout());
                connection.setReadTimeout(request.retryPolicy.getTimeout());
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    failed(status, "HTTP " + status + " " + connection.getResponseMessage());
                    return;
                }
                long total = connection.getContentLength();
                destination.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    int percent = -1;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        downloaded += n;
                        if (total > 0 && (int) (downloaded * 100 / total) != percent) {
                            percent = (int) (downloaded * 100 / total);
                            progress(total, downloaded, percent);
                        }
                    }
                    // Android's HTTP stack fails a body cut short; the JVM's one just ends it.
                    if (!cancelled && total > 0 && downloaded < total) {
                        throw new IOException("unexpected end of stream");
                    }
                } finally {
                    in.close();
                    out.close();
                }
                if (cancelled) {
                    temp.delete();
                } else if (temp.renameTo(destination)) {
                    complete();
                } else {
                    temp.delete();
                    failed(-1, "cannot write " + destination);
                }
            } catch (IOException e) {
                temp.delete();
                failed(-1, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void progress(final long total, final long downloaded, final int percent) {
            post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onProgress(id, total, downloaded, percent);
                }
            });
        }

        private void complete() {
            finish(new Runnable() {
                @Override
                public void run() {
                    request.listener.onDownloadComplete(id);
                }
            });
        }

        private void failed(final int errorCode, final String message) {
            finish(new Runnable() {
                @Override
                public void run() {
                    request.listener.onDownloadFailed(id, errorCode, message);
                }
            });
        }

        /** Forgets the download, then tells the listener how it ended. */
        private void finish(final Runnable callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (downloads) {
                        downloads.remove(id);
                    }
                    callback.run();
                }
            });
        }

        /** Runs the callback on the main thread unless the download is cancelled by then. */
        private void post(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.run();
                    }
                }
            });
        }
    }
}
