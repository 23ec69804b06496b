/*
 * Drives the feedback screens, FeedbackApi, FeedbackAnalyser and FeedbackDAO against the server at
 * FeedbackSite.URL and checks what was posted, saved and shown. setUp records how many requests
 * FeedbackSite already holds, so newRequests returns only those made by the current test.
 * clickAndWait joins the worker thread a click starts and then idles the main looper, so toasts,
 * finish and new rows are visible before the asserts run. The network is cut by clearing the
 * active network on the ConnectivityManager shadow.
 */
package com.ai.feedbacklib;

import static com.rallario.ringtonebox.Waits.idle;
import static com.rallario.ringtonebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.feedbacklib.db.FeedbackDAO;
import com.ai.feedbacklib.db.FeedbackModel;
import com.ai.feedbacklib.util.HttpRequestHelper;
import com.rallario.stubs.FeedbackSite;
import com.rallario.stubs.SiteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
	static {
		// Set in a static block, so the address is in place before any feedback class is loaded
		// and reads it.
		System.setProperty("feedback.url", FeedbackSite.URL);
	}

	/** Form-encoding's own characters and letters outside ASCII, to arrive whole. */
	private static final String TEXT = "Ringtones & alarms = 2+2 sorts, Café 铃声";
	private Context app;
	/**
	 * FeedbackSite keeps requests across tests, so this count is the baseline for each test.
	 */
	private int seen;

	@Before
	public void setUp() {
		FeedbackSite.install();
		app = RuntimeEnvironment.getApplication();
		seen = FeedbackSite.requests().size();
	}

	/** The requests that reached the stand-in since the test began, once there are n of them. */
	private List<FeedbackSite.Request> newRequests(int n) throws InterruptedException {
		// Blocks until n new requests have arrived and then returns the list from the baseline on,
		// which may hold more than n.
		waitUntil(() -> FeedbackSite.requests().size() >= seen + n);
		List<FeedbackSite.Request> all = FeedbackSite.requests();
		return all.subList(seen, all.size());
	}

	/** Clicks v, waits for the thread the screen starts to send and save the feedback, and runs what it posts back. */
	private static void clickAndWait(View v) throws InterruptedException {
		// Threads present before the click are left alone; a new one with a default "Thread-N"
		// name is the sender the screen started, and each one is joined for up to 20 s.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		v.performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				t.join(20000);
			}
		}
		idle();
	}

	private static FeedbackModel model(String content, String time, boolean fromClient) {
		FeedbackModel m = new FeedbackModel();
		m.setFeedbackContent(content);
		m.setFeedbackTime(time);
		m.setFromClient(fromClient);
		return m;
	}

	private static void touch(View v) {
		// A down and an up at one point, for a view that acts on touch events rather than on
		// performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void submitPostsFeedbackWithDeviceDetailsOnceAndSavesIt() throws Exception {
		FeedbackDAO dao = new FeedbackDAO(app);
		// Two submissions with one client: the first carries the app and device details, and the
		// second must not.
		for (int i = 0; i < 2; i++) {
			FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
			((EditText) activity.findViewById(R.id.feedback_content)).setText(i == 0 ? TEXT : "Second note");
			((EditText) activity.findViewById(R.id.feedback_email)).setText("me@example.com");
			clickAndWait(activity.findViewById(R.id.feedback_submit));
			assertTrue(activity.isFinishing());
			// Two notes in the same second would share a time key and give a single saved row
			// instead of two.
			Thread.sleep(1000); // saved feedback is keyed by its time in seconds
		}
		List<FeedbackSite.Request> posts = newRequests(2);
		Map<String, String> first = posts.get(0).params, second = posts.get(1).params;
		assertEquals("POST", posts.get(0).method);
		assertEquals(TEXT, first.get("feedbackcontent"));
		assertEquals("me@example.com", first.get("useremail"));
		assertEquals("Ringtone Box", first.get("appname"));
		assertEquals("1.0", first.get("appversion"));
		assertTrue(first.containsKey("sysversion") && first.containsKey("syslang") && first.containsKey("mobileversion"));
		// Both posts carry the same client id, so the server can link them to one client.
		assertEquals(first.get("clientid"), second.get("clientid"));
		assertFalse(second.containsKey("appname"));
		assertEquals(2, dao.findAll().size());
		FeedbackModel saved = (FeedbackModel) dao.findAll().get(0);
		assertEquals(TEXT, saved.getFeedbackContent());
		assertTrue(saved.isFromClient());
	}

	@Test
	public void feedbackTheServerFailsIsNotSavedNorTakenAsSentOnBothScreens() throws Exception {
		// Every post now gets a 500 with no body; a length of -1 tells the HTTP server to send no
		// body.
		SiteServer.addContext(8080, "/Feedback/api", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		FeedbackActivity submit = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) submit.findViewById(R.id.feedback_content)).setText("It crashes on start");
		clickAndWait(submit.findViewById(R.id.feedback_submit));
		// Even with the network up, a refused post keeps the screen open and shows the network
		// error toast.
		assertFalse(submit.isFinishing());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		FeedbackHistoryActivity history = Robolectric.setupActivity(FeedbackHistoryActivity.class);
		EditText input = history.findViewById(R.id.feedback_his_input);
		input.setText("It crashes on start");
		clickAndWait(history.findViewById(R.id.feedback_his_send));
		// The history screen adds no row, keeps the typed text for another try and saves nothing.
		assertEquals(0, ((LinearLayout) history.findViewById(R.id.feedback_his_all_content)).getChildCount());
		assertEquals("It crashes on start", input.getText().toString());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new FeedbackDAO(app).findAll().size());
	}

	@Test
	public void historyIconOpensHistory() {
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		touch(activity.findViewById(R.id.feedback_title_history_layout));
		assertEquals(FeedbackHistoryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyListsOwnAndReplyItemsAndSendAddsOne() throws Exception {
		FeedbackDAO dao = new FeedbackDAO(app);
		// One row sent by the client and one reply, told apart by the fromClient flag.
		dao.insertOrUpdate(model("Where are my ringtones?", "2024-03-01T10:15:00+0000", true));
		dao.insertOrUpdate(model("In the Downloaded page.", "2024-03-02T08:00:00+0000", false));
		FeedbackHistoryActivity activity = Robolectric.setupActivity(FeedbackHistoryActivity.class);
		LinearLayout list = activity.findViewById(R.id.feedback_his_all_content);
		assertEquals(2, list.getChildCount());
		LinearLayout own = (LinearLayout) list.getChildAt(0), reply = (LinearLayout) list.getChildAt(1);
		assertEquals("Where are my ringtones?", ((TextView) own.findViewById(R.id.feedback_content_detail)).getText().toString());
		// Times are shown as yyyy/MM/dd HH:mm in the default zone; the milliseconds given are the
		// same instant as the first row's stored time string.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1709288100000L)),
				((TextView) own.findViewById(R.id.feedback_content_time)).getText().toString());
		// The client's own rows sit at the right and replies at the left.
		assertEquals(Gravity.RIGHT, own.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.LEFT, reply.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		EditText input = activity.findViewById(R.id.feedback_his_input);
		input.setText("Found them, thanks");
		clickAndWait(activity.findViewById(R.id.feedback_his_send));
		// Sending appends a row and empties the input; the post from this screen carries no email.
		assertEquals(3, list.getChildCount());
		assertEquals("", input.getText().toString());
		Map<String, String> post = newRequests(1).get(0).params;
		assertEquals("Found them, thanks", post.get("feedbackcontent"));
		assertFalse(post.containsKey("useremail"));
		assertEquals(3, dao.findAll().size());
	}

	@Test
	public void analyserDeliversAndSavesReplies() throws Exception {
		// sendFeedback returns true once the server accepts; its request supplies the client id
		// that the reply below uses.
		assertTrue(new FeedbackApi(app).sendFeedback(model("It crashes on start", "2024-03-01T10:15:00+0000", true), null));
		Map<String, String> reply = new HashMap<>();
		reply.put("clientid", newRequests(1).get(0).params.get("clientid"));
		reply.put("fromclient", "false");
		reply.put("feedbackcontent", "Fixed in 1.1");
		// The reply is posted straight to the server under that client id with fromclient false.
		HttpRequestHelper.doPost(FeedbackSite.URL, reply);

		List<List> received = new ArrayList<>();
		// FeedbackAnalyser fetches on another thread and hands the list to the callback, so the
		// test waits for it.
		FeedbackAnalyser.onCreate(app, received::add);
		waitUntil(() -> !received.isEmpty());
		FeedbackModel got = (FeedbackModel) received.get(0).get(0);
		assertEquals("Fixed in 1.1", got.getFeedbackContent());
		assertFalse(got.isFromClient());
		List saved = new FeedbackDAO(app).findAll();
		// Only the reply is saved, since the feedback sent through FeedbackApi here was not
		// stored.
		assertEquals(1, saved.size());
		assertEquals("Fixed in 1.1", ((FeedbackModel) saved.get(0)).getFeedbackContent());
	}

	@Test
	public void nothingIsAskedBeforeTheClientHasSentFeedback() {
		// With no feedback sent yet there is no client to ask for, so no request is made and null
		// is returned.
		assertNull(new FeedbackApi(app).updateFeedback());
		assertEquals(seen, FeedbackSite.requests().size());
	}

	@Test
	public void shortTextAndNoNetworkAreRefusedOnBothScreens() {
		Activity submit = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) submit.findViewById(R.id.feedback_content)).setText("  abcd  ");
		submit.findViewById(R.id.feedback_submit).performClick();
		assertEquals(app.getString(R.string.too_less_words), ShadowToast.getTextOfLatestToast());
		FeedbackHistoryActivity history = Robolectric.setupActivity(FeedbackHistoryActivity.class);
		((EditText) history.findViewById(R.id.feedback_his_input)).setText("abcd");
		history.findViewById(R.id.feedback_his_send).performClick();
		assertEquals(app.getString(R.string.too_less_words), ShadowToast.getTextOfLatestToast());

		// With no active network both screens refuse before posting.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) submit.findViewById(R.id.feedback_content)).setText("Long enough");
		submit.findViewById(R.id.feedback_submit).performClick();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(submit.isFinishing());
		((EditText) history.findViewById(R.id.feedback_his_input)).setText("Long enough");
		history.findViewById(R.id.feedback_his_send).performClick();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) history.findViewById(R.id.feedback_his_all_content)).getChildCount());
		// None of the refused attempts reached the server.
		assertEquals(seen, FeedbackSite.requests().size());
	}

	@Test
	public void savedFeedbackKeepsOneRowPerTimeOldestFirstAndShowsUnparsedTimesAsTheyAre() {
		FeedbackDAO dao = new FeedbackDAO(app);
		dao.insertOrUpdate(model("first", "yesterday", true));
		// Same time as the row before, so no second row appears; the assert below shows that the
		// first content is kept.
		dao.insertOrUpdate(model("first again", "yesterday", true));
		dao.insertOrUpdate(model("second", "2024-03-02T08:00:00+0000", false));
		List all = dao.findAll();
		assertEquals(2, all.size());
		assertEquals("first", ((FeedbackModel) all.get(0)).getFeedbackContent());
		FeedbackHistoryActivity activity = Robolectric.setupActivity(FeedbackHistoryActivity.class);
		View item = ((LinearLayout) activity.findViewById(R.id.feedback_his_all_content)).getChildAt(0);
		// A time that cannot be parsed is shown as stored.
		assertEquals("yesterday", ((TextView) item.findViewById(R.id.feedback_content_time)).getText().toString());
	}
}
