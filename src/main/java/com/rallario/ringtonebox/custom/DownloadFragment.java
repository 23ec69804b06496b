/*
 * Fragment listing the active and waiting downloads held by DownloadingService. onCreate starts
 * and binds the service. Once the binder arrives, initUI registers the fragment as a manager
 * listener, attaches a DownloadingAdapter over the service's downloader manager, and posts a
 * notification with the downloading and waiting counts. Refreshes come from manager callbacks and
 * from a polling thread that runs between onResume and onPause. Both post MESSAGE_REFRESH to
 * updateHandler, so notifyDataSetChanged runs on the handler's thread. onPause refreshes the
 * notification, and onDestroy removes the listener and unbinds.
 */
package com.rallario.ringtonebox.custom;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallario.downloadermin.Downloader;
import com.rallario.downloadermin.DownloaderManagerListener;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.dialog.LoadingAudioDialog;
import com.rallario.ringtonebox.misc.ScaleWidth;
import com.rallario.ringtonebox.service.DownloadingNotification;
import com.rallario.ringtonebox.service.DownloadingService;

public class DownloadFragment extends Fragment implements DownloaderManagerListener {

    public static final String DOODLE_FILE_VIEW = "com.rallario.action.FILE_VIEW";
    public static final String DOODLE_DOWNLOAD_VIEW = "com.rallario.action.VIEW";

    private View mainView;
    private ListView downloadingListView;
    private DownloadingAdapter downloadingAdapter;
    private DownloadingService.DownloadingServiceBinder downloadingServiceBinder;
    private UpdateProgressThread updateProgressThread;
    private DownloadingServiceConnection downloadingServiceConnection;
    private LoadingAudioDialog mProgressDialog;

    private static final int MESSAGE_REFRESH = 0;
    private static final int LAYOUT_ID = R.layout.fragment_downloader;

    /**
     * Result of bindService, so releaseService unbinds only after a successful bind.
     */
    private boolean binded;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of this fragment.
     */
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initService();
    }

    @Override
    public void onResume() {
        super.onResume();
        startUpdateProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopUpdateProgress();
        // Before onServiceConnected there is no binder yet; initUI shows the notification then.
        if (downloadingServiceBinder != null)
            DownloadingNotification.showNotification(getActivity(), downloadingServiceBinder
                    .getDownloaders().getDownloadingCount(), downloadingServiceBinder.getDownloaders()
                    .getWaitingCount());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initUI added this fragment as a listener of the service's manager.
        if (downloadingServiceBinder != null)
            downloadingServiceBinder.getDownloaders().removeListener(this);
        releaseService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        mainView = inflater.inflate(LAYOUT_ID, container, false);
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initService() {
        Intent intent = new Intent(getActivity(), DownloadingService.class);
        // Starting the service as well as binding it keeps it running after this fragment unbinds,
        // until it is stopped elsewhere.
        getActivity().startService(intent);
        downloadingServiceConnection = new DownloadingServiceConnection();
        binded = getActivity().bindService(intent, downloadingServiceConnection, Service
                .BIND_AUTO_CREATE);
    }

    private void releaseService() {
        if (binded) {
            getActivity().unbindService(downloadingServiceConnection);

        }
    }

    private void initUI() {
        try {

            // initUI uses mainView, so it relies on onCreateView having run before the connection
            // callback. Any exception is printed and the list stays without an adapter.
            downloadingServiceBinder.getDownloaders().addListener(this);
            downloadingListView = (ListView) mainView.findViewById(R.id.downloading_list);
            // The adapter reads the manager's list live, so later changes appear on the next
            // refresh without rebuilding the adapter.
            downloadingAdapter = new DownloadingAdapter(getActivity(), R.layout
                    .list_item_downloading, downloadingServiceBinder.getDownloaders());
            downloadingListView.setAdapter(downloadingAdapter);
            View v = mainView.findViewById(R.id.list_empty_layout);
            TextView tv = (TextView) mainView.findViewById(R.id.list_empty);
            ScaleWidth.fixBackgroundRepeat(tv);
            ScaleWidth.fixBackgroundRepeat(v);
            tv.setText(R.string.no_downloading);
            // The empty view, showing the no_downloading text, appears whenever the adapter
            // reports zero rows.
            downloadingListView.setEmptyView(v);

            if (getActivity() != null) {
                DownloadingNotification.showNotification(getActivity(), downloadingServiceBinder
                        .getDownloaders().getDownloadingCount(), downloadingServiceBinder
                        .getDownloaders().getWaitingCount());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DownloadingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is kept for onPause and onDestroy, which skip their work while it is
            // still null.
            downloadingServiceBinder = (DownloadingService.DownloadingServiceBinder) service;
            initUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    public void refreshList() {
        // The adapter is null until the service connects, so earlier refresh messages have no
        // effect.
        if (downloadingAdapter != null) downloadingAdapter.notifyDataSetChanged();
    }

    private class UpdateProgressThread extends Thread {

        /**
         * Checked once per loop, so setting it stops the thread only after the current five-second
         * sleep ends.
         */
        public boolean isPause;

        public UpdateProgressThread() {
            isPause = false;
        }

        public void run() {

            try {

                while (!isPause) {

                    // Posts a message instead of touching the adapter, so the refresh runs on the
                    // handler's thread and not on this background one.
                    updateHandler.sendEmptyMessage(MESSAGE_REFRESH);

                    // With 5000 ms sleeps, the list is redrawn about every five seconds while the
                    // fragment is resumed.
                    Thread.sleep(5000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startUpdateProgress() {
        try {
            // Flags any earlier thread first, so only the new thread keeps looping; the old one
            // exits after its current sleep.
            stopUpdateProgress();
            updateProgressThread = new UpdateProgressThread();
            updateProgressThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopUpdateProgress() {

        try {

            if (updateProgressThread != null) {
                updateProgressThread.isPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler updateHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_REFRESH:
                    refreshList();
                    break;
            }
        }
    };


    @Override
    public void onDownloaderRefresh() {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    public void onDownloaderStart() {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    public void onDownloaderComplete(Downloader downloader) {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    public void onDownloaderAllStop() {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    public void onDownloaderMax() {

    }

    @Override
    public void onDownloaderNew() {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    public void onDownloaderDelete() {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    public void onDownloaderError(Downloader downloader) {
        updateHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }
}
