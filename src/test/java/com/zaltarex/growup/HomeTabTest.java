/*
 * Robolectric tests of the home tab through MainActivity, run against the stub server. setUp
 * resets the backend, turns Bluetooth LE on with its permissions, hides the tutorial and logs in
 * through UserAction, keeping the returned user as me. launch then builds MainActivity and finds
 * Fragment1A by tag "0". Tests drive pages and pickers, feed fake BLE advertisements and sensor
 * shakes, open the screens MainActivity starts with open, and check the server through
 * Backend.call and load. await polls for a non-null value, which is why boolean probes answer true
 * or null.
 */
package com.zaltarex.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.view.CircleUserHead;
import com.zaltarex.growup.view.ColorBar;
import com.zaltarex.growup.view.FunctionsView;

import eu.janmuller.android.simplecropimage.CropImage;
import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The home tab through MainActivity: children's pages, picker and Bluetooth readings, add a child, standards. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	final android.content.Context app = RuntimeEnvironment.getApplication();
	User me;
	MainActivity main;
	ActivityController<MainActivity> mainRun;
	Fragment1A home;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.reset();
		GApplication.quit();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		PreferencesUtils.putBoolean(app, "showTutorial", false);
		final User[] in = new User[1];
		User account = new User();
		account.areaCode = "86";
		account.phone = "13800138000";
		account.password = "123456";
		// login reports through a callback; in carries the user out, and await waits until it is
		// set.
		new UserAction(app).login(false, account, (d, code, u, x) -> in[0] = u);
		me = await(() -> in[0]);
	}

	@Test
	public void switchChild() throws Exception {
		String kid = kid("小红", "F");
		GApplication.setCurrentUser(new UserRelation()); // a stale child of an earlier session
		PreferencesUtils.putBoolean(app, "showTutorial", true);
		launch();
		DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tutorial");
		tutorial.getView().findViewById(R.id.ok).performClick();
		assertFalse(PreferencesUtils.getBoolean(app, "showTutorial", true));
		// Probes answer true or null because await only stops on a non-null value; the account
		// plus one child make two pages.
		await(() -> main.getUserArray().size() == 2 ? true : null);
		assertSame(me, GApplication.getCurrentUser());
		ViewPager pager = (ViewPager) main.findViewById(R.id.headPager);
		// Paging to item 1 makes the child the current user and titles the top bar with her name.
		pager.setCurrentItem(1);
		idle();
		assertEquals(kid, GApplication.getCurrentUser().getId());
		assertEquals("小红的成长", text(main, R.id.topbarText));
		// The child's relation row is also kept in the local database.
		assertEquals(1, DatabaseHelper.getDbUtils().count(Selector.from(UserRelation.class)));
		pager.setCurrentItem(0);
		idle();
		assertSame(me, GApplication.getCurrentUser());
	}

	@Test
	public void pickHeight() throws Exception {
		launch();
		View page = page(0);
		page.findViewById(R.id.myHeightWrapper).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.picker_i)).setCurrentItem(100);
		((WheelView) picker.findViewById(R.id.picker_f1)).setCurrentItem(5);
		// The test expects wheel item 100 of picker_i together with item 5 of picker_f1 to read
		// 101.5.
		picker.findViewById(R.id.picker_confirm).performClick();
		assertEquals("101.5", text(page, R.id.myHeight));
		// The value is kept as a local HealthRecord and, in time, on the stub server under data
		// type d.
		HealthRecord row = await(() -> HealthRecord.lastRecord(me));
		assertEquals(101.5f, row.height, 0f);
		await(() -> load("d").contains("\"height\":101.5") ? true : null);
	}

	@Test
	public void shakeThenScaleAndHeightMeter() throws Exception {
		shakeForAScan();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// The scale record carries its name at offset 24 of a 62-byte advertisement; bytes 13 and
		// 14 read 0x0258 = 600 tenths, shown as 60 kg.
		byte[] scale = record("zk_tz_v", 24);
		scale[13] = 0x02; // 0x0258 tenths of a kg
		scale[14] = 0x58;
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, scale);
		await(() -> load("d").contains("\"weight\":60.0") ? true : null); // uploads in turn, as readings come
		byte[] meter = record("smart_GH", 26);
		// For the height meter, 17 * 100 + 25 = 1725 tenths of a cm, shown as 172.5.
		meter[9] = 17; // hundreds and units of tenths of a cm
		meter[10] = 25;
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -60, meter);
		idle();
		assertEquals("60", text(page(0), R.id.myWeight));
		assertEquals("172.5", text(page(0), R.id.myHeight));
		// Both readings end up in one uploaded record with height and weight together.
		await(() -> load("d").contains("\"height\":172.5,\"weight\":60.0") ? true : null);
	}

	@Test
	public void closedWhileScanning() throws Exception {
		shakeForAScan();
		CircleUserHead head = (CircleUserHead) page(0).findViewById(R.id.headview);
		// Tearing the activity down while its scan animation runs must pause that animator, which
		// is read through reflection.
		mainRun.pause().stop().destroy();
		assertTrue(((ValueAnimator) field(head, "arcScanAnimator")).isPaused()); // the endless scan animation stops
	}

	@Test
	public void addChild() throws Exception {
		launch();
		// topbarLeft starts AddChild; the intent is kept so the result can be returned to
		// MainActivity later.
		main.findViewById(R.id.topbarLeft).performClick();
		Intent toAdd = shadowOf(main).getNextStartedActivity();
		AddChild add = Robolectric.buildActivity(AddChild.class, toAdd).setup().get();
		add.findViewById(R.id.headicon).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选取");
		// A 40x40 PNG written to the cache dir is returned as the gallery's pick.
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each result is fed back by hand: first the gallery pick, which starts the crop, then the
		// crop's result with no data.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
		((TextView) add.findViewById(R.id.baby_birthday)).setText("2021-06-01");
		// With the nickname still empty, next2 shows the baby_nick_empty toast and the pager stays
		// on step 0.
		add.findViewById(R.id.next2).performClick();
		assertEquals(app.getString(R.string.baby_nick_empty), ShadowToast.getTextOfLatestToast());
		ViewPager steps = (ViewPager) add.findViewById(R.id.viewpager);
		assertEquals(0, steps.getCurrentItem());

		((TextView) add.findViewById(R.id.baby_nick)).setText("小明");
		add.findViewById(R.id.next2).performClick();
		assertEquals(1, steps.getCurrentItem());
		assertEquals("175.0cm", text(add, R.id.male_height_text));
		add.findViewById(R.id.submit).performClick();
		await(() -> add.isFinishing() ? true : null);
		// Robolectric does not route results between activities, so AddChild's result intent is
		// handed to MainActivity with the request it answers.
		shadowOf(main).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		idle();
		AbstractUser child = GApplication.getCurrentUser();
		assertEquals("小明", child.name);
		assertEquals(2, main.getUserArray().size());
		// The new child must be listed on the stub server and stored locally.
		assertTrue(Backend.call(me.userId, "UserRelationAction!listAll").contains("\"id\":\"" + child.getId() + "\""));
		assertNotNull(DatabaseHelper.getDbUtils().findFirst(Selector.from(UserRelation.class).where("id", "=", child.getId())));
	}

	@Test
	public void addChildHeadByCamera() throws Exception {
		HostMediaStore.register();
		launch();
		main.findViewById(R.id.topbarLeft).performClick();
		AddChild add = open(AddChild.class);
		add.findViewById(R.id.headicon).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机");
		PublishTest.shoot(add); // 64x48, cropped to 48x48
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		// CropImage is actually run on the crop request, and its result code is passed back; the
		// head image then has the cropped 48-pixel width.
		shadowOf(add).receiveResult(crop, shadowOf(Robolectric.buildActivity(CropImage.class, crop).setup().get()).getResultCode(), null);
		assertEquals(48, ((android.widget.ImageView) add.findViewById(R.id.headicon)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void instructionPages() throws Exception {
		me.height = 96f;
		me.weight = 15f;
		launch();
		// Items 1 to 3 of the page open the instruction screen on pager pages 0 to 2.
		int[] items = { R.id.item1, R.id.item2, R.id.item3 };
		for (int i = 0; i < 3; i++) {
			page(0).findViewById(items[i]).performClick();
			HealthInstructionActivity screen = open(HealthInstructionActivity.class);
			ViewPager pager = (ViewPager) screen.findViewById(R.id.health_instruction_viewpager);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(3, pager.getAdapter().getCount());
			ColorBar bar = (ColorBar) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)
					.getView().findViewById(R.id.health_progressbar);
			// Each ColorBar holds four items, read by reflection.
			assertEquals(4, ((List<?>) field(bar, "items")).size());
			if (i == 1) {
				// An integer format that allows one fraction digit renders 140.2 as 140.2 and 96.0
				// as 96.
				NumberFormat f = NumberFormat.getIntegerInstance();
				f.setMaximumFractionDigits(1);
				// The expected label is the 50th-percentile height for a boy at me's month age.
				String p50 = f.format(ChildData.getChildDataByScale(me.monthAge(), 0.5, ChildData.SEX_BOY, 2)) + "cm";
				assertEquals(p50, ((Layout) ((List<?>) field(bar, "itemEndLayouts")).get(0)).getText().toString());
			}
		}
	}

	@Test
	public void homeWithoutBluetoothLe() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup(); // the tab scans at once
		idle();
		// The title shows me's name followed by 的成长.
		assertEquals(me.name + "的成长", text(c.get(), R.id.topbarText));
		c.pause().stop().destroy();
	}

	@Test
	public void commaLocalePickersAndInstructionPages() throws Exception {
		Locale was = Locale.getDefault();
		// In a German locale decimals print with a comma; the pickers must still open on fraction
		// item 5, and the bars show comma values.
		Locale.setDefault(Locale.GERMANY);
		try {
			me.height = 96.5f;
			me.weight = 15.5f;
			launch();
			page(0).findViewById(R.id.myHeightWrapper).performClick();
			assertEquals(5, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_f1)).getCurrentItem());
			page(0).findViewById(R.id.myWeightWrapper).performClick();
			assertEquals(5, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_f1)).getCurrentItem());
			// 16,6 is the BMI: 15.5 / (0.965 * 0.965) = 16.64, shown with one decimal.
			String[] shown = { "16,6", "96,5cm", "15,5kg" };
			int[] items = { R.id.item1, R.id.item2, R.id.item3 };
			for (int i = 0; i < 3; i++) {
				page(0).findViewById(items[i]).performClick();
				ColorBar bar = bar(open(HealthInstructionActivity.class), i);
				// Three seconds of looper time pass before the bar's text is read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				assertEquals(4, ((List<?>) field(bar, "items")).size());
				assertEquals(shown[i], bar.getProgressString());
			}
		} finally {
			Locale.setDefault(was);
		}
	}

	/** Paging back to a page that the pager let go, then a rotation: each page keeps its own kind and values. */
	@Test
	public void instructionPagesAgainAndAfterRotation() throws Exception {
		me.height = 96f;
		me.weight = 15f;
		launch();
		page(0).findViewById(R.id.item3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<HealthInstructionActivity> c = Robolectric.buildActivity(HealthInstructionActivity.class, intent).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.health_instruction_viewpager);
		for (int page : new int[] { 0, 2, 0 }) { // the pager lets page 0 go on page 2 and takes it back
			pager.setCurrentItem(page, false);
			idle();
		}
		assertEquals(4, ((List<?>) field(bar(c.get(), 0), "items")).size());
		// recreate rebuilds the activity and its pager fragments; page 1 must still show height
		// 96cm.
		c.recreate();
		idle();
		((ViewPager) c.get().findViewById(R.id.health_instruction_viewpager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("96cm", bar(c.get(), 1).getProgressString());
	}

	/** A rotation: the fragment manager re-creates the child's page, which picks for the home tab as before. */
	@Test
	public void homeAfterRotation() throws Exception {
		me.height = 96.5f;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		c.recreate();
		idle();
		// After recreate, the pager's first child is the re-created page for me.
		View shown = ((ViewPager) c.get().findViewById(R.id.headPager)).getChildAt(0);
		assertEquals("96.5", text(shown, R.id.myHeight));
		shown.findViewById(R.id.myHeightWrapper).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.picker_i)).setCurrentItem(100);
		picker.findViewById(R.id.picker_confirm).performClick();
		// Picking on that page updates me from 96.5 to 101.5 and uploads the new value.
		assertEquals(101.5f, me.height, 0f);
		await(() -> load("d").contains("\"height\":101.5") ? true : null);
	}

	@Test
	public void forecast() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		long now = System.currentTimeMillis();
		// Two heights are uploaded, 400 and 30 days back, as history for the forecast screen.
		Backend.call(me.userId, "UserDataAction!upload", "data", "[{\"uploadTime\":" + day.format(now - 400 * 86400000L)
				+ ",\"height\":90.5},{\"uploadTime\":" + day.format(now - 30 * 86400000L) + ",\"height\":97.0}]");
		launch();
		page(0).findViewById(R.id.item4).performClick();
		HeightForecastActivity screen = open(HeightForecastActivity.class);
		// With these records, the forecast line names me and 182.
		assertEquals(app.getString(R.string.height_calculate, me.name, "182"), text(screen, R.id.height_forecast_info));
		FunctionsView curves = (FunctionsView) screen.findViewById(R.id.height_function);
		await(() -> ((List<?>) field(curves, "lineSegmentPoings")).size() == 2 ? true : null);
		long t = SystemClock.uptimeMillis(); // a quick swipe left, on to later ages
		// Down at x 200, a move to 170 and up at 140 within 20 ms: a 60-pixel leftward swipe,
		// quick enough to start a fling.
		curves.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		curves.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 170, 100, 0));
		curves.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 140, 100, 0));
		// dx at release, read by reflection, is the base the fling adds to.
		float released = (float) field(curves, "dx");
		Scroller fling = (Scroller) field(curves, "scroller");
		// 120 frames of 16 ms, about 1.9 s, calling computeScroll each time to advance the
		// scroller.
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			curves.computeScroll();
		}
		assertTrue(fling.getFinalX() > 0);
		// After the fling, dx equals its value at release plus the scroller's final x, within one
		// pixel.
		assertEquals(released + fling.getFinalX(), (float) field(curves, "dx"), 1f);
	}

	@Test
	public void narrowRowShortensItsLabel() throws Exception {
		launch();
		View row = page(0).findViewById(R.id.item1);
		row.layout(0, 0, 30, 56); // narrower than its arrow and padding
		Canvas canvas = new Canvas(Bitmap.createBitmap(30, 56, Bitmap.Config.ARGB_8888));
		row.draw(canvas);
		// The label is cut down to just the ellipsis, the first text drawn.
		assertEquals("...", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	@Test
	public void suggestionForBoyAndGirl() throws Exception {
		kid("小红", "F");
		launch();
		await(() -> main.getUserArray().size() == 2 ? true : null);
		// The suggestion page's header names one sex: 男 for the account's page, 女 for the girl's.
		assertEquals("男", suggestionSex(0));
		((ViewPager) main.findViewById(R.id.headPager)).setCurrentItem(1);
		idle();
		assertEquals("女", suggestionSex(1));
	}

	/** The tables' own points, their interpolation and the mid-parental formula. */
	@Test
	public void nativeGrowthStandard() {
		assertEquals(140.2, ChildData.getChildDataByScale(120, 0.5, ChildData.SEX_BOY, 2), 1e-6);
		assertEquals(0.5, ChildData.getChildScaleByData(120, 140.2, ChildData.SEX_BOY, 2), 1e-6);
		assertEquals(9.40, ChildData.getChildDataByScale(12, 0.5, ChildData.SEX_GIRL, 3), 1e-6);
		assertEquals(125.5, ChildData.getChildDataByScale(90, 0.5, ChildData.SEX_GIRL, 2), 1e-6);
		// 1.959964 is the standard normal value at 0.975, so 140.2 raised by that many times 0.047
		// maps back to the 97.5th percentile.
		assertEquals(0.975, ChildData.getChildScaleByData(120, 140.2 * (1 + 1.959964 * 0.047), 0, 2), 1e-4);
		assertEquals(172.7, ChildData.getChildDataByScale(228, 0.5, ChildData.SEX_BOY, 2), 1e-6);
		// 180.9 = (175 + 160) / 2 * 1.08 for a boy; 160.7625 = (175 * 0.923 + 160) / 2 for a girl.
		assertEquals(180.9, ChildData.getFutureHeight(175, 160, ChildData.SEX_BOY), 1e-9);
		assertEquals(160.7625, ChildData.getFutureHeight(175, 160, ChildData.SEX_GIRL), 1e-9);
	}

	private String suggestionSex(int page) throws Exception {
		page(page).findViewById(R.id.item5).performClick();
		SuggestActivity screen = open(SuggestActivity.class);
		String text = text(screen, R.id.suggestview);
		// The text opens with four tabs and 【; the header runs from index 5 up to the first 】 and
		// must not name both sexes.
		assertTrue(text, text.startsWith("\t\t\t\t【"));
		String header = text.substring(5, text.indexOf('】'));
		assertFalse(text, header.contains("男") && header.contains("女"));
		screen.findViewById(R.id.button).performClick(); // the exercise videos
		assertEquals(Gym.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Returns the sex the header names, or the whole header if it names neither.
		return header.contains("男") ? "男" : header.contains("女") ? "女" : header;
	}

	private String kid(String name, String sex) {
		// The birthday is set 5 * 365 days before now, leap days not counted.
		String birthday = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 5 * 365 * 86400000L);
		String json = Backend.call(me.userId, "UserRelationAction!add", "name", name, "sex", sex, "birthday", birthday);
		// The regex keeps only the id inside "userRelation":{"id":...; (?s) lets .* cross line
		// breaks, and without a match replaceAll returns the reply unchanged.
		return json.replaceAll("(?s).*\"userRelation\":\\{\"id\":\"([^\"]+)\".*", "$1");
	}

	private void launch() {
		mainRun = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainRun.get();
		idle();
		// Fragment1A carries tag "0" in MainActivity's fragment manager.
		home = (Fragment1A) main.getSupportFragmentManager().findFragmentByTag("0");
	}

	private static ColorBar bar(HealthInstructionActivity screen, int page) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so the
		// page's bar is found without going through the adapter.
		return (ColorBar) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:"
				+ R.id.health_instruction_viewpager + ":" + page).getView().findViewById(R.id.health_progressbar);
	}

	/** The home tab once the scan it starts has ended, then a shake: a new scan. */
	private void shakeForAScan() {
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		launch();
		// 121 s of looper time lets the scan the tab starts on launch run out; no LE scan callback
		// may remain.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the scan the tab starts ends
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		// Six events 60 ms apart (timestamps in ns), each at 20 on every axis.
		for (int i = 0; i < 6; i++) // a shake: 0.3 s of strong acceleration
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
					new float[] { 20, 20, 20 }).setTimestamp(i * 60000000L).build());
	}

	private View page(int i) {
		// Looks up the home tab's page for the i-th user in MainActivity's user list.
		return home.getFragment(main.getUserArray().get(i)).getView();
	}

	private <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	private String load(String type) {
		// Loads page 1, up to 10 records, of the given data type for me from the stub server.
		return Backend.call(me.userId, "UserDataAction!load", "dataType", type, "page", "1", "pageSize", "10");
	}

	private static byte[] record(String name, int at) {
		// A 62-byte advertisement, zero-filled, with the name's bytes copied in at offset at.
		byte[] r = new byte[62];
		byte[] n = name.getBytes();
		System.arraycopy(n, 0, r, at, n.length);
		return r;
	}

	private static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static boolean click(View v, String label) {
		// Depth-first search for the first TextView whose text equals label; that view is clicked
		// and the search stops.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (click(((android.view.ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T> T await(Callable<T> probe) throws Exception {
		// Same polling as the other tests: up to 30 s of wall time, idling the main looper and
		// sleeping 20 ms between tries.
		long end = System.currentTimeMillis() + 30000;
		T value;
		while ((value = probe.call()) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		return value;
	}
}
