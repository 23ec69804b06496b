/*
 * Feeds a list view with audio items, drawing each row from a working list that starts as a copy
 * of the source list and is replaced by the inner filter's title, artist and album matches. Each
 * row has a play toggle with a progress bar and an action panel that opens and closes. Which row
 * plays and which panel is open are kept as positions in fields, and getView reads them on every
 * redraw. Clicks on a row's controls find the item through the position stored in each control's
 * tag, start editing, playback, setting or deletion through the activity, then redraw. Deletion
 * opens a confirm dialog that calls back onOKClick, which removes the file, its media store row
 * and its entries in both lists.
 */
package com.rallario.ringtonebox.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.ringtonebox.DoodleFlurry;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.RingtoneBoxActivity;
import com.rallario.ringtonebox.RingtoneMultiSettingActivity;
import com.rallario.ringtonebox.audiofile.RingtoneSetter;
import com.rallario.ringtonebox.audiolist.AudioInfoItem;
import com.rallario.ringtonebox.dialog.DetailDialog;
import com.rallario.ringtonebox.dialog.OkCancelDialog;
import com.rallario.ringtonebox.misc.ScaleString;
import com.rallario.ringtonebox.misc.ScaleWidth;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AudioInfoListAdapter extends BaseAdapter implements Filterable, View.OnClickListener, View.OnLongClickListener, OkCancelDialog.OnOkCancelDialogListener{
	
	private static final String CLASS_TAG = AudioInfoListAdapter.class.getSimpleName();

	/**
	 * Kinds of list this adapter shows; the value is only stored here and returned by getType.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_HISTORY = 1;
	public static final int TYPE_DOWNLOADED = 2;

	private RingtoneBoxActivity mActivity;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mItemId;
	private AudioFilter mFilter;
	/**
	 * Source list as passed in, held by reference; filtering and refresh copy from it, and
	 * deletion removes from it.
	 */
	private ArrayList<AudioInfoItem> mOriginViewList;
	/**
	 * List the rows are drawn from, replaced by filter results or by a fresh copy of the source,
	 * so every position used by the click handlers indexes this list.
	 */
	private ArrayList<AudioInfoItem> mViewList;
	private View oldDisplay;
	private Dialog audioDeleteDialog;
	private int mType = TYPE_ALL;
	/**
	 * Position of the row whose action panel is open, or -1 for none; mLastMoreVisiblePosition
	 * keeps the row that was open before the last toggle.
	 */
	private int mCurrentMoreVisiblePosition = -1;
	private int mLastMoreVisiblePosition = -1;
	/**
	 * One-shot flags consumed by getView: mFirstShowMore plays the expand animation once and
	 * mFirstUpMore plays the collapse animation once.
	 */
	private boolean mFirstShowMore = false;
	private boolean mFirstUpMore = false;
	/**
	 * Row being played, or -1; mPlayingProgress is its progress bar value and
	 * mAudioCurrentPosition the time shown in place of its duration.
	 */
	private int mPlayingPosition = -1;
	private int mPlayingProgress = 0;
	private float mAudioCurrentPosition = -1;
	/**
	 * Row backgrounds alternate by position. With two entries, even rows get index 0 and odd rows
	 * index 1; row 5, for example, gets 5 % 2 = 1.
	 */
	private int[] bgRes = {
		R.drawable.audio_item_selector,
		R.drawable.audio_item_inverse_selector
	};
	private int[] moreBgRes = {
		R.drawable.more_selector,
		R.drawable.more_inverse_selector
	};
	
	/**
	 * When true, the secondary text shows the album rather than the artist.
	 */
	private boolean isShowAlbum = false;
	
	public AudioInfoListAdapter(RingtoneBoxActivity activity, Context appContext, int itemId, ArrayList<AudioInfoItem> audiolist, int type) {
		this.mActivity = activity;
		this.mContext = appContext;
		this.mItemId = itemId;
		this.mOriginViewList = audiolist;
		// A copy, so filtering can replace the working list without touching the source.
		mViewList = new ArrayList<AudioInfoItem>(mOriginViewList);
		mInflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mType = type;
	}
	
	public void setIsShowAlbum(boolean is){
		this.isShowAlbum = is;
	}
	
	/**
	 * Rebuilds the working list from the source, which drops any filter applied, then redraws.
	 */
	public void notifyDataSetChangedWithRefresh(){
		mViewList.clear();
		mViewList = null;
		mViewList = new ArrayList<AudioInfoItem>(mOriginViewList);
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	@SuppressWarnings("deprecation")
	public static class ViewHolder {
		AutoScrollTextView holderAudioTitle;
		TextView holderAudioSize;
		TextView holderAudioArtist;
		TextView holderAudioDuration;
		ProgressBar holderAudioPlayProgressBar;
		CheckBox holderMoreShow;
		CheckBox holderAudioPlayButton;
		View holderDefaultLayout;
		View holderMoreLayout;
		View holderMoreProgressLayout;
		ImageButton holderMoreDelete;
		ImageButton holderMoreEdit;
		ImageButton holderMoreSetting;
	}

	/**
	 * Binds one row: it reuses or inflates the view, alternates its background, tags each control
	 * with the position, then sets the play state and panel state from the adapter fields. Any
	 * exception is printed and the view is returned as it stands.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(mItemId, null);
				holder = new ViewHolder();
				holder.holderAudioTitle = (AutoScrollTextView) convertView.findViewById(R.id.audio_t);
				holder.holderAudioSize = (TextView) convertView.findViewById(R.id.audio_size);
				holder.holderAudioArtist = (TextView) convertView.findViewById(R.id.audio_artist);
				holder.holderAudioDuration = (TextView) convertView.findViewById(R.id.audio_duration);
				holder.holderAudioPlayProgressBar = (ProgressBar) convertView.findViewById(R.id.play_audio_progress);
				holder.holderMoreShow = (CheckBox) convertView.findViewById(R.id.more_show);
				holder.holderAudioPlayButton = (CheckBox) convertView.findViewById(R.id.more_play_audio_button);
				holder.holderDefaultLayout = convertView.findViewById(R.id.audio_default);
				holder.holderMoreLayout = convertView.findViewById(R.id.more_layout);
				ScaleWidth.fixBackgroundRepeat(holder.holderMoreLayout);
				holder.holderMoreProgressLayout = convertView.findViewById(R.id.more_progress_layout);
				holder.holderMoreDelete = (ImageButton) convertView.findViewById(R.id.more_delete);
				holder.holderMoreEdit = (ImageButton) convertView.findViewById(R.id.more_edit);
				holder.holderMoreSetting = (ImageButton) convertView.findViewById(R.id.more_setting);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int bgPos = position%bgRes.length;
			holder.holderDefaultLayout.setBackgroundResource(bgRes[bgPos]);
			ScaleWidth.fixBackgroundRepeat(holder.holderDefaultLayout);
			holder.holderMoreShow.setButtonDrawable(moreBgRes[bgPos]);
			
			convertView.setTag(position);
			convertView.setOnClickListener(this);
			convertView.setOnLongClickListener(this);
			final AudioInfoItem viewItem = mViewList.get(position);
			if (viewItem != null) {
				holder.holderAudioTitle.setText(viewItem.getAudioTitle());
				holder.holderAudioSize.setText(ScaleString.scaleFileSize(viewItem.getAudioSize()));
				if(isShowAlbum)
					holder.holderAudioArtist.setText(viewItem.getAudioAlbum());
				else
					holder.holderAudioArtist.setText(viewItem.getAudioArtist());
				// Each control carries its row position, so onClick and onLongClick can find the
				// item from the view alone.
				holder.holderMoreShow.setTag(position);
				holder.holderAudioPlayButton.setTag(position);
				holder.holderMoreDelete.setTag(position);
				holder.holderMoreEdit.setTag(position);
				holder.holderMoreSetting.setTag(position);
				holder.holderDefaultLayout.setTag(position);
				holder.holderMoreShow.setOnClickListener(this);
				holder.holderMoreDelete.setOnClickListener(this);
				holder.holderMoreEdit.setOnClickListener(this);
				holder.holderMoreSetting.setOnClickListener(this);
				holder.holderAudioPlayButton.setOnClickListener(this);
				holder.holderDefaultLayout.setOnClickListener(this);
				holder.holderDefaultLayout.setOnLongClickListener(this);
				// The playing row shows elapsed time and progress and scrolls its title as a
				// marquee. setIsFocused makes AutoScrollTextView report focus, which the marquee
				// needs in order to run.
				if (position == mPlayingPosition) {
					holder.holderAudioPlayButton.setChecked(true);
					holder.holderAudioDuration.setText(ScaleString.scaleAudioTime(mAudioCurrentPosition, false));
					holder.holderAudioPlayProgressBar.setProgress(mPlayingProgress);
					// Checked first, so a rebind leaves an already-set marquee alone.
					if(holder.holderAudioTitle.getEllipsize() != TextUtils.TruncateAt.MARQUEE){
						holder.holderAudioTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
						holder.holderAudioTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						// -1 repeats the marquee without limit.
						holder.holderAudioTitle.setMarqueeRepeatLimit(-1);
					}
					if (!holder.holderAudioTitle.isFocusable()){
						holder.holderAudioTitle.setIsFocused(true);
					}
				} else {
					// Other rows show the full duration, an empty bar and a title cut off at the
					// end.
					holder.holderAudioPlayButton.setChecked(false);
					holder.holderAudioDuration.setText(ScaleString.scaleAudioTime(viewItem.getAudioDuration(), false));
					holder.holderAudioPlayProgressBar.setProgress(0);
					if(holder.holderAudioTitle.getEllipsize() != TextUtils.TruncateAt.END){
						holder.holderAudioTitle.setEllipsize(TextUtils.TruncateAt.END);
					}
					if(holder.holderAudioTitle.isFocusable()){
						holder.holderAudioTitle.setIsFocused(false);
					}
				}
				// Four panel states. A newly opened row animates open once; a row already open is
				// drawn fully open; the row just closed animates shut once; every other row is
				// hidden at zero height. Rows are recycled, so the last branch must reset both
				// height and visibility.
				if (position == mCurrentMoreVisiblePosition && mFirstShowMore) {
					holder.holderMoreProgressLayout.setVisibility(View.VISIBLE);
					holder.holderMoreShow.setChecked(true);
					int targetHeight = (int)mContext.getResources().getDimension(R.dimen.audio_info_list_item_down);
					DropDownAnimation expandAni = new DropDownAnimation(holder.holderMoreLayout, targetHeight, true, 200, true);
					holder.holderMoreLayout.startAnimation(expandAni);
					// Cleared so a later rebind of the same row draws it open without replaying
					// the animation.
					mFirstShowMore = false;
				} else if (position == mCurrentMoreVisiblePosition && !mFirstShowMore) {
					holder.holderMoreProgressLayout.setVisibility(View.VISIBLE);
					holder.holderMoreShow.setChecked(true);
					holder.holderMoreLayout.getLayoutParams().height = (int)mContext.getResources().getDimension(R.dimen.audio_info_list_item_down);
					holder.holderMoreLayout.setVisibility(View.VISIBLE);
					mFirstShowMore = false;
				} else if (position == mLastMoreVisiblePosition && mFirstUpMore) {
					holder.holderMoreProgressLayout.setVisibility(View.GONE);
					holder.holderMoreShow.setChecked(false);
					// Height is set to full first so the collapse animation starts from the open
					// size.
					holder.holderMoreLayout.getLayoutParams().height = (int)mContext.getResources().getDimension(R.dimen.audio_info_list_item_down);
					holder.holderMoreLayout.setVisibility(View.VISIBLE);
					DropDownAnimation expandAni = new DropDownAnimation(holder.holderMoreLayout, 0, false, 100, true);
					holder.holderMoreLayout.startAnimation(expandAni);
					mFirstUpMore = false;
				} else {
					holder.holderMoreProgressLayout.setVisibility(View.GONE);
					holder.holderMoreShow.setChecked(false);
					holder.holderMoreLayout.getLayoutParams().height = 0;
					holder.holderMoreLayout.setVisibility(View.GONE);
				}
				// Put the holder back as the tag so the row can be recycled
				convertView.setTag(holder);
			}
		}catch(Exception e){
			try{
				e.printStackTrace();
			}catch (Exception e2) {}
		}
		return convertView;
	}

	public int getType() {
		return mType;
	}

	public int getClickMoreVisiblePosition() {
		return mCurrentMoreVisiblePosition;
	}

	/**
	 * Toggles the open panel. With row 3 open, passing 3 gives last=3, current=-1, show=false,
	 * up=true. Passing 5 instead gives last=3, current=5, show=true, up=true. Passing -1 always
	 * leaves current at -1.
	 */
	public void setClickMoreVisiblePosition(int moreVisiblePosition) {
		this.mLastMoreVisiblePosition = mCurrentMoreVisiblePosition;
		this.mCurrentMoreVisiblePosition = (mCurrentMoreVisiblePosition == moreVisiblePosition) ? -1 : moreVisiblePosition;
		this.mFirstShowMore = (mCurrentMoreVisiblePosition != -1) ? true : false;
		this.mFirstUpMore = (mLastMoreVisiblePosition == moreVisiblePosition) ? true : (mCurrentMoreVisiblePosition != -1) ? true : false;
	}

	public int getPlayingPosition() {
		return mPlayingPosition;
	}

	public AudioInfoItem getPlayingItem() {
		// Null when nothing is playing or when the position lies beyond the working list, for
		// example after filtering shrank it.
		return (mViewList != null && mViewList.size() > mPlayingPosition && mPlayingPosition >= 0) ? mViewList.get(mPlayingPosition) : null;
	}

	public int getPlayingProgress() {
		return mPlayingProgress;
	}

	public float getAudioCurrentPosition() {
		return mAudioCurrentPosition;
	}

	public void setPlayingProgress(int playingProgress) {
		this.mPlayingProgress = playingProgress;
	}

	public void setPlayingPosition(int playingPosition) {
		// Toggles playback: passing the playing position stops it (-1), and any other position
		// becomes the playing one. Progress and elapsed time are left unchanged.
		this.mPlayingPosition = (mPlayingPosition == playingPosition) ? -1 : playingPosition;
	}

	public void setAudioCurrentPosition(float audioCurrentPosition) {
		this.mAudioCurrentPosition = audioCurrentPosition;
	}

	/**
	 * Unlike setPlayingPosition, stopping here also resets progress and elapsed time, and -1
	 * always stops.
	 */
	public void setPlayingState(int playingPosition) {
		if (mPlayingPosition == playingPosition || playingPosition == -1) {
			mPlayingPosition = -1;
			mPlayingProgress = 0;
			mAudioCurrentPosition = -1;
		} else {
			mPlayingPosition = playingPosition;
		}
	}

	public int getCount() {
		return (mViewList == null) ? 0 : mViewList.size();
	}

	public AudioInfoItem getItem(int needPosition) {
		// Null for a position at or beyond the end of the working list.
		return (mViewList != null && mViewList.size()>needPosition) ? mViewList.get(needPosition) : null;
	}

	public long getItemId(int position) {
		// Every row reports the same id, the layout resource id given to the constructor.
		return mItemId;
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public Filter getFilter() {
		if (mFilter == null)
			mFilter = new AudioFilter();

		return mFilter;
	}

	/**
	 * Position comes from the clicked view's tag, except for the row layout id, which keeps -1 and
	 * so does nothing. The item is taken from the working list and the action is chosen by view
	 * id; a redraw follows so the new play and panel state show. Any unlisted id, such as the row
	 * background, opens the editor.
	 */
	public void onClick(View view) {
		int position = -1; 
		if(view.getId() != R.id.audio_item_layout)
			if(view.getTag() != null){
				position = (Integer) view.getTag();
			}
		// Hides the soft keyboard for every view except the search field.
		if (view.getId() != R.id.audio_search) {
			mActivity.hideInput();
		}

		AudioInfoItem audioItem = null;
		if(position!=-1)
			audioItem = mViewList.get(position);

		if(audioItem != null){
			switch (view.getId()) {
			case R.id.more_show:
				
				FlurryAgent.logEvent(DoodleFlurry.slct_item_more);
					
				showListItem(position);
				break;
			case R.id.more_edit:

				FlurryAgent.logEvent(DoodleFlurry.slct_item_edit);

				mActivity.startEditActivity(audioItem.getAudioData(), audioItem.getAudioTitle(), audioItem.getAudioDuration());
				break;
			case R.id.more_play_audio_button:
				// Set before handing off to the activity so the redraw below shows the row as
				// playing, or as stopped on a second tap.
				setPlayingPosition(position);
				mActivity.playingAudio(this, audioItem.getAudioData(), audioItem.getAudioTitle());
				break;
			case R.id.more_delete:

				FlurryAgent.logEvent(DoodleFlurry.slct_item_dlt);

				deleteFile(audioItem.getAudioTitle(), audioItem.getAudioData(), position);
				break;
			case R.id.more_setting:

				FlurryAgent.logEvent(DoodleFlurry.slct_set);

				setFile(audioItem.getAudioData(), audioItem.getAudioTitle());
				break;
			case R.id.menu_layout:
				break;

			default:

				FlurryAgent.logEvent(DoodleFlurry.slct_item_clicked);
				
				mActivity.startEditActivity(audioItem.getAudioData(), audioItem.getAudioTitle(), audioItem.getAudioDuration());
				break;
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the detail dialog for the tagged item. It returns false when the view is the row
	 * layout, has no tag or has no item, so the event passes on; otherwise it returns true, even
	 * if an exception was printed.
	 */
	public boolean onLongClick(View view) {		
		
		try{
		FlurryAgent.logEvent(DoodleFlurry.slct_item_long_press);
		
		int position;
		AudioInfoItem audioItem;
		
		if(view.getId() == R.id.audio_item_layout){
			return false;
		}
		
		if(view.getTag() != null){
			position = (Integer) view.getTag();
		}else{
			return false;
		}

		if (view.getId() != R.id.audio_search) {
			mActivity.hideInput();
		}
		
		audioItem = null;
		
		if(position!=-1)
			audioItem = mViewList.get(position);
		if(audioItem == null)
			return false;
		

		Dialog detailDialog;
		detailDialog= new DetailDialog(mActivity, R.style.CustomDeletDialog, audioItem);
		detailDialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onOKClick(String audioPath, int position) {
		try{
			FlurryAgent.logEvent(DoodleFlurry.slct_item_dlt_ok);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			File delFile = new File(audioPath);
			if(delFile.exists()){
				// The media store row is deleted only when the file existed; a missing file still
				// drops the item from the lists, and a file that cannot be deleted keeps its row.
				if(!delFile.delete()){
					audioDeleteDialog.dismiss();
					return;
				}
				mActivity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media.DATA + "=?", new String[] { audioPath });
			}
			// Removes the item from the working list by position and from the source by path, so
			// both the filtered view and the full list lose it.
			mViewList.remove(position);
			deleteItem(audioPath);
			mActivity.refreshList();
			// Both calls give -1 whatever the prior value, so the panel closes and the playing row
			// clears.
			setClickMoreVisiblePosition(-1);
			setPlayingPosition(-1);
			notifyDataSetChanged();
			audioDeleteDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Removes every source item whose path equals the given one, using the iterator's remove so
	 * entries can be dropped during the loop.
	 */
	private void deleteItem(String audioPath){
		try{
			Iterator<AudioInfoItem> audioIterator = mOriginViewList.listIterator();
			while(audioIterator.hasNext()) {
				AudioInfoItem curItem = audioIterator.next();
				if(curItem.getAudioData().equals(audioPath)) {
					audioIterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops playback before toggling the panel for this row.
	 */
	private void showListItem(int position){
		try{
			mActivity.stopPlaying();
			setClickMoreVisiblePosition(position);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a toast and stops there when the path is the current default ringtone, notification or
	 * alarm sound, checked in that order. Otherwise the confirm dialog is kept in a field so
	 * onOKClick can dismiss it.
	 */
	private void deleteFile(String audioTitle, String audioPath, int position){
		mActivity.stopPlaying();
		if(RingtoneSetter.isDefaultRingtone(mContext, audioPath)) {
			Toast.makeText(mContext, R.string.audio_delete_is_default_ringtone, Toast.LENGTH_LONG).show();
		} else if(RingtoneSetter.isDefaultNotification(mContext, audioPath)) {
			Toast.makeText(mContext, R.string.audio_delete_is_default_notification, Toast.LENGTH_LONG).show();
		} else if(RingtoneSetter.isDefaultAlarm(mContext, audioPath)) {
			Toast.makeText(mContext, R.string.audio_delete_is_default_alarm, Toast.LENGTH_LONG).show();
		} else {
			audioDeleteDialog = new OkCancelDialog(mActivity, 
					R.style.CustomDeletDialog, 
					R.string.audio_delete, 
					R.string.audio_delete_guide, this, audioTitle, audioPath, position, false);
			audioDeleteDialog.show();
		}
	}
	
	/**
	 * Passes the path and title to RingtoneMultiSettingActivity as bundle extras.
	 */
	private void setFile(String audioPath, String audioTitle){
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("AUDIO_SAVE_PATH", audioPath);
			bundle.putString("AUDIO_SAVE_TITLE", audioTitle);
			intent.putExtras(bundle);
			intent.setClass(mActivity, RingtoneMultiSettingActivity.class);
			mActivity.startActivity(intent);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the query anywhere in title, artist or album, ignoring case and spaces. The query
	 * "My Song" becomes "mysong" and matches the title "MY song (live)", which becomes
	 * "mysong(live)". A null or empty query returns a full copy of the source.
	 */
	private class AudioFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			try{
				if (prefix == null || prefix.length() == 0) {
					ArrayList<AudioInfoItem> l = new ArrayList<AudioInfoItem>(mOriginViewList);
					results.values = l;
					results.count = l.size();
				} else {
					String prefixString = prefix.toString().toLowerCase().replace(" ", "");
					// performFiltering runs on a worker thread, so it scans a snapshot of the
					// source rather than the source itself.
					final ArrayList<AudioInfoItem> values = new ArrayList<AudioInfoItem>(mOriginViewList);
					final ArrayList<AudioInfoItem> newValues = new ArrayList<AudioInfoItem>();
					for (Iterator<AudioInfoItem> it = values.iterator(); it.hasNext();) {
						try{
							String audioTitle = "";
							String audioArtist = "";
							String audioAlbum = "";
							AudioInfoItem audioItem = it.next();
							if(audioItem.getAudioTitle() == null)
								audioTitle = "";
							else
								audioTitle = audioItem.getAudioTitle().toString().toLowerCase().replace(" ", "");
							if(audioItem.getAudioArtist() == null)
								audioArtist = "";
							else
								audioArtist = audioItem.getAudioArtist().toString().toLowerCase().replace(" ", "");
							if(audioItem.getAudioAlbum() == null)
								audioAlbum = "";
							else
								audioAlbum = audioItem.getAudioAlbum().toString().toLowerCase().replace(" ", "");
							// The continue statements add each item once even when several fields
							// match.
							if(audioTitle.contains(prefixString)){
								newValues.add(audioItem);
								continue;
							}
							if(audioArtist.contains(prefixString)){
								newValues.add(audioItem);
								continue;
							}
							if(audioAlbum.contains(prefixString)){
								newValues.add(audioItem);
								continue;
							}
						}catch(Exception e){
							// A failing item is skipped and the scan continues.
							e.printStackTrace();
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			try{
				mViewList = (ArrayList<AudioInfoItem>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
}
