// Stand-in for ThinDownloadManager's DefaultRetryPolicy (the library is not served by Maven
// Central), written from the app's callers: it only holds the connect and read timeout of a
// download, which is tried once.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    private static final int TIMEOUT_MS = 10000;

    public int getTimeout() {
        return TIMEOUT_MS;
    }
}
