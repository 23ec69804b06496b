/*
 * A bound service that owns a DownloaderManager and listens to it. Clients bind to start new
 * downloads or to add their own listeners through the binder. Each manager callback posts a
 * message to a Handler, which shows a toast for errors and for the MAX event and then refreshes
 * the downloading notification with the current counts. The completion callback also posts a
 * notification for the finished file directly.
 */
package com.rallario.ringtonebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.rallario.downloadermin.Downloader;
import com.rallario.downloadermin.DownloaderManager;
import com.rallario.downloadermin.DownloaderManagerListener;
import com.rallario.downloadermin.misc.FileMisc;
import com.rallario.ringtonebox.R;

public class DownloadingService extends Service implements DownloaderManagerListener {
	
	/**
	 * Created in onCreate, which the system runs before onBind, so binder calls always see it set.
	 */
	private DownloaderManager downloaderList;
	
	private DownloadingServiceBinder mBinder = new DownloadingServiceBinder();
	/**
	 * Only ERROR and MAX show a toast. Every message refreshes the downloading notification.
	 */
	private Handler mHandler = new Handler() {
		
		// Runs on the thread that created the Handler, which is the service's main thread, so
		// toasts and notification updates happen there whichever thread sent the event.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DownloaderManagerListener.ERROR:
				Toast.makeText(DownloadingService.this, R.string.downloading_error, Toast.LENGTH_LONG).show();
				break;
			case DownloaderManagerListener.MAX:
				Toast.makeText(DownloadingService.this, R.string.downloading_max, Toast.LENGTH_LONG).show();
				break;
			}
			// Every message refreshes the notification, including START, NEW, DELETE, COMPLETE and
			// ALL_STOP.
			if (downloaderList != null && downloaderList.getDownloaders() != null) {
				DownloadingNotification.showNotification(DownloadingService.this, downloaderList.getDownloadingCount(), downloaderList.getWaitingCount());
			}
			
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    downloaderList = new DownloaderManager(this);
		downloaderList.addListener(this);
		// Shows the notification at once if the new manager already reports active downloads.
		if (downloaderList.getDownloadingCount() > 0) {
			DownloadingNotification.showNotification(this, downloaderList.getDownloadingCount(), downloaderList.getWaitingCount());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class DownloadingServiceBinder extends Binder {
	    public DownloaderManager getDownloaders() {
	        return downloaderList;
	    }
	    
	    public void newDownloader(String downloadUrl, String fileName, String fileDir) {
	    	downloaderList.newDownloader(downloadUrl, fileName, fileDir);
	    }
	    
	    public void addListener(DownloaderManagerListener listener) {
	    	downloaderList.addListener(listener);
		}
	}

	@Override
	public void onDownloaderRefresh() {
		
	}

	@Override
	public void onDownloaderStart() {
		mHandler.sendEmptyMessage(DownloaderManagerListener.START);
	}

	@Override
	public void onDownloaderComplete(Downloader downloader) {
		mHandler.sendEmptyMessage(DownloaderManagerListener.COMPLETE);
		// Posted from the callback's own thread, not through the Handler, and titled with the
		// final file's name.
		DownloadingNotification.showCompleteNotification(this, FileMisc.getFileName(downloader.getFinalFilePath()));
	}

	@Override
	public void onDownloaderNew() {
		mHandler.sendEmptyMessage(DownloaderManagerListener.NEW);
	}

	@Override
	public void onDownloaderDelete() {
		mHandler.sendEmptyMessage(DownloaderManagerListener.DELETE);
	}

	@Override
	public void onDownloaderError(Downloader downloader) {
		mHandler.sendEmptyMessage(DownloaderManagerListener.ERROR);
	}

	@Override
	public void onDownloaderAllStop() {
		mHandler.sendEmptyMessage(DownloaderManagerListener.ALL_STOP);
	}

	@Override
	public void onDownloaderMax() {
		mHandler.sendEmptyMessage(DownloaderManagerListener.MAX);
	}
}
