/*
 * Launches RingtoneBoxActivity under Robolectric and checks the list pager's pages and the action
 * bar items it builds.
 */
package com.rallario.ringtonebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;
import com.rallario.custom.doodleappactionbar.DoodleActionBarItemMenu;
import com.rallario.ringtonebox.custom.DoodleActionBarRingtoneItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsThreePagesAndActionBarItems() {
		RingtoneBoxActivity activity = Robolectric.buildActivity(RingtoneBoxActivity.class).setup().get();

		PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.audiolistpager)).getAdapter();
		// There are three pages, titled downloaded, all and history in that order.
		assertEquals(3, pages.getCount());
		assertEquals(activity.getString(R.string.view_pager_downloaded), pages.getPageTitle(0).toString());
		assertEquals(activity.getString(R.string.view_pager_all), pages.getPageTitle(1).toString());
		assertEquals(activity.getString(R.string.view_pager_history), pages.getPageTitle(2).toString());

		DoodleActionBar bar = (DoodleActionBar) activity.findViewById(R.id.actionbar);
		ViewGroup items = (ViewGroup) bar.findViewById(R.id.actionbar_actioncitems);
		// Two ringtone items come first and the menu item is last.
		assertEquals(3, items.getChildCount());
		assertTrue(items.getChildAt(0).getTag() instanceof DoodleActionBarRingtoneItem);
		assertTrue(items.getChildAt(1).getTag() instanceof DoodleActionBarRingtoneItem);
		assertTrue(items.getChildAt(2).getTag() instanceof DoodleActionBarItemMenu);
	}

	@Test
	public void actionBarOfAnAppWithoutALabelResourceShowsNoTitle() {
		// A label resource of 0 is set before the activity is built, so the test expects an empty
		// title and no failure.
		RuntimeEnvironment.getApplication().getApplicationInfo().labelRes = 0;
		RingtoneBoxActivity activity = Robolectric.buildActivity(RingtoneBoxActivity.class).setup().get();

		assertEquals("", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
	}
}
