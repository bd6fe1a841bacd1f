/*
 * Callback through which a download reports its size as an int.
 */
package com.ralvato.download;

public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
