/*
 * Exercises MainActivity's report tab, the Gym video list with VideoPlayer, and the share entry
 * against Backend. setUp signs in a fixed account through UserAction and keeps the user. Tests
 * then add a child through Backend, upload health records through DataAction, and build
 * MainActivity with report(), which selects the child's page and opens tab 1. Asynchronous results
 * are polled with await, which idles the main looper until a probe returns non-null. Private
 * fields of custom views are read by reflection to check scroll, handler and thread state.
 */
package com.zaltarex.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zaltarex.growup.action.DataAction;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.view.CircleDataChangeView;
import com.zaltarex.growup.view.ListSimpleView;
import com.zaltarex.invitation.PublishedActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.vov.vitamio.widget.VideoPlayerProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Report tab (Fragment2, MainActivity's tab 1), exercise videos (Gym, VideoPlayer) and sharing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportVideoShareTest {
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The signed-in user from setUp; its userId scopes Backend calls and uploaded records.
	 */
	User me;
	MainActivity host;
	/**
	 * Set by report() or by the test itself; tests drive pause, stop and destroy through it.
	 */
	ActivityController<MainActivity> hostRun;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.reset();
		// Drops any user left signed in by an earlier test before the login below.
		GApplication.quit();
		// Turned off so MainActivity opens straight onto its tabs.
		PreferencesUtils.putBoolean(app, "showTutorial", false);
		// the host has a Bluetooth LE adapter, switched on (the home tab scans at once)
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		// An array slot lets the callback lambda store the user; await returns once it is
		// non-null, and times out if the login never delivers one.
		final User[] in = new User[1];
		User account = new User();
		account.areaCode = "86";
		account.phone = "13800138000";
		account.password = "123456";
		new UserAction(app).login(false, account, (d, code, u, x) -> in[0] = u);
		me = await(() -> in[0]);
	}

	@Test
	public void reportWithRecords() throws Exception {
		UserRelation kid = kid();
		// Three records on three days, two in one month and one in the next, give three day
		// entries and two month entries.
		upload(kid, 20240110, 100f, 16f);
		upload(kid, 20240120, 101f, 16.5f);
		upload(kid, 20240205, 102.5f, 17f); // the child's latest height and weight on the server
		Fragment2 report = report(kid);
		// The ternary turns false into null, because await keeps polling only while the probe
		// returns null.
		await(() -> report.dayList != null && report.monthList != null ? true : null);
		assertEquals(3, report.reportDayAdapter.getCount());
		assertEquals(2, report.reportMonthAdapter.getCount());
		assertEquals(100f, report.dayList.get(0).height, 0f); // oldest on the left
		// The rise is the latest record minus the one before: 102.5 - 101 = 1.5 cm, and 17 - 16.5
		// = 0.5 kg.
		assertEquals("+1.5cm", text(R.id.height_rise));
		assertEquals("+0.5kg", text(R.id.weight_rise));
		// Two seconds of looper time let the ring's animation reach its final text and degree.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		CircleDataChangeView ring = (CircleDataChangeView) host.findViewById(R.id.report_circleview_height);
		assertTrue(ring.getCenterText(), ring.getCenterText().matches("超过[\\d.]+%"));
		assertTrue(ring.getCircleDegree() > 0);
		// Laid out by hand at 100x100, so drawing has a size.
		ring.layout(0, 0, 100, 100);
		ring.getViewTreeObserver().dispatchOnGlobalLayout();
		Canvas ringCanvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		ring.draw(ringCanvas);
		assertFalse(shadowOf(ringCanvas).getDrawnArc(0).useCenter); // the grey ring has no radius line
		// radio2 switches to the month strip and hides the day strip.
		host.findViewById(R.id.radio2).performClick();
		assertEquals(View.GONE, host.findViewById(R.id.report_day_wrapper).getVisibility());
		View month = host.findViewById(R.id.report_month);
		month.layout(0, 0, 480, 400);
		month.getViewTreeObserver().dispatchOnGlobalLayout();
		month.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
		// Takes the month view's private thread, which drawing starts, before the activity is
		// destroyed.
		Thread shaders = (Thread) field(month, "thread");
		hostRun.pause().stop().destroy();
		// Waits at most one second for the thread to end.
		shaders.join(1000);
		assertFalse(shaders.isAlive()); // the strip's shader animation ends with the screen
	}

	@Test
	public void dayStripFlingSlowsDown() throws Exception {
		UserRelation kid = kid();
		// Twelve days with heights rising 0.1 cm a day, more than the strip shows at once.
		for (int day = 1; day <= 12; day++)
			upload(kid, 20240100 + day, 100f + day / 10f, 16f);
		Fragment2 report = report(kid);
		await(() -> report.dayList != null ? true : null);
		ListSimpleView strip = (ListSimpleView) host.findViewById(R.id.report_day);
		// The strip opens scrolled to the newest day, with dx at 7/5 of its width.
		assertEquals(7 * strip.getWidth() / 5, (float) field(strip, "dx"), 0f); // at the newest day
		swipe(strip, 100, 160); // a quick swipe right, back to older days
		// dx at release, before the fling runs.
		float released = (float) field(strip, "dx");
		Scroller fling = (Scroller) field(strip, "scroller");
		// 120 frames of 16 ms, about 1.9 seconds, each followed by computeScroll, let the scroller
		// finish.
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			strip.computeScroll();
		}
		assertTrue(released > fling.getFinalX());
		// After the fling, dx equals the release offset minus the scroller's final x, within 1 px.
		assertEquals(released - fling.getFinalX(), (float) field(strip, "dx"), 1f);
	}

	/** The tab's view is made again for the same fragment and child, as after a detach and attach. */
	@Test
	public void reportAfterTheTabIsReattached() throws Exception {
		UserRelation kid = kid();
		upload(kid, 20240110, 100f, 16f);
		upload(kid, 20240205, 102.5f, 17f);
		Fragment2 report = report(kid);
		// Both adapters are filled before the detach.
		await(() -> report.reportDayAdapter.getCount() == 2 && report.reportMonthAdapter.getCount() == 2 ? true : null);
		android.support.v4.app.FragmentManager fm = host.getSupportFragmentManager();
		// Detach then attach destroys and rebuilds the view of the same fragment instance.
		fm.beginTransaction().detach(report).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(report).commit();
		fm.executePendingTransactions();
		// The rebuilt views must load both lists again.
		await(() -> report.reportDayAdapter.getCount() == 2 && report.reportMonthAdapter.getCount() == 2 ? true : null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		String ring = ((CircleDataChangeView) host.findViewById(R.id.report_circleview_height)).getCenterText();
		assertTrue(ring, ring.matches("超过[\\d.]+%"));
	}

	@Test
	public void reportWithoutRecordsThenUpload() throws Exception {
		UserRelation kid = kid();
		Fragment2 report = report(kid);
		// With no records, both texts show report_nodata.
		await(() -> text(R.id.text1).equals(app.getString(R.string.report_nodata))
				&& text(R.id.text2).equals(app.getString(R.string.report_nodata)) ? true : null);
		// The rise reads +0cm when there is no earlier record.
		assertEquals("+0cm", text(R.id.height_rise));
		// a height picked on the home tab is uploaded, DATA_UPLOAD follows and the report reloads
		((Fragment1A) host.getSupportFragmentManager().findFragmentByTag("0")).onHeightPick(103f);
		// text1 is hidden once a record arrives.
		await(() -> host.findViewById(R.id.text1).getVisibility() == View.INVISIBLE ? true : null);
		assertEquals(1, report.dayList.size());
	}

	/** The session ends and the re-login is refused: the report says it could not load, and the gym's refresh ends. */
	@Test
	public void reportAndGymEndWhenReLoginIsRefused() throws Exception {
		Backend.reset();
		// Every login is refused from here on, so the session cannot be renewed.
		Backend.refuseLogin(true);
		// No child is added here; MainActivity opens with only the user from setUp.
		hostRun = Robolectric.buildActivity(MainActivity.class).setup();
		host = hostRun.get();
		host.findViewById(R.id.bottom_button_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String error = app.getString(R.string.report_loaderror);
		await(() -> error.equals(text(R.id.text1)) && error.equals(text(R.id.text2)) ? true : null);
		PullToRefreshListView list1 = Robolectric.buildActivity(Gym.class).setup().get().findViewById(R.id.list1);
		list1.setRefreshing(true);
		// The probe is inverted: it returns non-null once the list stops refreshing.
		await(() -> list1.isRefreshing() ? null : true);
	}

	@Test
	public void gymPages() throws Exception {
		report(kid());
		// On the report tab, top_bar_left opens Gym.
		host.findViewById(R.id.top_bar_left).performClick();
		Gym gym = Robolectric.buildActivity(Gym.class, shadowOf(host).getNextStartedActivity()).setup().get();
		PullToRefreshListView list1 = (PullToRefreshListView) gym.findViewById(R.id.list1);
		ListView list = list1.getRefreshableView();
		// The first page holds 20 videos.
		await(() -> list.getAdapter().getCount() == 20 ? true : null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("00:01:35", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// pull up from the list's end: the next page is appended
		list.setSelection(19);
		// Measured and laid out by hand, so the pull gesture has real bounds.
		list1.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list1.layout(0, 0, 480, 800);
		// Dragging from y=600 to y=300 pulls up past the list's end.
		drag(list1, 600, 300);
		// The next page adds three rows to the 20.
		await(() -> list.getAdapter().getCount() == 23 ? true : null);
	}

	@Test
	public void videoPlaysAndClosesAtEnd() throws Exception {
		ActivityController<VideoPlayer> run = playFirstVideo();
		VideoPlayer player = run.get();
		VideoPlayerProxy proxy = (VideoPlayerProxy) player.findViewById(R.id.surface_view);
		android.widget.VideoView video = proxy.getVideoPlayer();
		assertEquals("http://www.growup-api.example/growth/files/clip.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		Handler progress = (Handler) field(proxy, "mHandler");
		assertTrue(progress.hasMessages(2)); // SHOW_PROGRESS, the once-a-second progress update
		// Completion closes the player and removes the pending progress message.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertFalse(progress.hasMessages(2));
	}

	@Test
	public void videoScreenClosedWhilePlaying() throws Exception {
		ActivityController<VideoPlayer> run = playFirstVideo();
		Handler progress = (Handler) field(run.get().findViewById(R.id.surface_view), "mHandler");
		// Destroying the screen while it plays must also remove the pending progress message.
		run.pause().stop().destroy();
		assertFalse(progress.hasMessages(2));
	}

	@Test
	public void shareOpensPublishPage() throws Exception {
		report(kid());
		host.findViewById(R.id.top_bar_right).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(chooser).getItems();
		// The item is found by its text, so the chooser's item order does not matter.
		shadowOf(chooser).clickOnItem(Arrays.asList(items).indexOf(app.getString(R.string.bottom_button_group_3)));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(PublishedActivity.class.getName(), intent.getComponent().getClassName());
		// The screenshot must be a real, non-empty file.
		File shot = new File(intent.getStringExtra("file"));
		assertEquals("share_screenshot.jpg", shot.getName());
		assertTrue(shot.length() > 0);
		assertEquals(app.getString(R.string.share_default_content), intent.getStringExtra("text"));
	}

	private UserRelation kid() {
		// A child about five years old. The 5 * 365 days are computed in milliseconds with a long
		// literal, so the product of about 1.58e11 does not overflow int.
		String birthday = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 5 * 365 * 86400000L);
		// The JSON reply holds the new relation under userRelation, which Gson turns into a
		// UserRelation.
		String json = Backend.call(me.userId, "UserRelationAction!add", "name", "小明", "sex", "M", "birthday", birthday);
		return new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("userRelation"),
				UserRelation.class);
	}

	/**
	 * Uploads one record for this user and child, with day stored as uploadTime as given; returns
	 * only after the callback reports code 0.
	 */
	private void upload(UserRelation kid, int day, float height, float weight) throws Exception {
		HealthRecord r = new HealthRecord();
		r.uploadTime = day;
		r.userId = me.userId;
		r.userRelationId = kid.getId();
		r.height = height;
		r.weight = weight;
		r.isDeleted = "n";
		ArrayList<HealthRecord> list = new ArrayList<HealthRecord>();
		list.add(r);
		// The Integer slot stays null until the callback runs, so await waits for it.
		final Integer[] done = new Integer[1];
		new DataAction(app).upload(list, (d, code, s, x) -> done[0] = code);
		assertEquals(0, (int) await(() -> done[0]));
	}

	/** Gym's first video in VideoPlayer, prepared. */
	private ActivityController<VideoPlayer> playFirstVideo() throws Exception {
		// Opens Gym, waits for rows, taps the first, and builds VideoPlayer from the started
		// intent. onPrepared is fired by hand, then the looper is idled to run what it posts.
		Gym gym = Robolectric.buildActivity(Gym.class).setup().get();
		ListView list = ((PullToRefreshListView) gym.findViewById(R.id.list1)).getRefreshableView();
		await(() -> list.getAdapter().getCount() > 0 ? true : null);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(gym).getNextStartedActivity();
		ActivityController<VideoPlayer> run = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		android.widget.VideoView video = ((VideoPlayerProxy) run.get().findViewById(R.id.surface_view)).getVideoPlayer();
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		return run;
	}

	/** MainActivity: the home tab's page of the child, then the report tab. */
	private Fragment2 report(UserRelation kid) throws Exception {
		// A fresh MainActivity on every call; two entries in its user array mean the child has
		// loaded, and only then can page 1 be selected.
		hostRun = Robolectric.buildActivity(MainActivity.class).setup();
		host = hostRun.get();
		await(() -> host.getUserArray().size() == 2 ? true : null);
		((ViewPager) host.findViewById(R.id.headPager)).setCurrentItem(1);
		host.findViewById(R.id.bottom_button_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting page 1 of headPager must have made the child the current user.
		assertEquals(kid.getId(), GApplication.getCurrentUser().getId());
		return (Fragment2) host.getSupportFragmentManager().findFragmentByTag("1");
	}

	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/**
	 * A vertical drag at x=100: down, two moves and up, 10 ms apart.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/**
	 * A horizontal swipe at y=50 lasting only 20 ms, quick enough to start a fling.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/**
	 * Looks only at fields declared on the object's own class; an inherited field throws
	 * NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Polls for 30 seconds of wall-clock time, idling the main looper and sleeping 20 ms between
	 * probes. A null result means not yet and any other value is returned, so boolean checks must
	 * map false to null.
	 */
	private static <T> T await(Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		T value;
		while ((value = probe.call()) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return value;
	}
}
