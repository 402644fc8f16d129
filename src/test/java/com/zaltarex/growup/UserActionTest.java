package com.zaltarex.growup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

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
import java.util.concurrent.Callable;

/** The account requests of UserAction against the backend stand-in: what no screen test reaches. */
@RunWith(RobolectricTestRunner.class)
public class UserActionTest {
	Activity screen;
	UserAction action;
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
		GApplication.setUser(user());
		action.listRelation(false, (d, code, list, x) -> { result[0] = code; result[1] = list; });
		await(() -> result[1]);
		assertEquals(0, result[0]);
		assertNotNull(GApplication.getUser_2().userId);
	}

	/** An update with no name is answered as an error; one with a head icon uploads it, and the image comes back by name. */
	@Test
	public void updateRefusesEmptyNameAndUploadsHeadIcon() throws Exception {
		action.login(false, user(), (d, code, u, x) -> result[1] = u);
		User me = (User) await(() -> result[1]);
		assertEquals(me, GApplication.getUser_2());

		result[1] = null;
		action.update(null, me.userId, "", "F", "2020-01-02", 170f, 160f, (d, code, u, x) -> result[1] = code);
		assertEquals(-1, await(() -> result[1]));

		File head = new File(screen.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(head)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		result[1] = null;
		action.update(head, me.userId, "Mia", "F", "2020-01-02", 170f, 160f, (d, code, u, x) -> result[1] = u);
		String name = ((User) await(() -> result[1])).headIcon;
		try (InputStream in = new URL("http://images.example/growth/FileCenter!showImage2.zk?type=nml&name=" + name)
				.openStream()) {
			assertArrayEquals(Files.readAllBytes(head.toPath()), in.readAllBytes());
		}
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
