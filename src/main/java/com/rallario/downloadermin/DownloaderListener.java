/*
 * Callbacks a Downloader fires from its own background threads on init, completion and failure.
 */
package com.rallario.downloadermin;

public interface DownloaderListener
{
    public void onInitDone(Downloader downloader, boolean isRefresh);

    public void onComplete(Downloader downloader);

    public void onError(Downloader downloader);
}
