/*
 * Binds search results to list rows and lets one row at a time expand a panel with play, download
 * and share buttons. Clicking a row or its checkbox calls setClickMoreVisiblePosition, which
 * records the open and previously open positions plus two one-shot flags, then
 * notifyDataSetChanged rebinds the rows. getView reads that state to animate the opened or closed
 * panel once with DropDownAnimation and to draw the other rows fixed. Play and download go to the
 * ItemClickListener, while share starts a chooser itself.
 */
package com.rallario.mp3searcher.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.downloadermin.misc.UrlMisc;
import com.rallario.mp3searcher.core.MusicItem;
import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.misc.ScaleWidth;

import java.util.List;

public class ResultAdapter extends BaseAdapter {

	private List<MusicItem> mViewList;
	private LayoutInflater mInflater;
	private ItemClickListener mItemClickListener;
	private Context mContext;
	private int mItemId = R.layout.list_item_music;
	/**
	 * Position of the expanded row, or -1 when none is open.
	 */
	private int mCurrentMoreVisiblePosition = -1;
	private int mLastMoreVisiblePosition = -1;

	/**
	 * One-shot flags set by setClickMoreVisiblePosition and cleared by the first getView that runs
	 * the matching animation. Later rebinds, such as while scrolling, draw the panel without
	 * replaying it.
	 */
	private boolean mFirstShowMore = false;
	private boolean mFirstUpMore = false;

	public ResultAdapter(Context context, List<MusicItem> viewList, ItemClickListener itemClickListener) {
		this.mContext = context;
		this.mViewList = viewList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public MusicItem getItem(int position) {
		// A position at or past the end gives null, and getView then binds nothing.
		return mViewList == null || mViewList.size() <= position ? null : mViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItemId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			// Recycled rows reuse the holder kept in their tag, so the child lookups and the
			// background fix run once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(mItemId, null);
				holder = new ViewHolder();
				holder.musicName = (TextView) convertView.findViewById(R.id.music_name);
				holder.musicArtist = (TextView) convertView.findViewById(R.id.music_artist);
				holder.musicAlbum = (TextView) convertView.findViewById(R.id.music_album);
				holder.moreAudition = (ImageButton) convertView.findViewById(R.id.more_play);
				holder.moreDownload = (ImageButton) convertView.findViewById(R.id.more_download);
				holder.moreShare = (ImageButton) convertView.findViewById(R.id.more_share);
				holder.moreShow = (CheckBox) convertView.findViewById(R.id.more_show);
				holder.moreLayout = convertView.findViewById(R.id.more_layout);
				ScaleWidth.fixBackgroundRepeat(holder.moreLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MusicItem viewItem = getItem(position);
			if (viewItem != null) {
				holder.musicName.setText(viewItem.getTitle());
				holder.musicArtist.setText(viewItem.getArtist());
				holder.musicAlbum.setText(viewItem.getSizeMB());
				// Listeners are set again on every bind, because a recycled view would otherwise
				// keep closures over an earlier item and position.
				holder.moreAudition.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							mItemClickListener.onPlayingClick(viewItem.getDownloadUrl());
						}
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setClickMoreVisiblePosition(position);
						notifyDataSetChanged();
					}
				});
				holder.moreShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setClickMoreVisiblePosition(position);
						notifyDataSetChanged();
					}
				});
				holder.moreDownload.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// When getSDPath returns an empty path, only a toast is shown. Otherwise
						// the file name is the title, a dot and the extension UrlMisc takes from
						// the URL.
						if (DownloadPath.getSDPath().equals("")) {
							Toast.makeText(mContext, R.string.no_sd, Toast.LENGTH_LONG).show();
						} else if (mItemClickListener != null) {
							mItemClickListener.onDownloadClick(viewItem.getDownloadUrl(), viewItem.getTitle() + "." + UrlMisc.getUrlFormat(viewItem.getDownloadUrl()),
									DownloadPath.getDefaultFolder());
						}
					}
				});
				holder.moreShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);

						// Starting an activity from a context that is not an Activity requires a
						// new task, and mContext may be any Context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.putExtra(Intent.EXTRA_TEXT, viewItem.getDownloadUrl());
						intent.putExtra(Intent.EXTRA_SUBJECT, "share");
						intent.setType("text/plain");// 纯文本
						mContext.startActivity(Intent.createChooser(intent, "share"));
					}
				});
				// The first bind after opening animates the panel from 0 to full height. Later
				// binds of the open row set full height directly. The first bind of the row just
				// closed starts at full height and shrinks to 0, ending GONE. Every other row is
				// collapsed and GONE.
				if ((position == mCurrentMoreVisiblePosition) && mFirstShowMore) {
					holder.moreShow.setChecked(true);
					final int ITEM_HEIGHT = (int) mContext.getResources().getDimension(R.dimen.audio_info_list_item_down);
					DropDownAnimation expandAni = new DropDownAnimation(holder.moreLayout, ITEM_HEIGHT, true, 200, true);
					holder.moreLayout.startAnimation(expandAni);

					mFirstShowMore = false;
				} else if ((position == mCurrentMoreVisiblePosition) && !mFirstShowMore) {
					holder.moreShow.setChecked(true);
					holder.moreLayout.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.audio_info_list_item_down);
					holder.moreLayout.setVisibility(View.VISIBLE);

					mFirstShowMore = false;
				} else if ((position == mLastMoreVisiblePosition) && mFirstUpMore) {
					holder.moreShow.setChecked(false);
					holder.moreLayout.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.audio_info_list_item_down);
					holder.moreLayout.setVisibility(View.VISIBLE);
					DropDownAnimation expandAni = new DropDownAnimation(holder.moreLayout, 0, false, 100, true);
					holder.moreLayout.startAnimation(expandAni);

					mFirstUpMore = false;
				} else {
					holder.moreShow.setChecked(false);
					holder.moreLayout.getLayoutParams().height = 0;
					holder.moreLayout.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Clicking the open row closes it and clicking another opens it. With row 3 open, clicking 5
	 * gives last 3, current 5 and both flags true, so 5 expands and 3 collapses, both animated.
	 * Clicking 5 again gives last 5, current -1, firstShow false and firstUp true, so only the
	 * collapse animates. Passing -1 while 3 is open gives both flags false, so 3 closes without
	 * animation at its next bind.
	 */
	public void setClickMoreVisiblePosition(int moreVisiblePosition) {
		mLastMoreVisiblePosition = mCurrentMoreVisiblePosition;
		mCurrentMoreVisiblePosition = mCurrentMoreVisiblePosition == moreVisiblePosition ? -1 : moreVisiblePosition;
		mFirstShowMore = mCurrentMoreVisiblePosition != -1;

		mFirstUpMore = mLastMoreVisiblePosition == moreVisiblePosition ? true : mCurrentMoreVisiblePosition != -1;
	}

	/**
	 * Holds a row's child views and is stored as that row view's tag.
	 */
	public static class ViewHolder {
		TextView musicName;
		TextView musicArtist;
		TextView musicAlbum;
		ImageButton moreAudition;
		ImageButton moreDownload;
		ImageButton moreShare;
		View moreLayout;
		CheckBox moreShow;

	}

	public interface ItemClickListener {
		/**
		 * 点击播放
		 */
		void onPlayingClick(String audioUrl);

		void onDownloadClick(String audioUrl, String fileName, String folderPath);

	}

}
