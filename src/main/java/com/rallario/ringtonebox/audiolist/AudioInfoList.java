/*
 * Loads audio tracks from the external MediaStore into a public list of AudioInfoItem, filters
 * them by the type fixed at construction, sorts them by title and reports a bucketed track count
 * to Flurry. refreshAudioInfo must be called before the list holds anything; it clears and refills
 * the same list object, so callers holding the reference see the new contents. The sort methods
 * reorder that list in place by title, artist, album or size, using locale-aware collation for
 * text. Exceptions while loading, logging and sorting are printed and swallowed, so a failed
 * refresh can leave a partial or empty list.
 */
package com.rallario.ringtonebox.audiolist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.DoodleFlurry;
import com.rallario.ringtonebox.misc.ScaleString;
import com.rallario.ringtonebox.misc.SupportedFile;
import com.flurry.android.FlurryAgent;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AudioInfoList {
	private static String CLASS_TAG = "AudioInfoList";
	private Context mCtx;
	private Uri exUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public ArrayList<AudioInfoItem> audioInfoList;
	/**
	 * One of TYPE_DOWNLOADED, TYPE_ALL or TYPE_HISTORY; any other value makes refreshAudioInfo
	 * keep no tracks, since the switch has no default.
	 */
	private int mAudioType;
	
	public static final int TYPE_DOWNLOADED = 0;
	public static final int TYPE_ALL = 1;
	public static final int TYPE_HISTORY = 2;
	
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_ARTIST = 1;
	public static final int SORT_BY_ALBUM = 2;

	/**
	 * Labels for the count buckets logged for TYPE_ALL and TYPE_HISTORY; the index chosen in
	 * refreshAudioInfo selects the label, so bucket bounds and labels must stay aligned.
	 */
	private static final  String[] all_count = {"0~10","10~20","20~40","40~80","80~160","160+"};
	private static final String[] history_count = {"0~5","5~10","10~20","20~40","40+"};

	
	/**
	 * Only stores the context and type; no query runs until refreshAudioInfo is called.
	 */
	public AudioInfoList(Context ctx, int audioType) {
		mCtx = ctx;
		audioInfoList = new ArrayList<AudioInfoItem>();
		mAudioType = audioType;
	}

	
	public void refreshAudioInfo() {
		// Queries every external audio row with no selection or order; a null cursor skips the
		// whole refresh, leaving the previous list untouched and logging nothing.
		Cursor exCursor = mCtx.getContentResolver().query(exUri,
				AudioInfoItem.audioColums, null, null, null);
		if (exCursor != null) {
			Locale locale = Locale.getDefault();
			try {
				// Clearing first means each refresh rebuilds from scratch rather than appending
				// copies of earlier rows.
				audioInfoList.clear();
				while (exCursor.moveToNext()) {
					AudioInfoItem audioInfoItem = new AudioInfoItem();

					// 转换中国语言的字符串
					if(locale.equals(Locale.CHINA)){
						audioInfoItem.setAudioID(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[0])));
						audioInfoItem.setAudioTitle(ScaleString.convertGBK(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[1]))));
						audioInfoItem.setAudioArtist(ScaleString.convertGBK(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[2]))));
						audioInfoItem.setAudioAlbum(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[3])));
						audioInfoItem.setAudioYear(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[4])));
						audioInfoItem.setAudioData(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[5])));
						// MediaStore gives duration in milliseconds and size in bytes; e.g. 183500
						// ms becomes 183.5 s and 3145728 bytes becomes 3.0 MB.
						audioInfoItem.setAudioDuration(exCursor.getFloat(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[6]))/1000);//以秒为单位显示
						audioInfoItem.setAudioSize(exCursor.getFloat(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[7]))/(1024*1024));//以M为单位显示
						// A flag is set only when the column text is exactly "true"; null or any
						// other text leaves it false.
						String isRingtone = exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[8]));
						if(isRingtone!=null && isRingtone.equals("true"))
						{
							audioInfoItem.setIsRingtone(true);
						}
						String isNotification = exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[9]));
						if(isNotification!=null && isNotification.equals("true"))
						{
							audioInfoItem.setIsNotification(true);
						}
						String isAlarm =  exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[10]));
						if(isAlarm!=null && isAlarm.equals("true"))
						{
							audioInfoItem.setIsAlarm(true);
						}
					}else{
						audioInfoItem.setAudioID(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[0])));
						audioInfoItem.setAudioTitle(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[1])));
						audioInfoItem.setAudioArtist(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[2])));
						audioInfoItem.setAudioAlbum(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[3])));
						audioInfoItem.setAudioYear(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[4])));
						audioInfoItem.setAudioData(exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[5])));
						audioInfoItem.setAudioDuration(exCursor.getFloat(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[6]))/1000);//以秒为单位显示
						audioInfoItem.setAudioSize(exCursor.getFloat(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[7]))/(1024*1024));//以M为单位显示
						String isRingtone = exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[8]));
						if(isRingtone!=null && isRingtone.equals("true"))
						{
							audioInfoItem.setIsRingtone(true);
						}
						String isNotification = exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[9]));
						if(isNotification!=null && isNotification.equals("true"))
						{
							audioInfoItem.setIsNotification(true);
						}
						String isAlarm =  exCursor.getString(exCursor.getColumnIndexOrThrow(AudioInfoItem.audioColums[10]));
						if(isAlarm!=null && isAlarm.equals("true"))
						{
							audioInfoItem.setIsAlarm(true);
						}
					}
				
					// Filtering happens after the item is fully built, so every row costs the same
					// reads whether it is kept or not.
					switch(mAudioType)
					{
					case TYPE_DOWNLOADED:
						// Keeps a track only when its file directory equals DownloadPath's default
						// folder; a row with no path is skipped.
						if(audioInfoItem.getAudioData() != null && SupportedFile.getFileDir(audioInfoItem.getAudioData()).equals(DownloadPath.getDefaultFolder()))
							audioInfoList.add(audioInfoItem);
						
						break;
					case TYPE_ALL:
						audioInfoList.add(audioInfoItem);
						break;
					// History tracks are those whose directory equals SupportedFile's default
					// folder, compared by exact string equality.
					case TYPE_HISTORY:
						if(audioInfoItem.getAudioData() != null && SupportedFile.getFileDir(audioInfoItem.getAudioData()).equals(SupportedFile.getDefaultFolder()))
							audioInfoList.add(audioInfoItem);
						break;
					}
				
				}

			} catch (Exception e) {
				// A failing row stops the loop; items added before it stay in the list and are
				// still sorted and counted below.
				e.printStackTrace();
			}finally{
				if(exCursor!=null)
					exCursor.close();
			}
			// Title order is applied after every refresh, so an earlier artist, album or size sort
			// is replaced.
			sortByName();
			
			//对最终歌曲数量的log
			try {
				// Maps the kept count to a bucket index: e.g. 25 tracks falls in 20..39, giving i
				// = 2 and the label "20~40"; 160 or more gives 5, the last label "160+".
				if(mAudioType == TYPE_ALL){
					int i = 0;
					if (audioInfoList.size() >= 0
							&& audioInfoList.size() < 10) {
						i = 0;
					} else if (audioInfoList.size() >= 10
							&& audioInfoList.size() < 20) {
						i = 1;
					} else if (audioInfoList.size() >= 20
							&& audioInfoList.size() < 40) {
						i = 2;
					} else if (audioInfoList.size() >= 40
							&& audioInfoList.size() < 80) {
						i = 3; // 80以内
					}else if (audioInfoList.size() >= 80
							&& audioInfoList.size() < 160) {
						i = 4;
					} else if (audioInfoList.size() >= 160) { // 160以上
						i = 5;
					}
					if (i <= 0) {
						i = 0;
					} else if (i > all_count.length) {
						i = all_count.length - 1;
					}
					Map<String,String> all_map_count = new HashMap<String,String>();
					all_map_count.put(DoodleFlurry.slct_all_count, all_count[i]);
					// The event name doubles as the single parameter key, with the bucket label as
					// its value.
					FlurryAgent.logEvent(DoodleFlurry.slct_all_count, all_map_count);
						
				}else if (mAudioType == TYPE_HISTORY){
					// Same bucketing with smaller bounds: 7 history tracks gives i = 1 and the
					// label "5~10"; 40 or more gives 4, the label "40+".
					int i = 0;
					if (audioInfoList.size() >= 0
							&& audioInfoList.size() < 5) {
						i = 0;
					} else if (audioInfoList.size() >= 5
							&& audioInfoList.size() < 10) {
						i = 1;
					} else if (audioInfoList.size() >= 10
							&& audioInfoList.size() < 20) {
						i = 2;
					} else if (audioInfoList.size() >= 20
							&& audioInfoList.size() < 40) {
						i = 3;
					} else if (audioInfoList.size() >= 40) {
						i = 4; // 40以上
					}
					if (i <= 0) {
						i = 0;
					} else if (i > history_count.length) {
						i = history_count.length - 1;
					}
					Map<String,String> history_map_count = new HashMap<String,String>();
					history_map_count.put(DoodleFlurry.slct_history_count,  history_count[i]);
					FlurryAgent.logEvent(DoodleFlurry.slct_history_count, history_map_count);

				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Sorts in place by title, comparing CollationKeys from a Collator for the default locale; an
	 * empty list is left alone, and an exception, such as from a null title, is printed instead of
	 * thrown.
	 */
	public void sortByName()
	{
		try {
			if(!audioInfoList.isEmpty())
			{
				Collections.sort(audioInfoList, new Comparator<AudioInfoItem>(){
					private Collator collator = Collator.getInstance(Locale.getDefault());
					@Override
					public int compare(AudioInfoItem object1,AudioInfoItem object2)
					{
						CollationKey key1 = collator.getCollationKey(object1.getAudioTitle().toString());
						CollationKey key2 = collator.getCollationKey(object2.getAudioTitle().toString());
						return key1.compareTo(key2);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as sortByName but keyed on artist; a null artist makes the sort throw, which is printed
	 * and swallowed.
	 */
	public void sortByArtist()
	{
		try {
			if(!audioInfoList.isEmpty())
			{
				Collections.sort(audioInfoList, new Comparator<AudioInfoItem>(){
					private Collator collator = Collator.getInstance(Locale.getDefault());
					@Override
					public int compare(AudioInfoItem object1,AudioInfoItem object2)
					{
						CollationKey key1 = collator.getCollationKey(object1.getAudioArtist().toString());
						CollationKey key2 = collator.getCollationKey(object2.getAudioArtist().toString());
						return key1.compareTo(key2);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as sortByName but keyed on album, with the same handling of a null value.
	 */
	public void sortByAlbum()
	{
		try {
			if(!audioInfoList.isEmpty())
			{
				Collections.sort(audioInfoList, new Comparator<AudioInfoItem>(){
					private Collator collator = Collator.getInstance(Locale.getDefault());
					@Override
					public int compare(AudioInfoItem object1,AudioInfoItem object2)
					{
						CollationKey key1 = collator.getCollationKey(object1.getAudioAlbum().toString());
						CollationKey key2 = collator.getCollationKey(object2.getAudioAlbum().toString());
						return key1.compareTo(key2);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders by file size, smallest first.
	 */
	public void sortBySize()
	{
		try {
			if(!audioInfoList.isEmpty())
			{
				Collections.sort(audioInfoList, new Comparator<AudioInfoItem>(){
					@Override
					public int compare(AudioInfoItem object1,AudioInfoItem object2)
					{
						// Collections.sort is stable, so tracks of equal size keep their current
						// relative order.
						return Float.compare(object1.getAudioSize(), object2.getAudioSize());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
