/*
 * Keeps the list of downloaders, restores them from the database on construction and starts a
 * downloader only while fewer than two count as downloading. Downloader callbacks arrive here.
 * onInitDone and onComplete hand their work to a new thread, which takes the list's monitor,
 * starts waiting downloaders through findOneToStart and removes finished ones and their rows. The
 * list itself is the lock for every change and count. Each state change is passed on to
 * DownloaderManagerListeners as an integer code through callListeners.
 */
package com.rallario.downloadermin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallario.downloadermin.misc.D;
import com.rallario.downloadermin.misc.NetworkMisc;
import com.rallario.downloadermin.misc.UrlMisc;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManager implements DownloaderListener
{
    private Context mContext;
    /**
     * Cap on downloaders counted as downloading; getDownloadingCount also stops counting at this
     * value.
     */
    private final static int DOWNLOADING_LIMIT = 2;
    /**
     * Serves as the monitor for all list access; callbacks and worker threads change the list
     * concurrently.
     */
    private ArrayList<Downloader> mDownloaders;
    private CopyOnWriteArrayList<DownloaderManagerListener> mDownloaderManagerListeners;

    public DownloaderManager(Context context)
    {
        D.doodleLog("DownloaderList", "start");
        mContext = context;
        mDownloaders = new ArrayList<Downloader>();
        refreshDownloaders();
        D.doodleLog("DownloaderList", "end");
    }

    private void refreshDownloaders()
    {
        D.doodleLog("refreshDownloaders", "start");
        synchronized (mDownloaders)
        {
            // 刷新下载列表
            if (mDownloaders != null)
            {
                mDownloaders.clear();
                callListeners(DownloaderManagerListener.REFRESH, null);
                ArrayList<DownloadingInfo> infos = DownloadingDAO.getInfos(mContext);
                for (DownloadingInfo downloadingInfo : infos)
                {
                    // isRefresh true means onInitDone only calls findOneToStart for these, with no
                    // NEW event and no direct start.
                    Downloader downloader = new Downloader(downloadingInfo.getUrlStr(), downloadingInfo.getFilePath(), mContext, this, true);
                    mDownloaders.add(downloader);
                    callListeners(DownloaderManagerListener.REFRESH, null);
                    D.doodleLog("refreshDownloaders", "downloader.isWaiting():" + downloader.isWaiting());
                    D.doodleLog("refreshDownloaders", "add item");
                }
            }
        }
        // Often runs before any init finishes; only initialised downloaders start, and onInitDone
        // calls findOneToStart again to fill the free slots.
        findOneToStart();
        callListeners(DownloaderManagerListener.REFRESH, null);
        D.doodleLog("refreshDownloaders", "end");
    }

    /**
     * Returns false without starting when the running count is at the cap; the caller leaves the
     * downloader waiting. Takes only the list's lock, as findOneToStart does, so the callbacks
     * that hold the list and call in here take no two locks in opposite orders.
     */
    public boolean startDownloader(Downloader waitingDownloader)
    {
        boolean ret = true;
        D.doodleLog("startDownloader", "start");
        synchronized (mDownloaders)
        {
            // Example: with two running, a third call returns false, and that downloader stays
            // waiting until findOneToStart runs after a removal or an init.
            if (getDownloadingCount() >= DOWNLOADING_LIMIT)
            {
                D.doodleLog("startDownloader", ">=2");
                ret = false;
            }
            else
            {
                // download() starts the thread before returning, so the next getDownloadingCount
                // already includes it.
                waitingDownloader.download();
                callListeners(DownloaderManagerListener.START, waitingDownloader);
                D.doodleLog("startDownloader", "<2");
            }
        }
        D.doodleLog("startDownloader", "end");
        return ret;
    }

    public int getDownloadingCount()
    {
        int count = 0;
        synchronized (mDownloaders)
        {
            for (Downloader downloader : mDownloaders)
            {
                if (downloader.isDownloading())
                {
                    count++;
                }
                // Counting stops at the cap, so with five running this returns 2.
                if (count >= DOWNLOADING_LIMIT)
                    break;
            }
        }
        return count;
    }

    public int getWaitingCount()
    {
        int count = 0;
        synchronized (mDownloaders)
        {
            // Uses the capped count, so with six downloaders of which five run, this gives 4, not
            // 1.
            count = mDownloaders.size() - getDownloadingCount();
        }
        return count;
    }

    /**
     * Holds the manager's own monitor, not the list's; the list lock is taken only inside the
     * worker thread when the new downloader is added.
     */
    public synchronized void newDownloader(final String downloadUrl, final String fileName, final String fileDir)
    {
        D.doodleLog("addDownloader", "start");
        // At 30 downloaders the request is refused with a MAX event and nothing is created.
        if (mDownloaders.size() >= 30)
        {
            callListeners(DownloaderManagerListener.MAX, null);
        }
        else
        {
            // A URL that already has a row is ignored without any event, as is any request made
            // when toastIsConnected returns false.
            if (NetworkMisc.toastIsConnected(mContext) && !DownloadingDAO.isHasUrl(mContext, downloadUrl))
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        UrlMisc.checkDir(fileDir);
                        String filePath = UrlMisc.getPath(downloadUrl, fileDir, fileName);
                        // isRefresh false makes onInitDone start it and fire NEW once its file is
                        // ready.
                        Downloader downloader = new Downloader(downloadUrl, filePath, mContext, DownloaderManager.this, false);
                        synchronized (mDownloaders)
                        {
                            if (mDownloaders != null)
                            {
                                mDownloaders.add(downloader);
                                callListeners(DownloaderManagerListener.REFRESH, null);
                                D.doodleLog("addDownloader", "mDownloaders.add(downloader);");
                            }
                        }
                        D.doodleLog("addDownloader", "end");
                    }
                }.start();
            }
        }
    }

    public void deleteDownloader(final Downloader downloader)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                synchronized (mDownloaders)
                {
                    D.doodleLog("removeDownloader", "start");
                    // The stopped downloader still counts as downloading, so it is removed from
                    // the list before findOneToStart to free its slot.
                    downloader.stop();
                    mDownloaders.remove(downloader);
                    callListeners(DownloaderManagerListener.DELETE, null);
                    findOneToStart();
                    // Row and file are removed only after the stop flag is set, though its thread
                    // may still be writing its last chunk.
                    DownloadingDAO.delete(mContext, downloader.getUrlStr(), downloader.getFinalFilePath());
                    File file = new File(downloader.getFinalFilePath());
                    if (file.exists())
                    {
                        file.delete();
                    }
                    D.doodleLog("removeDownloader", "end");
                }
            }
        }.start();
    }

    /**
     * Returns the live list, not a copy; other threads change it under its own monitor.
     */
    public ArrayList<Downloader> getDownloaders()
    {
        return mDownloaders;
    }

    public void addListener(DownloaderManagerListener downloaderManagerListener)
    {
        // Created on first add; until then callListeners does nothing.
        if (mDownloaderManagerListeners == null)
        {
            mDownloaderManagerListeners = new CopyOnWriteArrayList<DownloaderManagerListener>();
        }
        mDownloaderManagerListeners.add(downloaderManagerListener);
    }

    /**
     * The list is copied on write, so a callListeners loop running on another thread goes on over
     * the old one.
     */
    public void removeListener(DownloaderManagerListener downloaderManagerListener)
    {
        if (mDownloaderManagerListeners != null)
        {
            mDownloaderManagerListeners.remove(downloaderManagerListener);
        }
    }

    /**
     * Runs each listener on the calling thread, which is often a worker thread holding the list's
     * monitor. Only COMPLETE and ERROR pass the downloader on, and codes outside the eight
     * constants are ignored.
     */
    public void callListeners(int state, Downloader downloader)
    {
        if (mDownloaderManagerListeners != null)
        {
            D.doodleLog("state:.................." + state);
            switch (state)
            {
                case DownloaderManagerListener.REFRESH:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderRefresh();
                    }
                    break;
                }
                case DownloaderManagerListener.START:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderStart();
                    }
                    break;
                }
                case DownloaderManagerListener.COMPLETE:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderComplete(downloader);
                    }
                    break;
                }
                case DownloaderManagerListener.ALL_STOP:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderAllStop();
                    }
                    break;
                }
                case DownloaderManagerListener.NEW:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderNew();
                    }
                    break;
                }
                case DownloaderManagerListener.DELETE:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderDelete();
                    }
                    break;
                }
                case DownloaderManagerListener.ERROR:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderError(downloader);
                    }
                    break;
                }
                case DownloaderManagerListener.MAX:
                {
                    for (DownloaderManagerListener downloaderManagerListener : mDownloaderManagerListeners)
                    {
                        downloaderManagerListener.onDownloaderMax();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onInitDone(final Downloader downloader, final boolean isRefresh)
    {
        // Runs on a new thread, so the downloader's init thread ends without waiting for the list
        // monitor.
        new Thread()
        {
            @Override
            public void run()
            {
                synchronized (mDownloaders)
                {
                    D.doodleLog("onInitDone", "start");
                    if (!isRefresh)
                    {
                        // A false result at the cap leaves it waiting; NEW still fires for it.
                        startDownloader(downloader);
                        callListeners(DownloaderManagerListener.NEW, downloader);
                    }
                    // Also fills slots for restored downloaders whose init finished after
                    // refreshDownloaders ran.
                    findOneToStart();
                    D.doodleLog("onInitDone", "end");
                }
            }
        }.start();
    }

    @Override
    public void onComplete(final Downloader downloader)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                synchronized (mDownloaders)
                {
                    D.doodleLog("onComplete", "start");
                    // A finished downloader no longer counts as downloading, so this removal only
                    // keeps it out of later scans.
                    mDownloaders.remove(downloader);
                    callListeners(DownloaderManagerListener.DELETE, null);
                    findOneToStart();
                    DownloadingDAO.delete(mContext, downloader.getUrlStr(), downloader.getFinalFilePath());
                    // Asks the media scanner to index the finished file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(downloader.getFinalFilePath())));
                    mContext.sendBroadcast(intent);
                    callListeners(DownloaderManagerListener.COMPLETE, downloader);
                    D.doodleLog("onComplete", "end");
                }
            }
        }.start();
    }

    public void findOneToStart()
    {
        D.doodleLog("findOneToStart", "start");
        synchronized (mDownloaders)
        {
            // Downloaders still initialising are skipped, and their onInitDone calls this again.
            // Example: with three ready and none running, the first two start and the break leaves
            // the third waiting.
            for (Downloader downloader : mDownloaders)
            {
                if (downloader.isWaiting() && downloader.isInitDone())
                {
                    startDownloader(downloader);
                    if (getDownloadingCount() >= DOWNLOADING_LIMIT)
                        break;
                    D.doodleLog("findOneToStart", "start done");
                }
            }
            // ALL_STOP fires whenever nothing counts as downloading after the scan, including when
            // the list is empty.
            if (getDownloadingCount() == 0)
            {
                callListeners(DownloaderManagerListener.ALL_STOP, null);
                D.doodleLog("findOneToStart", "all stop");
            }
        }
        D.doodleLog("findOneToStart", "end");
    }

    @Override
    public void onError(final Downloader downloader)
    {
        D.doodleLog("onError", "start");
        // Runs on the failing downloader's own thread and takes no list lock. tryCount counts
        // begun download runs, and an init failure arrives here with 0, so that case also starts a
        // download run.
        if (downloader.tryCount <= 3)
        {
            downloader.reDownload();
        }
        else
        {
            // deleteDownloader works on its own thread, so ERROR can reach listeners while the
            // downloader is still in the list.
            deleteDownloader(downloader);
            callListeners(DownloaderManagerListener.ERROR, downloader);
        }
        D.doodleLog("onError", "end");
    }
}
