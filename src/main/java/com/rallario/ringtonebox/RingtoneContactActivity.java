/*
 * Lets the user check contacts and assign them the audio whose URI arrived as the intent's data. A
 * search box filters the contact list through the adapter's filter. While the list scrolls, a
 * floating TextView added directly to the WindowManager shows the first letter of a contact near
 * the middle of the visible rows; onDestroy removes that view again. Pressing OK calls
 * RingtoneSetter.setToContact for each checked entry, shows a toast if any were set and closes the
 * screen.
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.ringtonebox.audiofile.RingtoneSetter;
import com.rallario.ringtonebox.audiolist.ContactItem;
import com.rallario.ringtonebox.audiolist.ContactList;
import com.rallario.ringtonebox.custom.ClearableEditText;
import com.rallario.ringtonebox.custom.ContactListAdapter;
import com.rallario.ringtonebox.dialog.LoadingProgressDialog;
import com.rallario.ringtonebox.misc.ScaleWidth;

import java.lang.reflect.Field;

/**
 * Acts as its own click listener, so onClick dispatches the OK and back buttons by view id.
 */
public class RingtoneContactActivity extends Activity implements OnClickListener {

	private ContactList contactList;

	private ClearableEditText inputSearch;
	private ContactListAdapter contactListAdapter;
	private ListView contactListView;

	private Handler mHandler;
	private LoadingProgressDialog mProgressDialog;

	private TextView listTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_contact);
		Intent intent = getIntent();
		// RingtoneMultiSettingActivity passes the saved file's ringtone URI here; getData()
		// returns null if the launching intent carries no data.
		audioUri = intent.getData();
		initUI();
		// Called after initUI, so the overlay exists before the list can scroll.
		initTextTips();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay belongs to the window manager rather than to this layout, so it has to be
		// removed explicitly when the activity goes away.
		getWindowManager().removeView(listTips);
	}

	private Uri audioUri;

	/** UI Section **/
	private void initUI() {
		// build the contact list to pick the contacts from
		contactList = new ContactList(this);
		// doSet later reads the isChecked flags from contactList.contactList, the list handed to
		// the adapter here.
		contactListAdapter = new ContactListAdapter(this, this, R.layout.contact_item, contactList.contactList);
		contactListView = (ListView) findViewById(R.id.contact_list);
		contactListView.setAdapter(contactListAdapter);

		View v = findViewById(R.id.list_empty_layout);
		TextView tv = (TextView) findViewById(R.id.list_empty);

		ScaleWidth.fixBackgroundRepeat(tv);
		ScaleWidth.fixBackgroundRepeat(v);

		tv.setText(R.string.no_contact);
		contactListView.setEmptyView(v);
		contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True only from the start of a drag or fling until the list goes idle or returns to
			// the top; onScroll updates the letter only while it is set.
			boolean visible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					visible = true;
				}
				// Runs after the check above, so reaching the top or going idle hides the letter
				// even during a fling.
				if (contactListView.getFirstVisiblePosition() == 0 || scrollState == SCROLL_STATE_IDLE) {
					listTips.setVisibility(View.GONE);
					visible = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					if (visible) {
						if (listTips == null) {
							initTextTips();
						}
						// Picks the item near the middle of the visible rows: with
						// firstVisibleItem 10 and 7 rows visible, the index is 10 - 1 + 3 = 12. An
						// out-of-range index or an empty name throws; the exception is caught
						// below and the previous letter stays shown.
						listTips.setText(contactList.contactList.get(firstVisibleItem - 1 + visibleItemCount / 2).contactName.substring(0, 1));
						listTips.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button okButton = (Button) findViewById(R.id.choose_submit);
		okButton.setOnClickListener(this);

		ImageButton backButton = (ImageButton) findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(this);

		// change fast scroll thumb style
		try {
			// Swaps the fast-scroll thumb through reflection on AbsListView's private fields. If a
			// field is not found on this platform version, the exception is printed and the
			// default thumb stays.
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(contactListView);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(o);
			Drawable drawable1 = getResources().getDrawable(R.drawable.list_tips_scrollbar);
			f.set(o, drawable1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// init content edit text, search function
		inputSearch = (ClearableEditText) findViewById(R.id.contact_search);
		inputSearch.getEditText().setHint(R.string.actionbar_search_contact_hint);
		inputSearch.setFocusable(true);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field holds text.
				inputSearch.showClear(!s.toString().equals(""));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke refilters the adapter with the full current text.
				contactListAdapter.getFilter().filter(s);
			}
			
		});
	}

	private void initTextTips() {
		listTips = (TextView) View.inflate(this, R.layout.list_tips, null);
		listTips.setFocusable(false);
		listTips.setFocusableInTouchMode(false);
		// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input pass through to the
		// list underneath.
		getWindowManager().addView(listTips, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
	}

	/** Soft keyboard helpers **/
	public void showInput() {
		InputMethodManager imm;
		try {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
	}

	public void hideInput() {
		InputMethodManager imm;
		try {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputSearch == null || imm == null)
				return;
			if (!imm.isActive(inputSearch))
				return;
			// getCurrentFocus() can return null. That exception is swallowed, as is any other, so
			// hiding the keyboard never stops a click from being handled.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/** Global onclick **/
	@Override
	public void onClick(View v) {
		// Hides the keyboard before any button action so it does not stay up while the screen
		// closes.
		hideInput();
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.choose_submit:
			doSet();
			break;
		default:
			break;
		}
	}

	/** Set the ringtone to every checked contact **/
	private void doSet() {
		// The runnable is posted to a handler on the main thread, so the dialog, every
		// setToContact call and finish all run there in order.
		mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = new LoadingProgressDialog(RingtoneContactActivity.this, R.style.CustomLoadingDialog);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				boolean show = false;
				for (ContactItem item : contactList.contactList) {
					if (item.isChecked) {
						Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, item.contactID);
						RingtoneSetter.setToContact(RingtoneContactActivity.this, contactUri, audioUri);
						show = true;
					}
				}
				// The toast appears only if at least one contact was checked; the screen closes
				// either way.
				if (show) {
					Toast.makeText(RingtoneContactActivity.this, R.string.set_single_ringtone_done, Toast.LENGTH_LONG).show();
				}
				mProgressDialog.dismiss();
				finish();
			}
		});
	}

}
