/*
 * Calls UserAction and CheckVersion directly from a bare Activity against Backend and checks the
 * codes and beans their callbacks pass. Callbacks write into result or into a local holder, and
 * await runs the main looper until the holder is filled, so an answer is read only after the
 * looper has delivered it. setUp resets Backend and calls GApplication.quit before every test.
 */
package com.zaltarex.growup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zaltarex.growup.action.CheckVersion;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The account requests of UserAction against the backend stand-in: what no screen test reaches. */
@RunWith(RobolectricTestRunner.class)
public class UserActionTest {
	/**
	 * A plain Activity, used only as the context UserAction, CheckVersion and png work with.
	 */
	Activity screen;
	UserAction action;
	/**
	 * Slot 0 takes a callback's code and slot 1 its payload. await stops on the first non-null
	 * value, so a slot must be set back to null before it is reused.
	 */
	final Object[] result = new Object[2];

	@Before
	public void setUp() {
		Backend.start();
		Backend.reset();
		GApplication.quit();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		action = new UserAction(screen);
	}

	/** Nobody is signed in on the server: the list answers NoLogin, the request logs in by itself and is sent again. */
	@Test
	public void requestBeforeSignInReLogsInThenSucceeds() throws Exception {
		// The user has a phone and password but no userId; the assertion below proves the re-login
		// filled it in.
		GApplication.setUser(user());
		action.listRelation(false, (d, code, list, x) -> { result[0] = code; result[1] = list; });
		await(() -> result[1]);
		assertEquals(0, result[0]);
		assertNotNull(GApplication.getLoginUser().userId);
	}

	/** Nobody is signed in: the re-login's time step is no failure, so the page answers once, with the user. */
	@Test
	public void reLoginAnswersOnce() throws Exception {
		GApplication.setUser(user());
		List<Object> codes = new ArrayList<Object>();
		action.userPage("901", (d, code, u, x) -> codes.add(code));
		// The probe returns the list only once it holds 0, so a failure code sent before the
		// success stays in the list and makes the equality check fail.
		await(() -> codes.contains(0) ? codes : null);
		assertEquals(Arrays.asList(0), codes);
	}

	/** Nobody is signed in and the saved password no longer holds: each request reports the refused re-login. */
	@Test
	public void refusedReLoginIsReported() throws Exception {
		GApplication.setUser(user());
		Backend.refuseLogin(true);
		// One slot per request; a slot stays null until that request's callback has run.
		Object[] codes = new Object[8];
		action.addRelation(png("kid.png"), "Mia", "F", "2020-01-02", 170f, 160f, (d, code, r, x) -> codes[0] = code);
		action.deleteRelation("3001", (d, code, r, x) -> codes[1] = code);
		action.updatePassword("secret2", "secret1", (d, code, r, x) -> codes[2] = code);
		action.userPage("901", (d, code, u, x) -> codes[3] = code);
		new CheckVersion(screen).getDownloadUrl((d, code, v, x) -> codes[4] = code);
		action.update(null, "901", "Mia", "F", "2020-01-02", 170f, 160f, (d, code, u, x) -> codes[5] = code);
		action.updateRelation(null, "3001", "Mia", "F", "2020-01-02", 170f, 160f, (d, code, r, x) -> codes[6] = code);
		action.listRelation(false, (d, code, list, x) -> codes[7] = code);
		// The wait ends only when all eight requests have answered, and each must answer -1.
		await(() -> Arrays.asList(codes).contains(null) ? null : codes);
		assertArrayEquals(new Object[] { -1, -1, -1, -1, -1, -1, -1, -1 }, codes);
	}

	/** An update with no name is answered as an error; one with a head icon uploads it, and the image comes back by name. */
	@Test
	public void updateRefusesEmptyNameAndUploadsHeadIcon() throws Exception {
		// Logs in directly, so the updates that follow run as a signed-in user.
		action.login(false, user(), (d, code, u, x) -> result[1] = u);
		User me = (User) await(() -> result[1]);
		assertEquals(me, GApplication.getLoginUser());

		result[1] = null;
		// An empty name must come back through the callback as code -1.
		action.update(null, me.userId, "", "F", "2020-01-02", 170f, 160f, (d, code, u, x) -> result[1] = code);
		assertEquals(-1, await(() -> result[1]));

		File head = png("head.png");
		result[1] = null;
		action.update(head, me.userId, "Mia", "F", "2020-01-02", 170f, 160f, (d, code, u, x) -> result[1] = u);
		// The returned user's headIcon is the name the uploaded image is stored under.
		String name = ((User) await(() -> result[1])).headIcon;
		try (InputStream in = new URL("http://images.example/growth/FileCenter!showImage2.zk?type=nml&name=" + name)
				.openStream()) {
			// The bytes served for that name must equal the uploaded file.
			assertArrayEquals(Files.readAllBytes(head.toPath()), in.readAllBytes());
		}
	}

	private File png(String name) throws Exception {
		// Written to the screen's cache directory as a 30 by 30 PNG, which gives the image
		// requests a real image file to send.
		File f = new File(screen.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static User user() {
		User u = new User();
		u.areaCode = "86";
		u.phone = "13800138000";
		u.password = "secret1";
		return u;
	}

	/** Runs the main looper until probe gives a non-null value, and returns it. */
	private static Object await(Callable<Object> probe) throws Exception {
		// Unlike the await in StartScreensTest, this returns the first non-null value itself, and
		// Boolean.FALSE also ends the wait.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Object v = probe.call();
			if (v != null)
				return v;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
