// Stand-in for ThinDownloadManager's DownloadStatusListener (the library is not served by Maven
// Central), written from the app's callers (buybook.DialogDownload, buybook.DialogDownloadMaraje,
// rederbook.dialog.DialogDownload). ThinDownloadManager calls it on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    /** errorCode is the HTTP status (400 and above), or -1 when the connection or the file failed. */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    /** Called as the percentage grows, only when the server tells the length (totalBytes > 0). */
    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
