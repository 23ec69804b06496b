/*
 * Shows options for applying a saved audio file as the phone ringtone, notification sound or
 * alarm, plus a row that opens RingtoneContactActivity to set it for contacts. The file's path,
 * title and state arrive as intent extras. Tapping a row toggles its checkbox and logs a Flurry
 * event. OK applies each checked type through RingtoneSetter.setMyRingtone, gathers one result
 * line per type into a toast and closes the screen. onActivityResult handles a contact picked
 * under RINGTONE_PICK_CONTACT and sets the file as that contact's ringtone.
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallario.ringtonebox.audiofile.RingtoneSetter;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class RingtoneMultiSettingActivity extends Activity implements OnClickListener {
	
	// static and constant 
	private static final String CLASS_TAG = "RingtoneMultiSettingActivity";
	
	/**
	 * Request code that onActivityResult matches to recognise the contact-pick result.
	 */
	final private int RINGTONE_PICK_CONTACT = 813;
	
	// components 
	private CheckBox setRingtoneCheck;
	private CheckBox setNotificationCheck;
	private CheckBox setAlarmCheck;

	// datas
	private String audioSavePath;
	private String audioSaveTitle;

	private boolean audioSaveState;
	
	// on create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ringtone_multi_setting);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			audioSavePath = bundle.getString("AUDIO_SAVE_PATH");
			audioSaveTitle = bundle.getString("AUDIO_SAVE_TITLE");
			audioSaveState = bundle.getBoolean("AUDIO_SET_STATE", false);
		} else {
			// finish() only schedules the close; onCreate carries on, and initUI still runs with
			// the path and title left null.
			finish();
		}
		
		// Log.d with a null message throws, so a missing path is logged as "null".
		Log.d(CLASS_TAG, "" + audioSavePath);
		
		initUI();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// UI sector
	private void initUI() {
		RelativeLayout setRingtone = (RelativeLayout) findViewById(R.id.set_ringtone);
		RelativeLayout setSingleRingtone = (RelativeLayout) findViewById(R.id.set_single_ringtone);
		RelativeLayout setNotification = (RelativeLayout) findViewById(R.id.set_notification);
		RelativeLayout setAlarm = (RelativeLayout) findViewById(R.id.set_alarm);

		Button setOK = (Button) findViewById(R.id.set_ok);
		Button setCancel = (Button) findViewById(R.id.set_cancel);

		setRingtoneCheck = (CheckBox) findViewById(R.id.set_check_ringtone);
		setNotificationCheck = (CheckBox) findViewById(R.id.set_check_notification);
		setAlarmCheck = (CheckBox) findViewById(R.id.set_check_alarm);

		setRingtone.setOnClickListener(this);
		setSingleRingtone.setOnClickListener(this);
		setNotification.setOnClickListener(this);
		setAlarm.setOnClickListener(this);
		setOK.setOnClickListener(this);
		setCancel.setOnClickListener(this);
	}
	
	// on click sector
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.actionbar_icon:
			finish();
			break;
		case R.id.set_ringtone:
			setRingtoneCheck.toggle();
			// The checkbox's state after the toggle is passed as the second logEvent argument.
			FlurryAgent.logEvent(DoodleFlurry.set_set_call,setRingtoneCheck.isChecked());
			break;
		case R.id.set_notification:
			setNotificationCheck.toggle();
			FlurryAgent.logEvent(DoodleFlurry.set_set_notify, setNotificationCheck.isChecked());
			break;
		case R.id.set_alarm:
			setAlarmCheck.toggle();
			FlurryAgent.logEvent(DoodleFlurry.set_set_alarm, setAlarmCheck.isChecked());
			break;
		case R.id.set_single_ringtone:
			FlurryAgent.logEvent(DoodleFlurry.set_set_contact);
			// The saved path is turned into a ringtone URI, which becomes the intent data that
			// RingtoneContactActivity reads.
			chooseContactForRingtone(RingtoneSetter.getRingtoneUri(audioSavePath, this));
			break;
		case R.id.set_ok:
			FlurryAgent.logEvent(DoodleFlurry.set_set_ok);
			doOK();
			break;
		case R.id.set_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	// actual do after user click
	private void doOK() {
		// Result lines are joined with newlines only between entries. With ringtone and alarm
		// checked, the text is the ringtone result, a newline, then the alarm result. With nothing
		// checked it stays empty, so no toast is shown.
		String toastString = "";
		if (setRingtoneCheck.isChecked()) {
			toastString = toastString + setRingtone();
		}
		if (setNotificationCheck.isChecked()) {
			if (!toastString.equals("")) {toastString = toastString + "\n";}
			toastString = toastString + setNotification();
		}
		if (setAlarmCheck.isChecked()) {
			if (!toastString.equals("")) {toastString = toastString + "\n";}
			toastString = toastString + setAlarm();
		}
		
		if (!toastString.equals("")) {
			Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	private String setRingtone() {
		// Passes false and a null contact URI, unlike the contact call in onActivityResult, which
		// passes true and the picked contact.
		boolean success = RingtoneSetter.setMyRingtone(audioSaveTitle, audioSavePath, this, RingtoneManager.TYPE_RINGTONE, false,null);

		return success ? getResources().getString(R.string.set_ringtone_done) : getResources().getString(R.string.set_ringtone_failed);
	}

	private String setNotification() {
		boolean success = RingtoneSetter.setMyRingtone(audioSaveTitle, audioSavePath, this, RingtoneManager.TYPE_NOTIFICATION, false,null);

		return success ? getResources().getString(R.string.set_notification_done) : getResources().getString(R.string.set_notification_failed);
	}

	private String setAlarm() {
		boolean success = RingtoneSetter.setMyRingtone(audioSaveTitle, audioSavePath, this, RingtoneManager.TYPE_ALARM, false,null);

		return success ? getResources().getString(R.string.set_alarm_done) : getResources().getString(R.string.set_alarm_failed);
	}

	private void chooseContactForRingtone(Uri uri) {
		try {
			// setClass makes the intent explicit, so it opens RingtoneContactActivity; any launch
			// failure is ignored.
			Intent intent = new Intent(Intent.ACTION_EDIT, uri);
			intent.setClass(this, RingtoneContactActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (RINGTONE_PICK_CONTACT):
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = data.getData();
					File f = new File(audioSavePath);
					Log.d(CLASS_TAG, audioSavePath + ":" + contactData.toString());
					// Requires a set path, an existing file and a contact URI; if any is missing,
					// the failure toast is shown instead.
					if (audioSavePath != null && f.exists() && contactData != null) {
						// Set as ringtone to contact
						boolean success = RingtoneSetter.setMyRingtone(audioSaveTitle, audioSavePath, this, RingtoneManager.TYPE_RINGTONE, true, contactData);
						if (success) {
							Toast.makeText(this, R.string.set_single_ringtone_done, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, R.string.set_single_ringtone_failed, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, R.string.set_single_ringtone_failed, Toast.LENGTH_SHORT).show();
					}
				}
			break;
		}
	}
}
