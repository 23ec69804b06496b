/*
 * Downloads one URL into one local file and reports through a DownloaderListener. The constructor
 * prepares on its own thread. A URL that already has a stored row keeps its stored size; otherwise
 * initFile records a row and preallocates a file of the server's reported length. Then onInitDone
 * or onError fires. download() and reDownload() each start a DownloadingThread that copies the
 * whole body from byte 0 into the file and fires onComplete or onError. fileSize and finalFilePath
 * are set only by the init thread, and isInitDone becomes true only after both are set.
 */
package com.rallario.downloadermin;

import android.content.Context;

import com.rallario.downloadermin.misc.D;
import com.rallario.downloadermin.misc.UrlMisc;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader
{

    private Context context;
    private String urlStr;
    private String finalFilePath;
    /**
     * Bytes written by the current attempt. Each DownloadingThread resets it to 0 because every
     * attempt rewrites the file from its start.
     */
    private int allCompleteSize = 0;
    private int fileSize;
    private DownloaderListener downloaderListener;
    /**
     * Number of DownloadingThread runs begun, counted at the start of each run;
     * DownloaderManager.onError reads it to choose between a retry and removal.
     */
    public int tryCount = 0;
    private boolean isDone = false;
    private boolean isStop = false;
    private boolean isRefresh = true;
    private volatile boolean isInitDone = false;
    private final static int INIT = 0;
    private final static int ERROR = 1;
    /**
     * Only ever moves from INIT to ERROR, set by a failed initFile or a failed download run; the
     * constructor's init thread is the one place that reads it.
     */
    private int state = INIT;
    private DownloadingThread downloadingThread;

    public Downloader(final String urlStr, final String filePath, final Context context, final DownloaderListener downloaderListener, final boolean isRefresh)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                Downloader.this.context = context;
                Downloader.this.downloaderListener = downloaderListener;
                D.doodleLog("Downloader urlstr:" + urlStr);
                Downloader.this.urlStr = urlStr;
                Downloader.this.isRefresh = isRefresh;
                // Needs exactly one row for this URL; the caller's path is then used unchanged and
                // no request goes to the server.
                if (DownloadingDAO.isHasUrl(context, urlStr))
                {
                    finalFilePath = filePath;
                    fileSize = DownloadingDAO.getInfo(context, urlStr, filePath).getFileSize();
                }
                else
                {
                    finalFilePath = UrlMisc.checkPath(filePath);
                    initFile();
                }
                if (state == ERROR)
                {
                    // initFile failed: the error goes to onError and onInitDone does not fire.
                    if (Downloader.this.downloaderListener != null)
                    {
                        Downloader.this.downloaderListener.onError(Downloader.this);
                    }
                    return;
                }
                isInitDone = true;
                if (Downloader.this.downloaderListener != null)
                {
                    Downloader.this.downloaderListener.onInitDone(Downloader.this, isRefresh);
                }
            }
        }.start();
    }

    protected class DownloadingThread extends Thread
    {

        protected boolean mIsFinished = false;

        public DownloadingThread()
        {

        }

        public boolean isFinished()
        {
            return mIsFinished;
        }

        @Override
        public void run()
        {
            // Under the manager's retry rule, the first run makes this 1, and the fourth run, with
            // the count at 4, is the one whose failure gets the downloader removed.
            tryCount++;
            allCompleteSize = 0;
            HttpURLConnection conn = null;
            RandomAccessFile randomAccessFile = null;
            InputStream is = null;
            try
            {
                D.doodleLog("urlStr:" + urlStr);
                URL url = new URL(urlStr); // 创建URL对象
                conn = (HttpURLConnection) url.openConnection(); // 获得连接对象
                conn.setConnectTimeout(10000);// 设置超时的时间，指的是连接时候的超时，单位是毫秒
                conn.setRequestMethod("GET"); // 设置请求的方式
                conn.setRequestProperty("Range", "bytes=0-" + fileSize);// 设置获取服务器数据的范围
                // 本地访问文件
                randomAccessFile = new RandomAccessFile(finalFilePath, "rwd");// 以可读可写的形式打开文件
                // Every attempt starts writing at offset 0, so bytes from an earlier attempt are
                // overwritten rather than resumed.
                randomAccessFile.seek(0);// 移动指针
                is = conn.getInputStream();
                byte[] b = new byte[1024 * 4];
                int temp = 0; // 每次读取到的数据长度
                while ((temp = is.read(b)) != -1)
                {
                    randomAccessFile.write(b, 0, temp); // 每次读取的数据写入
                    allCompleteSize += temp; // 总共下载的数据量
                    // The flag is checked only after a chunk is written, so a stop takes effect
                    // after at most one more 4 KB write, and the loop leaves without reaching -1.
                    if (isStop)
                    {
                        break;
                    }
                }
                // 读到流末尾才算下载完成
                if (temp == -1)
                {
                    mIsFinished = true;
                    if (Downloader.this.downloaderListener != null)
                    {
                        Downloader.this.downloaderListener.onComplete(Downloader.this);
                    }
                }
            }
            catch (Exception e)
            {
                try
                {
                    e.printStackTrace();
                    state = ERROR;
                    File file = new File(finalFilePath);
                    // The file is deleted here; the next attempt's RandomAccessFile in rwd mode
                    // creates it again, without the length initFile set.
                    if (file.exists())
                    {
                        file.delete();
                    }
                    // The listener runs on this thread; the manager's retry starts a new thread
                    // rather than joining this one.
                    if (Downloader.this.downloaderListener != null)
                    {
                        Downloader.this.downloaderListener.onError(Downloader.this);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                    if (randomAccessFile != null)
                    {
                        randomAccessFile.close();
                    }
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isDownloading()
    {
        boolean isDownloading = false;
        if (downloadingThread != null)
        {
            // True from the first start until a run reaches end of stream; a thread that stopped
            // or threw keeps mIsFinished false and still counts.
            isDownloading = downloadingThread.mIsFinished ? false : true;
        }
        return isDownloading;
    }

    public boolean isWaiting()
    {
        // True only while no DownloadingThread has ever been created; once started, download()
        // always installs a new thread, so this never returns to waiting.
        boolean isWaiting = true;

        if (downloadingThread != null)
        {
            isWaiting = false;
        }
        return isWaiting;
    }

    public boolean isInitDone()
    {
        return isInitDone;
    }

    public DownloadingInfo getDownloaderInfors()
    {
        DownloadingInfo infos = new DownloadingInfo(urlStr, finalFilePath, fileSize, allCompleteSize, isWaiting());
        return infos;
    }

    /**
     * The row is inserted with size 0 before the network call; the size is filled in only after
     * the file is created. A failure sets state to ERROR.
     */
    private void initFile()
    {
        HttpURLConnection conn = null;
        RandomAccessFile accessFile = null;
        try
        {
            DownloadingDAO.insertInfos(context, urlStr, finalFilePath, fileSize);
            // 获得链接对象
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            // getContentLength() returns -1 when the length is unknown; setLength then throws.
            fileSize = conn.getContentLength();
            // 创建目标文件
            File file = new File(finalFilePath);
            if (!file.exists())
            {
                file.createNewFile();
            }
            accessFile = new RandomAccessFile(file, "rwd");
            // Preallocates to the reported length; for example, a Content-Length of 1048576 gives
            // a 1 MiB file before any byte arrives.
            accessFile.setLength(fileSize);
            accessFile.close();
            conn.disconnect();
            DownloadingDAO.updateInfos(context, urlStr, finalFilePath, fileSize);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The row inserted above is not removed, so it stays with size 0.
            state = ERROR;
            try
            {
                if (accessFile != null)
                {
                    accessFile.close();
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Flags the old thread to stop and waits for it to end before the new one begins writing the
     * same file.
     */
    public void download()
    {
        if (downloadingThread != null)
        {
            stop();
            try
            {
                // Blocks the caller until the old run writes its current chunk and exits; the
                // manager calls this while holding its list lock.
                downloadingThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            downloadingThread = null;
        }
        reDownload();
    }

    public void reDownload()
    {
        // Does not stop or join a running thread; DownloaderManager.onError calls this from inside
        // the failing thread, where joining that thread would wait on itself.
        isStop = false;
        downloadingThread = new DownloadingThread();
        downloadingThread.start();
    }

    public void stop()
    {
        // Only raises the flag; the running loop notices it after its current chunk, and until
        // then the thread keeps counting as downloading.
        isStop = true;
    }

    public String getUrlStr()
    {
        return urlStr;
    }

    public String getFinalFilePath()
    {
        return finalFilePath;
    }
}
