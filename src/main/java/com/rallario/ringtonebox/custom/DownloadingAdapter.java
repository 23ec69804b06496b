/*
 * Draws one row per downloader of a DownloaderManager, reading the manager's list on every call
 * instead of keeping a copy. Each row shows the file name, the percent done, the sizes in
 * megabytes, the URL and a progress bar. Queued items get a darker style and a wait label. Per-row
 * listeners read the row position from the view tag and act through the manager: the cancel button
 * deletes the downloader and the state box starts it.
 */
package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallario.downloadermin.Downloader;
import com.rallario.downloadermin.DownloaderManager;
import com.rallario.downloadermin.DownloadingInfo;
import com.rallario.downloadermin.misc.FileMisc;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.misc.ScaleString;

/**
 * Doodle Downloading List Adapter
 *
 */
public class DownloadingAdapter extends BaseAdapter {

    private DownloaderManager mDownloaderList;
    private int mItemId;
    private LayoutInflater mInflater;

    public static class ViewHolder {
        DoodleCheckBox downloadingState;
        TextView downloadingName, downloadingPercent, downloadingSize, downloadingUrl,
                downloadingWait;
        ImageButton downloadingCancel;
        ProgressBar downloadingProgress;
        View downloadingLayout, downloadingImg;
    }

    /**
     * Pairs of ARGB text colors: index 0 for active rows, index 1 for waiting ones.
     */
    private int[] nameColors = new int[]{0xFFDCDDDD, 0xFF606060};
    private int[] sizeColors = new int[]{0xFFB2B2B2, 0xFF454545};

    public DownloadingAdapter(Context context, int viewId, DownloaderManager downloaderList) {
        mItemId = viewId;
        mDownloaderList = downloaderList;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Zero when either the manager or its list is missing.
        return mDownloaderList != null && mDownloaderList.getDownloaders() != null ?
                mDownloaderList.getDownloaders().size() : 0;
    }

    @Override
    public Downloader getItem(int position) {
        // Positions at or past the end return null, and getView and both listeners skip null
        // items.
        return mDownloaderList != null && mDownloaderList.getDownloaders() != null
                && mDownloaderList.getDownloaders().size() > position ?
                mDownloaderList.getDownloaders().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports this same value, the layout resource id.
        return mItemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(mItemId, null);

                viewHolder = new ViewHolder();
                viewHolder.downloadingLayout = convertView.findViewById(R.id.downloading_layout);
                viewHolder.downloadingImg = convertView.findViewById(R.id.downloading_item_i);
                viewHolder.downloadingName = (TextView) convertView.findViewById(R.id
                        .downloading_name);
                viewHolder.downloadingPercent = (TextView) convertView.findViewById(R.id
                        .downloading_percent);
                viewHolder.downloadingSize = (TextView) convertView.findViewById(R.id
                        .downloading_size);
                viewHolder.downloadingUrl = (TextView) convertView.findViewById(R.id
                        .downloading_url);
                viewHolder.downloadingWait = (TextView) convertView.findViewById(R.id
                        .downloading_wait);
                viewHolder.downloadingState = (DoodleCheckBox) convertView.findViewById(R.id
                        .downloading_state);
                viewHolder.downloadingCancel = (ImageButton) convertView.findViewById(R.id
                        .downloading_cancel);
                viewHolder.downloadingProgress = (ProgressBar) convertView.findViewById(R.id
                        .downloading_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Downloader viewItem = getItem(position);

            if (viewItem != null) {
                DownloadingInfo infos = viewItem.getDownloaderInfors();

                viewHolder.downloadingName.setText(FileMisc.getFileName(viewItem
                        .getFinalFilePath()));
                // The cast makes this a floating-point division, so 3 of 12 bytes gives 0.25 and
                // shows "25%". A zero file size gives NaN or infinity, which fails the range test
                // and shows "0%", as does zero progress.
                double percent = ((double) infos.getCompleteSize()) / infos.getFileSize();
                if (percent > 0 && percent <= 1) {
                    viewHolder.downloadingPercent.setText(String.valueOf((int) (percent * 100)) + "%");
                } else {
                    viewHolder.downloadingPercent.setText("0%");
                }
                // Byte counts are divided by 1048576 to get megabytes for scaleFileSize, so
                // 5242880 bytes is passed as 5.0.
                viewHolder.downloadingSize.setText(ScaleString.scaleFileSize(infos.getCompleteSize
                        () / 1048576f) + "/" + ScaleString.scaleFileSize(infos.getFileSize()
                        / 1048576f));
                viewHolder.downloadingUrl.setText(viewItem.getUrlStr());

                // Waiting rows hide the percent and the progress bar and show the wait label
                // instead. The else branch resets all three because rows are recycled between
                // waiting and active items.
                if (viewItem.isWaiting()) {
                    viewHolder.downloadingLayout.setBackgroundResource(R.drawable.waiting_item_bg);
                    viewHolder.downloadingName.setTextColor(nameColors[1]);
                    viewHolder.downloadingSize.setTextColor(sizeColors[1]);
                    viewHolder.downloadingImg.setBackgroundResource(R.drawable.waiting_item_i);
                    viewHolder.downloadingPercent.setVisibility(View.GONE);
                    viewHolder.downloadingProgress.setVisibility(View.GONE);
                    viewHolder.downloadingWait.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.downloadingLayout.setBackgroundResource(R.drawable.search_item_bg);
                    viewHolder.downloadingName.setTextColor(nameColors[0]);
                    viewHolder.downloadingSize.setTextColor(sizeColors[0]);
                    viewHolder.downloadingImg.setBackgroundResource(R.drawable.downloading_item_i);
                    viewHolder.downloadingPercent.setVisibility(View.VISIBLE);
                    viewHolder.downloadingProgress.setVisibility(View.VISIBLE);
                    viewHolder.downloadingWait.setVisibility(View.GONE);
                }

                // Max comes from the file size and progress from the completed bytes, so the bar
                // fills in the same ratio as the percent text.
                viewHolder.downloadingProgress.setMax(infos.getFileSize());

                viewHolder.downloadingProgress.setProgress(infos.getCompleteSize());
                // The box mirrors isDownloading. New listeners and the position tag are set on
                // every bind because a recycled row may belong to another downloader.
                viewHolder.downloadingState.setChecked(viewItem.isDownloading());
                viewHolder.downloadingState.setOnClickListener(new
                        DownloadingStateClickListener());
                viewHolder.downloadingState.setTag(position);
                viewHolder.downloadingCancel.setOnClickListener(new
                        DownloadingCancelListener());
                viewHolder.downloadingCancel.setTag(position);

                convertView.setTag(viewHolder);
            }

        } catch (Exception ne) {
            ne.printStackTrace();
        }

        return convertView;
    }

    private class DownloadingCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag holds the row position that getView stored.
            int position = (Integer) v.getTag();
            Downloader viewItem = getItem(position);

            if (viewItem != null) {

                // Deleting through the manager changes the list this adapter reads, so the redraw
                // drops the row at once.
                mDownloaderList.deleteDownloader(viewItem);
                notifyDataSetChanged();
            }
        }

    }

    private class DownloadingStateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag();
            Downloader viewItem = getItem(position);

            if (viewItem != null) {
                DoodleCheckBox tmpV = (DoodleCheckBox) v;

                // Only a box that reads checked when the click arrives starts the downloader;
                // unchecking it does nothing here.
                if (tmpV.isChecked()) {
                    mDownloaderList.startDownloader(viewItem);
                }
            }
        }
    }
}
