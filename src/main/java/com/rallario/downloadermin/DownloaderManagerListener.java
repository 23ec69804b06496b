/*
 * Receives DownloaderManager events. Each constant is the code that callListeners maps to one
 * callback, and only onDownloaderComplete and onDownloaderError are given the downloader
 * concerned.
 */
package com.rallario.downloadermin;

public interface DownloaderManagerListener
{
    public final static int REFRESH = 0;
    public final static int START = 1;
    public final static int COMPLETE = 2;
    public final static int ALL_STOP = 3;
    public final static int NEW = 4;
    public final static int DELETE = 5;
    public final static int ERROR = 6;
    /**
     * Sent when newDownloader refuses a request because 30 downloaders already exist.
     */
    public final static int MAX = 7;

    public void onDownloaderStart();

    public void onDownloaderComplete(Downloader downloader);

    public void onDownloaderAllStop();

    public void onDownloaderRefresh();

    public void onDownloaderNew();

    public void onDownloaderDelete();

    public void onDownloaderError(Downloader downloader);

    public void onDownloaderMax();
}
