/*
 * Robolectric tests of the feature-game bar and the more-games web page, run against
 * AppCentreSite, which records the paths requested from it and the events reported to it. Each
 * test clears the factory's static view list and installs the site before anything else runs. Game
 * data reaches the views through loadGames, which runs the list request on the DHandlerThread
 * looper and then drains the main looper. Views come from featureView, which attaches a
 * FeatureView to an activity window marked visible. The assertions cover skipping of installed
 * packages, the image cache, market intents, and how the MoreGamesActivity WebView handles cache
 * mode and links.
 */
package com.doodlemobile.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.doodlemobile.appcenter.featuregames.DFeatureGame;
import com.doodlemobile.appcenter.featuregames.DFeatureGamesFactory;
import com.doodlemobile.appcenter.net.DHandlerThread;
import com.doodlemobile.appcenter.utils.DGlobalPrefences;
import com.rallario.ringtonebox.R;
import com.rallario.stubs.AppCentreSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppCentreJobsTest {
	/**
	 * The Robolectric application; packages added by install go into its shadow package manager.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// views of earlier tests' activities stay registered in the process
		Field views = DFeatureGamesFactory.class.getDeclaredField("mFeatureViewList");
		// mFeatureViewList is private and static, so it is reached by reflection and made
		// accessible before it is cleared.
		views.setAccessible(true);
		((List) views.get(null)).clear();
		// Set up again for each test, so the paths() and events() that later assertions read come
		// only from this test.
		AppCentreSite.install();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a PackageInfo that carries only a package name, which is enough for these tests to
	 * make the factory treat that game as installed.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Asks for the game list as a host app does and waits until the views have been told. */
	private static void loadGames(Context context) {
		// Cleared before every request, so that a second call really asks again;
		// cachedImagesAreNotFetchedAgain depends on the recommands request being sent twice.
		DFeatureGamesFactory.HAVEREQUEST = false;
		DFeatureGamesFactory.getGameList(context);
		// The background looper is drained first so the network job runs, and the main looper
		// after it so the results posted from that job reach the views; the reverse order would
		// leave the views untold.
		shadowOf(DHandlerThread.getInstance().getLooper()).idle();
		ShadowLooper.idleMainLooper();
	}

	/** A FeatureView as a host layout places it, in an activity whose window the window manager shows. */
	private static FeatureView featureView(Activity activity) {
		// Inflated with a null parent and then set as the content, so the bar fills the whole
		// activity just as a host layout would place it.
		FeatureView view = (FeatureView) LayoutInflater.from(activity).inflate(R.layout.feature_bar, null);
		activity.setContentView(view);
		// Marks the window visible; without this the view would stay in a window that is never
		// shown.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// Lets posted work and work delayed up to 100 ms run, so the view settles its visibility
		// before the test reads it.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return view;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Rows of AppCentreSite.GAMES hold the game name in column 0 and the package in column 2; null
	 * means the name matches no known game, which assertNotNull relies on.
	 */
	private static String pkgOf(String gameName) {
		for (String[] g : AppCentreSite.GAMES) {
			if (g[0].equals(gameName)) {
				return g[2];
			}
		}
		return null;
	}

	/**
	 * Polls up to 100 times with 50 ms between tries, about 5 seconds in all, because the event
	 * can be recorded after the action under test has returned.
	 */
	private static boolean hasEvent(String action) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Map<String, String> e : AppCentreSite.events()) {
				if (action.equals(e.get("action"))) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * The address an image is stored under; it is the cache key for isImageExist and the image
	 * field of a hand-made DFeatureGame.
	 */
	private static String imageUri(String pkg) {
		return "http://games.example:8080/feature_appserver/images/" + pkg + ".png";
	}

	@Test
	public void gameListLeavesOutInstalledGamesAndCachesImages() {
		// Installed before the load, so tilequest must drop out of the list the factory keeps.
		install("com.example.tilequest");
		loadGames(app);
		Set<String> names = new HashSet<>();
		// Four draws from the remaining two games must hit both names for the set comparison to
		// pass.
		for (int i = 0; i < 4; i++) {
			names.add(DFeatureGamesFactory.getGame().mGameName);
		}
		assertEquals(Set.of("Bubble Pop", "Sky Racer"), names);
		assertTrue(DFeatureGamesFactory.isImageExist(imageUri("com.example.bubblepop"), app));
		assertTrue(DFeatureGamesFactory.isImageExist(imageUri("com.example.skyracer"), app));
	}

	@Test
	public void featureViewShowsAGameAndOpensItsMarketPage() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FeatureView view = featureView(activity);
		// Here the view exists before the games arrive, so the bar must fill itself in once the
		// list is delivered.
		loadGames(activity);
		assertEquals(View.VISIBLE, view.getVisibility());
		String name = text(view, R.id.feature_gamename);
		assertNotNull(pkgOf(name));
		assertFalse(text(view, R.id.feature_companyname).isEmpty());
		// Clicking the bar opens the Play Store details page of the game being shown and reports a
		// Clicks event.
		view.findViewById(R.id.featurebar).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + pkgOf(name), market.getDataString());
		assertTrue(hasEvent("Clicks"));
	}

	@Test
	public void moreGamesLoadsItsPageExposesPackagesAndOpensMarketLinks() throws Exception {
		MoreGamesActivity activity = Robolectric.setupActivity(MoreGamesActivity.class);
		assertEquals("http://games.example:8080/moregames/", shadowOf(activity.mWebView).getLastLoadedUrl());
		Object doodle = shadowOf(activity.mWebView).getJavascriptInterface("doodle");
		// The interface object is found by reflection; setAccessible lets the call go through even
		// when its class is not public.
		Method m = doodle.getClass().getMethod("getInstalledPackages");
		m.setAccessible(true);
		String installed = (String) m.invoke(doodle);
		// The string starts with the SDK level and then this app's package, each followed by "=";
		// the string itself is the failure message, so a mismatch shows what came back.
		assertTrue(installed, installed.startsWith(android.os.Build.VERSION.SDK + "=" + app.getPackageName() + "="));
		assertTrue(hasEvent("Appear"));

		// When activity checking is off, starting the market intent succeeds and nothing is loaded
		// into the page.
		shadowOf(activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, "market://details?id=com.example.skyracer");
		assertEquals("market://details?id=com.example.skyracer", shadowOf(activity).getNextStartedActivity().getDataString());
		// Once checkActivities is on, starting an activity that nothing resolves fails, so the
		// same market link falls back to the Play web page loaded in the WebView.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, "market://details?id=com.example.skyracer");
		assertEquals("http://play.google.com/store/apps/details?id=com.example.skyracer", shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void versionIsPublishedAndRefreshTimeSetsWhenTheViewMovesOn() throws Exception {
		// Reads the app's own package info; the test app has version code 1 and name "1.0".
		DoodleMobileAnaylise.onCreate(app);
		assertEquals(1, DoodleMobilePublic.getAppVersionCode());
		assertEquals("1.0", DoodleMobilePublic.getAppVersionName());

		Activity activity = Robolectric.setupActivity(Activity.class);
		// This time the games are loaded before the view exists, so the view picks a game when it
		// is created.
		loadGames(activity);
		FeatureView view = featureView(activity);
		// The unit is seconds: after 4 s the name is unchanged and after 6 s it has changed, which
		// brackets a 5 s interval.
		DoodleMobilePublic.setFeatureViewRefreshTime(5);
		// The view is laid out again so the refresh cycle starts from the new setting.
		view.requestLayout();
		String shown = text(view, R.id.feature_gamename);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(shown, text(view, R.id.feature_gamename));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(shown.equals(text(view, R.id.feature_gamename)));
	}

	@Test
	public void withoutNetworkTheFeatureViewStaysHidden() throws Exception {
		loadGames(app);
		// A null active network makes the device look offline before the view is created.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FeatureView view = featureView(Robolectric.setupActivity(Activity.class));
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void installedGamesAreSkippedUntilNoneIsLeft() {
		// Installs happen after the load, so getOneGame itself has to check what is installed at
		// the moment each game is picked.
		loadGames(app);
		install("com.example.bubblepop");
		for (int i = 0; i < 4; i++) {
			assertFalse("Bubble Pop".equals(DFeatureGamesFactory.getOneGame(app).mGameName));
		}
		install("com.example.tilequest");
		install("com.example.skyracer");
		// With all three games installed, nothing is left and null comes back.
		assertNull(DFeatureGamesFactory.getOneGame(app));
	}

	@Test
	public void cachedImagesAreNotFetchedAgain() {
		loadGames(app);
		// Marks how many requests the first load made, so only the second load's requests are
		// compared.
		int asked = AppCentreSite.paths().size();
		loadGames(app);
		// The second load asks only for the list; the images cached by the first load are not
		// requested again.
		assertEquals(List.of("/feature_appserver/recommands"), AppCentreSite.paths().subList(asked, AppCentreSite.paths().size()));
	}

	@Test
	public void moreGamesRefreshesItsCacheOnceADayAndAsksForNetworkForWebLinks() {
		// The constructor sets up the shared preferences that the static setter below writes to.
		new DGlobalPrefences(app);
		// A cache time two days old is more than a day old, so the first screen loads without the
		// cache and records a new time; the second screen then uses the cache.
		DGlobalPrefences.setMoreGamesCacheTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		MoreGamesActivity first = Robolectric.setupActivity(MoreGamesActivity.class);
		MoreGamesActivity second = Robolectric.setupActivity(MoreGamesActivity.class);
		assertEquals(WebSettings.LOAD_NO_CACHE, first.mWebView.getSettings().getCacheMode());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, second.mWebView.getSettings().getCacheMode());

		WebView web = second.mWebView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://games.example:8080/moregames/page2");
		assertEquals("http://games.example:8080/moregames/page2", shadowOf(web).getLastLoadedUrl());
		// Offline from this point, so the next link within the site is not loaded and an alert is
		// shown instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://games.example:8080/moregames/page3");
		assertEquals("http://games.example:8080/moregames/page2", shadowOf(web).getLastLoadedUrl());
		assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void moreGamesOpensOtherSitesInTheBrowser() {
		MoreGamesActivity activity = Robolectric.setupActivity(MoreGamesActivity.class);
		// A link to a host other than the games site leaves the WebView where it is and opens in a
		// started activity.
		shadowOf(activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, "http://other.example/page");
		assertEquals("http://games.example:8080/moregames/", shadowOf(activity.mWebView).getLastLoadedUrl());
		assertEquals("http://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aGameWithoutItsImageIsFetchedOffTheUiThreadAndThenShown() throws Exception {
		// The factory's game list is replaced with a single game whose image is not cached, so the
		// view has to fetch the image before it can show anything.
		Field games = DFeatureGamesFactory.class.getDeclaredField("mGameList");
		games.setAccessible(true);
		((List) games.get(null)).clear();
		((List) games.get(null)).add(new DFeatureGame("Example Games", "Bubble Pop",
				"market://details?id=com.example.bubblepop", imageUri("com.example.bubblepop"), null));
		ShadowPausedLooper background = (ShadowPausedLooper) shadowOf(DHandlerThread.getInstance().getLooper());
		// Pausing the background looper holds the image fetch, which shows the view stays hidden
		// while the image is missing.
		background.pause();
		FeatureView view = featureView(Robolectric.setupActivity(Activity.class));
		assertEquals(View.GONE, view.getVisibility());
		background.unPause();
		// Draining the background looper and then the main looper lets the fetch finish and
		// deliver its result, and the bar then shows the game.
		background.idle();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("Bubble Pop", text(view, R.id.feature_gamename));
	}
}
