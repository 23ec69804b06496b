/*
 * Lets the user type a start and end in seconds for an audio file, hear that span and save it as a
 * new file. onCreate picks the mode from the intent data, and openFile fills the editor both for a
 * given path and for a finished recording. getSelection checks the typed span for both preview and
 * save. Playback goes through the AudioPlayerService binder, which arrives only after the
 * asynchronous bind, so a preview tapped before then plays nothing. onDestroy releases the
 * recorder and the player and unbinds only if the bind was accepted.
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;
import com.rallario.downloadermin.misc.UrlMisc;
import com.rallario.ringtonebox.audiofile.AudioFileCut;
import com.rallario.ringtonebox.misc.ScaleString;
import com.rallario.ringtonebox.misc.SupportedFile;
import com.rallario.ringtonebox.service.AudioPlayerService;
import com.flurry.android.FlurryAgent;

import java.io.File;

/**
 * Cuts a part of an audio file into the default folder and hands it to RingtoneShareActivity.
 * Started with ACTION_EDIT and data = the file's path, or "record" to record from the microphone
 * first and then edit the recording.
 */
public class RingtoneEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only once openFile has accepted a file; preview and save both read it.
	 */
	private String audioPath;
	/**
	 * Length in seconds; it stays 0 when the metadata gives none, and 0 turns off clipping the end
	 * in getSelection.
	 */
	private float audioDuration;

	private EditText editStart;
	private EditText editEnd;
	private View editLayout;
	private View recordLayout;
	private TextView recordState;

	/**
	 * Non-null only while a recording runs; startRecording, stopRecording and onDestroy test it to
	 * tell whether one is active.
	 */
	private MediaRecorder recorder;
	private String recordPath;

	/**
	 * Result of bindService, kept so that unbindService is called only for a bind the system
	 * accepted.
	 */
	private boolean binded;
	private AudioPlayerService.AudioPlayerServiceBinder audioPlayerServiceBinder;
	/**
	 * Created with the activity on the main thread, so previewEnd runs there and may touch the
	 * binder directly.
	 */
	private Handler previewHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_edit);
		// Views are found before the intent is read because openFile writes into them.
		initUI();

		Uri data = getIntent().getData();
		// With no data there is nothing to edit; returning here also skips the bind, which leaves
		// binded false for onDestroy.
		if (data == null) {
			finish();
			return;
		}
		// The whole Uri string is compared, so only the exact word "record" selects recording; the
		// editor appears later, when openFile swaps the panels.
		if ("record".equals(data.toString())) {
			recordLayout.setVisibility(View.VISIBLE);
		} else if (!openFile(data.toString())) {
			finish();
			return;
		}

		// The player is bound in both modes, since a recording is previewed through it as well.
		binded = bindService(new Intent(this, AudioPlayerService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the preview and drops its pending timer, so audio does not keep playing once the
		// screen is hidden.
		stopPreview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recorder still held here means the user left mid-recording; releaseRecorder stops and
		// frees it.
		if (recorder != null)
			releaseRecorder();
		if (audioPlayerServiceBinder != null)
			audioPlayerServiceBinder.releasePlayer();
		if (binded)
			unbindService(serviceConnection);
	}

	private void initUI() {
		DoodleActionBar doodleActionBar = (DoodleActionBar) findViewById(R.id.actionbar);
		doodleActionBar.setActionBarTitle(R.string.title_activity_edit);
		ImageButton backButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_icon);
		ImageButton backIButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_i);
		backButton.setOnClickListener(this);
		backIButton.setOnClickListener(this);

		editLayout = findViewById(R.id.edit_layout);
		recordLayout = findViewById(R.id.record_layout);
		recordState = (TextView) findViewById(R.id.record_state);
		editStart = (EditText) findViewById(R.id.edit_start);
		editEnd = (EditText) findViewById(R.id.edit_end);

		findViewById(R.id.edit_preview).setOnClickListener(this);
		findViewById(R.id.edit_save).setOnClickListener(this);
		findViewById(R.id.record_start).setOnClickListener(this);
		findViewById(R.id.record_stop).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both action bar buttons close the screen, and the edit buttons log their event before
		// acting.
		switch (v.getId()) {
		case R.id.actionbar_icon:
		case R.id.actionbar_i:
			FlurryAgent.logEvent(DoodleFlurry.edit_btn_home);
			finish();
			break;
		case R.id.edit_preview:
			FlurryAgent.logEvent(DoodleFlurry.edit_btn_play);
			preview();
			break;
		case R.id.edit_save:
			FlurryAgent.logEvent(DoodleFlurry.edit_btn_save);
			save();
			break;
		case R.id.record_start:
			startRecording();
			break;
		case R.id.record_stop:
			stopRecording();
			break;
		}
	}

	/**
	 * Reads the file's title and length and shows the editor. SupportedFile refuses missing, too
	 * short, too long and unsupported files with its own toast; false is returned then.
	 */
	private boolean openFile(String path) {
		String title = null;
		// Reset first, because this method runs again after a recording and must not keep the
		// earlier file's length.
		audioDuration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null)
				audioDuration = Float.parseFloat(duration) / 1000;
			title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Released in its own try so that a failing release cannot skip the check below.
		try {
			retriever.release();
		} catch (Exception e) {
		}
		if (!SupportedFile.isEditable(this, path, audioDuration))
			return false;

		audioPath = path;
		if (title == null || title.equals(""))
			title = new File(path).getName();
		((TextView) findViewById(R.id.edit_title)).setText(title);
		((TextView) findViewById(R.id.edit_duration)).setText(ScaleString.scaleAudioTime(audioDuration, false));
		editStart.setText("0");
		// The end defaults to the whole length; when the length is unknown it is left empty, so
		// the user must type it before getSelection accepts anything.
		editEnd.setText(audioDuration > 0 ? String.valueOf(audioDuration) : "");
		// Hiding the record panel here is what switches the screen from recording to editing after
		// stopRecording.
		recordLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Start and end in seconds, end cut to the file's length when that is known; null, after a
	 * toast, for an empty or backwards selection.
	 */
	private float[] getSelection() {
		try {
			// An empty or non-numeric field throws NumberFormatException and falls through to the
			// toast.
			float start = Float.parseFloat(editStart.getText().toString().trim());
			float end = Float.parseFloat(editEnd.getText().toString().trim());
			// Example: a 30.5 s file with 40 typed as the end gives 30.5; a start of 35 then fails
			// the next check because the end is no longer after it.
			if (audioDuration > 0 && end > audioDuration)
				end = audioDuration;
			// Equal start and end make an empty span, which is refused like a backwards one.
			if (start >= 0 && end > start)
				return new float[] { start, end };
		} catch (NumberFormatException e) {
		}
		Toast.makeText(this, R.string.edit_selection_invalid, Toast.LENGTH_SHORT).show();
		return null;
	}

	/**
	 * Plays the selection once through AudioPlayerService; a second tap while it plays stops it.
	 */
	private void preview() {
		// Checked before the selection, so a tap during playback stops it even when the fields now
		// hold something invalid.
		if (audioPlayerServiceBinder != null && audioPlayerServiceBinder.getIsPlaying()) {
			stopPreview();
			return;
		}
		float[] selection = getSelection();
		// getSelection runs first, so an invalid span shows its toast even while the service is
		// not yet bound.
		if (selection == null || audioPlayerServiceBinder == null)
			return;
		// The player is set up again on every preview because the file may have changed after a
		// recording.
		audioPlayerServiceBinder.initPlayer(audioPath, SupportedFile.getFileName(audioPath));
		audioPlayerServiceBinder.seekTime(selection[0]);
		audioPlayerServiceBinder.startPlayer();
		// Drops the timer of an earlier preview, which would otherwise cut this one short.
		previewHandler.removeCallbacks(previewEnd);
		// The span length turned into milliseconds: 2.5 to 12.0 s plays for 9.5 s, so the pause is
		// posted after 9500 ms.
		previewHandler.postDelayed(previewEnd, (long) ((selection[1] - selection[0]) * 1000));
	}

	private Runnable previewEnd = new Runnable() {
		@Override
		public void run() {
			stopPreview();
		}
	};

	private void stopPreview() {
		// Removed here too, so a timer left from a stopped preview cannot pause a later one.
		previewHandler.removeCallbacks(previewEnd);
		if (audioPlayerServiceBinder != null)
			audioPlayerServiceBinder.pausePlayer();
	}

	/**
	 * Cuts the selection into the default folder as date + name + extension, never over an
	 * existing file, lists it in MediaStore and opens the share screen with it.
	 */
	private void save() {
		float[] selection = getSelection();
		if (selection == null)
			return;
		// Playback stops before cutting, so the player is not reading the source while the copy is
		// made.
		stopPreview();
		// The folder may not exist yet; if it cannot be made, the cut fails and the failure toast
		// below shows.
		new File(SupportedFile.getDefaultFolder()).mkdirs();
		// Example name: the current date string, then "bell", ".", "mp3", inside the default
		// folder.
		String savePath = UrlMisc.checkPath(SupportedFile.getDefaultFolder() + "/" + ScaleString.getCurrDate()
				+ SupportedFile.getFileName(audioPath) + "." + SupportedFile.getFileFormat(audioPath));
		// Starts at -1 so that a thrown error counts as failure; only a return of 0 from CutFile
		// counts as success.
		int cut = -1;
		try {
			cut = AudioFileCut.CutFile(audioPath, savePath, selection[0], selection[1] - selection[0]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		File saveFile = new File(savePath);
		// An empty output file is also treated as a failed cut, even when CutFile returned 0.
		if (cut != 0 || saveFile.length() == 0) {
			Toast.makeText(this, R.string.edit_save_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// A failure to list the file in MediaStore is only printed; the saved file is still
		// shared.
		try {
			RingtoneBoxActivity.addToMediaStore(this, saveFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		// The share screen receives the saved file's path under this key.
		intent.putExtra("AUDIO_SAVE_PATH", savePath);
		intent.setClass(this, RingtoneShareActivity.class);
		startActivity(intent);
		// RESULT_OK tells a caller that started this screen for a result that a file was saved.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Records AAC in an MPEG-4 container (.m4a, which SupportedFile accepts) into the default
	 * folder.
	 */
	private void startRecording() {
		// A second tap while recording is ignored, so only one recorder exists at a time.
		if (recorder != null)
			return;
		new File(SupportedFile.getDefaultFolder()).mkdirs();
		// The recording's name is the date string followed by "record.m4a", placed beside the
		// saved cuts.
		recordPath = UrlMisc.checkPath(SupportedFile.getDefaultFolder() + "/" + ScaleString.getCurrDate() + "record.m4a");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder takes its calls in this order: source, output format, encoder, output
			// file, prepare, then start; any other order makes it throw.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is freed and cleared, so the start button can be tried
			// again.
			recorder.release();
			recorder = null;
			Toast.makeText(this, R.string.record_failed, Toast.LENGTH_LONG).show();
			return;
		}
		recordState.setText(R.string.record_recording);
		// Only stop stays usable while recording, which keeps the two handlers from running out of
		// turn.
		findViewById(R.id.record_start).setEnabled(false);
		findViewById(R.id.record_stop).setEnabled(true);
	}

	/**
	 * Stops the recorder and edits the recording; one that SupportedFile refuses is deleted and
	 * the screen stays ready to record again.
	 */
	private void stopRecording() {
		if (recorder == null)
			return;
		// The recorder is stopped and released before openFile, so the file is complete when its
		// metadata is read.
		releaseRecorder();
		recordState.setText(R.string.record_guide);
		findViewById(R.id.record_start).setEnabled(true);
		findViewById(R.id.record_stop).setEnabled(false);
		// A refused recording is removed so that no unusable file stays behind in the folder.
		if (!openFile(recordPath))
			new File(recordPath).delete();
	}

	private void releaseRecorder() {
		try {
			// stop throws when nothing was recorded yet, for instance when stop comes right after
			// start; the catch lets release still run.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly, which works only because the service runs in this
			// process.
			audioPlayerServiceBinder = (AudioPlayerService.AudioPlayerServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on an unexpected disconnect so that preview and stopPreview skip the player.
			audioPlayerServiceBinder = null;
		}
	};
}
