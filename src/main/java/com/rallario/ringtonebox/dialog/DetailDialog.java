/*
 * Fills a cancelable dialog with the details of one audio item: title, file path, duration, size
 * and file format. Each line is a localized label followed directly by its value. Duration and
 * size are formatted by ScaleString, and the format is worked out from the file path by
 * SupportedFile.
 */
package com.rallario.ringtonebox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.audiolist.AudioInfoItem;
import com.rallario.ringtonebox.misc.ScaleString;
import com.rallario.ringtonebox.misc.SupportedFile;

public class DetailDialog extends Dialog{
   public DetailDialog(Context context, int theme, AudioInfoItem viewItem) {
		super(context, theme);
		setContentView(R.layout.dialog_detail);
		this.setCancelable(true);
		findViewById(R.id.dialog_i).setBackgroundResource(R.drawable.dialog_detail);
		TextView detailT = (TextView) findViewById(R.id.detail_audio_t);
		TextView detailPath = (TextView) findViewById(R.id.detail_audio_path);
		TextView detailTime = (TextView) findViewById(R.id.detail_audio_time);
		TextView detailSize = (TextView) findViewById(R.id.detail_audio_size);
		TextView detailType = (TextView) findViewById(R.id.detail_audio_type);
		String stringT = context.getResources().getString(R.string.detail_audio_t);
		String stringPath = context.getResources().getString(R.string.detail_audio_path);
		String stringTime = context.getResources().getString(R.string.detail_audio_time);
		String stringSize = context.getResources().getString(R.string.detail_audio_size);
		String stringType = context.getResources().getString(R.string.detail_audio_type);
		
		// Labels and values are joined with no separator, so any spacing or colon must come from
		// the label strings themselves.
		detailT.setText(stringT + viewItem.getAudioTitle());
		detailPath.setText(stringPath + viewItem.getAudioData());
		detailTime.setText(stringTime + ScaleString.scaleAudioTime(viewItem.getAudioDuration(), false));
		detailSize.setText(stringSize + ScaleString.scaleFileSize(viewItem.getAudioSize()));
		// The format comes from the same data path shown on the path line, not from a separate
		// type field.
		detailType.setText(stringType + SupportedFile.getFileFormat(viewItem.getAudioData()));
	}
}
