/*
 * Drives the start screens through Robolectric against Backend. Each test launches Starter from
 * the package's launcher intent, then follows the screens by taking the next started Intent from
 * the previous activity's shadow and building that activity with start. Results go back by hand
 * through receiveResult, since activities built one by one are not linked. Every controller is
 * kept in started so tearDown can end it. Work the app does off the main thread is waited for with
 * await, which advances the main looper's clock and polls a probe.
 */
package com.zaltarex.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.zaltarex.growup.dialog.AlertDialog;
import com.zaltarex.growup.util.PreferencesUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The start screens as the host launches them: Starter, register, passwords, GuidancePage, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	/**
	 * Typed into every phone field, and expected back in the saved "au" preference as "86|" +
	 * PHONE.
	 */
	static final String PHONE = "13800138000";
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by start in launch order, and read only by tearDown.
	 */
	final ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// Backend.reset runs before every test so no test sees accounts or data another one
		// created.
		Backend.start();
		Backend.reset();
		GApplication.quit();
		// The screens under test run with BLE reported present on the package manager.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			try {
				// Runs pause, stop and destroy in lifecycle order; one controller that throws is
				// skipped so the remaining ones are still torn down.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	/** First run: login, GuidancePage's start button (showGuidance false), MainActivity with the home tab. */
	@Test
	public void firstRunGoesThroughGuidanceToMain() throws Exception {
		Starter starter = launch();
		login(starter);
		GuidancePage guidance = next(starter, GuidancePage.class);
		// click finds the start button by its displayed text, so this fails both when no view
		// shows that text and when its click is not handled.
		assertTrue(click(guidance.getWindow().getDecorView(), "跟我一起成长吧"));
		// The default of true means a false here proves the guidance page wrote the preference.
		assertFalse(PreferencesUtils.getBoolean(app, "showGuidance", true));
		MainActivity main = next(guidance, MainActivity.class);
		// Tab fragments are tagged with their index as text, so "0" is the home tab (the same rule
		// tab relies on).
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof Fragment1A);
	}

	/** An empty phone is refused; a login is saved, and the next start logs in silently. */
	@Test
	public void logInRefusesEmptyPhoneThenLogsInSilently() throws Exception {
		Starter starter = launch();
		// Only the password is filled: the click must be refused with the phone hint as a toast
		// and no activity started.
		text(starter, R.id.password, "secret1");
		starter.findViewById(R.id.next1).performClick();
		assertEquals(app.getString(R.string.input_phone_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(starter).getNextStartedActivity());

		login(starter);
		// "al" turns auto login on and "au" holds the area code and phone joined by "|", which the
		// second launch below depends on.
		assertTrue(PreferencesUtils.getBoolean(app, "al", false));
		assertEquals("86|" + PHONE, PreferencesUtils.getString(app, "au", null));
		next(starter, GuidancePage.class);

		// After GApplication.quit, a fresh Starter must hide its center form and finish by itself,
		// without any input, to prove the silent login.
		GApplication.quit();
		Starter again = launch();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.center).getVisibility());
		await(finishing(again));
		next(again, GuidancePage.class);
	}

	/** Swiping past an empty step 1 is refused at submit; then phone, SMS code and password; parents' heights; Starter logs in. */
	@Test
	public void registerThenLogIn() throws Exception {
		Starter starter = launch();
		starter.findViewById(R.id.register).performClick();
		// Kept so Register's result can be fed back to Starter with the same Intent once
		// registration ends.
		Intent toRegister = shadowOf(starter).getNextStartedActivity();
		Register register = start(Register.class, toRegister);
		ViewPager pager = (ViewPager) register.findViewById(R.id.viewpager);
		// Jumps straight to step 2 with step 1 still empty, so that the submit below has a missing
		// phone to refuse.
		pager.setCurrentItem(1);
		// HostMediaStore must be registered before the camera entry is picked.
		HostMediaStore.register();
		register.findViewById(R.id.headicon).performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机"));
		PublishTest.shoot(register);
		// After PublishTest.shoot, the next activity Register started is expected to be the
		// CropImage screen.
		Intent toCrop = shadowOf(register).getNextStartedActivity();
		CropImage crop = start(CropImage.class, toCrop);
		// Only the crop's result code is passed back; the data Intent is null.
		shadowOf(register).receiveResult(toCrop, shadowOf(crop).getResultCode(), null);
		text(register, R.id.baby_nick, "Mia");
		text(register, R.id.baby_birthday, "2020-01-02");
		register.findViewById(R.id.next2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// With no phone entered, submit shows the phone hint, moves the pager back to page 0 and
		// leaves Register open.
		register.findViewById(R.id.submit).performClick();
		assertEquals(app.getString(R.string.input_phone_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());
		assertFalse(register.isFinishing());

		text(register, R.id.phone, PHONE);
		text(register, R.id.password, "secret1");
		String before = SMSSDK.lastCode();
		register.findViewById(R.id.get_code).performClick();
		// Waits until SMSSDK.lastCode reports a value other than the one read before the click, so
		// the code typed next is the newly sent one.
		await(() -> SMSSDK.lastCode() != before);
		text(register, R.id.code, SMSSDK.lastCode());
		register.findViewById(R.id.next1).performClick();
		// next1 moves to step 2 only once the code has been checked off the main thread, hence the
		// wait.
		await(() -> pager.getCurrentItem() == 1);
		register.findViewById(R.id.next2).performClick();
		register.findViewById(R.id.submit).performClick();
		await(finishing(register));

		// Starter receives Register's result code and Intent as the system would deliver them, and
		// must then finish and start GuidancePage.
		shadowOf(starter).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		await(finishing(starter));
		next(starter, GuidancePage.class);
		assertEquals("86|" + PHONE, PreferencesUtils.getString(app, "au", null));
	}

	/** Find password: exists check, SMS code, new password; the phone comes back into the login form. */
	@Test
	public void findPassword() throws Exception {
		Backend.call("901", "LoginAction!login");
		Starter starter = launch();
		starter.findViewById(R.id.forget_pwd).performClick();
		Intent toFind = shadowOf(starter).getNextStartedActivity();
		ModifyPassword find = start(ModifyPassword.class, toFind);
		assertEquals("+86", ((TextView) find.findViewById(R.id.area_code)).getText().toString());
		find.findViewById(R.id.country).performClick();
		// The country picker is answered with RESULT_CANCELED; the "+86" default asserted above is
		// not checked again.
		shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		text(find, R.id.phone, PHONE);
		text(find, R.id.password, "secret2");
		sendCode(find);
		await(finishing(find));
		shadowOf(starter).receiveResult(toFind, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		// The phone typed on the find screen has to reach Starter's phone field through the result
		// Intent.
		assertEquals(PHONE, ((TextView) starter.findViewById(R.id.phone)).getText().toString());
	}

	/** Change password from the More tab: old and new password, SMS code, then a new login. */
	@Test
	public void changePassword() throws Exception {
		MainActivity main = main();
		tab(main, 3);
		main.findViewById(R.id.more_modify_pwd).performClick();
		ModifyPassword change = next(main, ModifyPassword.class);
		// When reached from the More tab while logged in, the phone row is GONE.
		assertEquals(View.GONE, change.findViewById(R.id.phone_wrapper).getVisibility());
		text(change, R.id.old_password, "secret1");
		text(change, R.id.password, "secret2");
		sendCode(change);
		await(finishing(change));
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// The new password must also reach the logged-in user held by GApplication.
		assertEquals("secret2", GApplication.getLoginUser().password);
	}

	/** Log out from the More tab: confirm, Starter opens, auto login off. */
	@Test
	public void logOut() throws Exception {
		MainActivity main = main();
		tab(main, 3);
		main.findViewById(R.id.more_logout).performClick();
		// w_notice_button2 is the confirm button of the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
		// With a default of true, false proves logout wrote "al".
		assertFalse(PreferencesUtils.getBoolean(app, "al", true));
		assertNull(GApplication.getLoginUser());
		assertTrue(main.isFinishing());
		next(main, Starter.class);
	}

	/** The four tabs; the community tab shows the notes feed and switches to the articles. */
	@Test
	public void switchTabs() throws Exception {
		MainActivity main = main();
		tab(main, 1);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof Fragment2);
		Fragment3 community = (Fragment3) tab(main, 2);
		// The notes feed loads off the main thread, so this waits until some Fragment3_1 child
		// page has at least one item.
		await(() -> {
			for (Fragment page : community.getChildFragmentManager().getFragments()) {
				if (page instanceof Fragment3_1 && ((Fragment3_1) page).adapter.getCount() > 0) {
					return true;
				}
			}
			return false;
		});
		// The articles heading switches the community pager to page 1.
		main.findViewById(R.id.tab_b_text).performClick();
		assertEquals(1, community.pager.getCurrentItem());
		assertTrue(tab(main, 3) instanceof Fragment4);
		// Switching tabs hides fragments rather than removing them, so the community fragment is
		// still found, and is hidden.
		assertTrue(tab(main, 0).isVisible());
		assertTrue(community.isHidden());
	}

	// ---------------------------------------------------------------- helpers

	private Starter launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest names a launcher activity other than Starter.
		assertEquals(Starter.class.getName(), launcher.getComponent().getClassName());
		return start(Starter.class, launcher);
	}

	private MainActivity main() throws Exception {
		// With showGuidance false, the login leads straight to MainActivity, which next then
		// checks.
		PreferencesUtils.putBoolean(app, "showGuidance", false);
		Starter starter = launch();
		login(starter);
		return next(starter, MainActivity.class);
	}

	private void login(Starter starter) throws Exception {
		text(starter, R.id.phone, PHONE);
		text(starter, R.id.password, "secret1");
		starter.findViewById(R.id.next1).performClick();
		// A login counts as done only when Starter finishes.
		await(finishing(starter));
	}

	/** get code, the country rules, the confirm dialog, then the code the SMS stand-in made, and submit */
	private void sendCode(ModifyPassword screen) throws Exception {
		// The code is typed only after the confirm dialog (an AlertDialog that is showing) has
		// appeared and been confirmed.
		screen.findViewById(R.id.get_code).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
		text(screen, R.id.code, SMSSDK.lastCode());
		screen.findViewById(R.id.submit).performClick();
	}

	private Fragment tab(MainActivity main, int index) {
		// index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		main.findViewById(new int[] { R.id.bottom_button_0, R.id.bottom_button_1, R.id.bottom_button_2,
				R.id.bottom_button_3 }[index]).performClick();
		// Fragment transactions are posted, so the looper is run before the fragment is looked up
		// by its index tag.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
		assertTrue(f.isVisible());
		return f;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		return c.setup().get();
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// Intent can be followed only once; a null Intent fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static boolean click(View v, String text) {
		// contentEquals compares the characters of any CharSequence, so a styled text still
		// matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			// A match that handles no click returns false, and the search then goes on to its
			// later siblings.
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return () -> a.isFinishing();
	}

	/** Runs the main looper (and its clock) until probe gives a non-null, non-false value. */
	private static void await(Callable<?> probe) throws Exception {
		// Each round moves the looper clock on by 100 ms, so up to 150 s of looper time pass
		// before the timeout; the 10 ms real sleep gives background threads time to answer.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Object v = probe.call();
			// Null and Boolean.FALSE mean "not yet"; any other value, including a non-Boolean
			// object, ends the wait.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
