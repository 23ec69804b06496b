/*
 * Tests that build RingtoneShareActivity with an AUDIO_SAVE_PATH extra, press its buttons and
 * action bar items, and check the intents it starts or the toasts it shows. Each test gets a fresh
 * activity from open(). clickItem finds an action bar child by the item kept in its tag.
 * nextStarted takes the next intent the activity started from the Robolectric shadow.
 */
package com.rallario.ringtonebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rallario.ringtonebox.custom.DoodleActionBarRingtoneItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	/**
	 * These tests never write this file; they only check that the path is passed on in the
	 * intents.
	 */
	private final String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "3Jul_tone.mp3").getPath();
	private RingtoneShareActivity activity;

	@Before
	public void open() {
		// setup() runs the whole create, start and resume sequence, so the views and action bar
		// exist when the tests look them up.
		activity = Robolectric.buildActivity(RingtoneShareActivity.class,
				new Intent().putExtra("AUDIO_SAVE_PATH", path)).setup().get();
	}

	private void clickItem(int itemId) {
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.actionbar_actioncitems);
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			// Items are matched by the DoodleActionBarRingtoneItem in each child's tag, so a child
			// with any other tag is skipped.
			if (v.getTag() instanceof DoodleActionBarRingtoneItem
					&& ((DoodleActionBarRingtoneItem) v.getTag()).getItemID() == itemId) {
				v.performClick();
				return;
			}
		}
		// Reached only when no child carries the wanted id, so a missing item fails the test by
		// name.
		throw new AssertionError("no action bar item " + itemId);
	}

	private Intent nextStarted() {
		// Each call removes one intent from the shadow's queue, and returns null once none are
		// left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareSendsTheFileAsAudio() {
		clickItem(DoodleActionBarRingtoneItem.SHARE);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the type and stream are read
		// from the inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsOpensMultiSettingWithThePath() {
		activity.findViewById(R.id.set_multi).performClick();
		Intent intent = nextStarted();
		assertEquals(RingtoneMultiSettingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(path, intent.getStringExtra("AUDIO_SAVE_PATH"));
		// Builds the next screen from the intent just started, to show that it accepts the path
		// and does not finish at once.
		Activity setting = Robolectric.buildActivity(RingtoneMultiSettingActivity.class, intent).setup().get();
		assertTrue(!setting.isFinishing());
	}

	@Test
	public void marketLinksToastWithoutAStoreAndOpenItWithOne() {
		// With checking on, starting an activity that nothing resolves throws, so with no store
		// the screen must show the device_market toast instead of starting anything.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.more_apps).performClick();
		assertNull(nextStarted());
		assertEquals(activity.getString(R.string.device_market), ShadowToast.getTextOfLatestToast());
		// Clears the toast so the About check below must raise its own toast.
		ShadowToast.reset();
		clickItem(DoodleActionBarRingtoneItem.ABOUT);
		assertNull(nextStarted());
		assertEquals(activity.getString(R.string.device_market), ShadowToast.getTextOfLatestToast());

		// A made-up activity that handles VIEW intents with the market scheme, so market intents
		// now resolve.
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
		activity.findViewById(R.id.more_apps).performClick();
		assertEquals("market://search?q=Sample Studio", nextStarted().getDataString());
		clickItem(DoodleActionBarRingtoneItem.ABOUT);
		assertEquals("market://details?id=com.rallario.ringtonebox", nextStarted().getDataString());
	}

	@Test
	public void backAndHomeReturnToTheList() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RingtoneBoxActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The first activity is finishing, so a new one is built to test the title icon.
		open();
		activity.findViewById(R.id.actionbar_icon).performClick();
		assertEquals(RingtoneBoxActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
