// Stand-in for ThinDownloadManager's DownloadRequest (the library is not served by Maven Central),
// written from the app's callers: what to fetch, where to write it and whom to tell; the setters
// chain as the callers use them.
package com.thin.downloadmanager;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    /** HIGH downloads run on a thread of normal priority, LOW ones on a thread of minimum priority. */
    public enum Priority {
        LOW,
        HIGH
    }

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    Uri destination;
    Priority priority = Priority.LOW;
    Context context;
    DownloadStatusListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Context context) {
        this.context = context;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
