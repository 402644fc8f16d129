/*
 * Robolectric checks of what the app sets up at start. The Bmi table in the database must agree
 * with the values BmiUtil reads. HealthRecord must keep one row per day and merge a second
 * measurement into it. Saving finishes off the test thread, so results are polled with await,
 * which runs the main looper between tries.
 */
package com.zaltarex.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.bean.Bmi;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.util.BmiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The application from the manifest opens the database and fills Bmi as BmiUtil reads the file. */
	@Test
	public void applicationOpensDatabaseWithBmiTable() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GApplication);
		DbUtils db = DatabaseHelper.getDbUtils();
		assertEquals(2 * 229, db.count(Selector.from(Bmi.class)));
		for (int age : new int[] { 0, 25, 228 }) {
			// Rows for sex F at three ages are compared field by field with what BmiUtil returns.
			Bmi row = db.findFirst(Selector.from(Bmi.class).where("age", "=", age).and("sex", "=", "F"));
			Bmi file = BmiUtil.getBmi(RuntimeEnvironment.getApplication(), age, "F");
			assertEquals(file.malnu, row.malnu, 0f);
			assertEquals(file.fat, row.fat, 0f);
			assertTrue(row.malnu < row.thin && row.thin < row.normal && row.normal < row.fat);
		}
	}

	/** One record per day: a second measurement merges into it; the profile row follows; delete removes it. */
	@Test
	public void healthRecordSaveMergeAndDelete() throws Exception {
		final DbUtils db = DatabaseHelper.getDbUtils();
		final User user = new User("u1");
		user.height = 100f;
		user.weight = 16f;
		db.saveOrUpdate(user);
		HealthRecord.saveOrUpadte(user);
		HealthRecord first = await(new Callable<HealthRecord>() {
			public HealthRecord call() {
				return HealthRecord.lastRecord(user);
			}
		});
		assertTrue(first.id > 0);
		assertNull(first.userRelationId);

		user.height = 101f;
		// A weight of 0 is sent with the new height; the merged row still holds 16, so the zero
		// does not overwrite the earlier weight.
		user.weight = 0f;
		HealthRecord.saveOrUpadte(user);
		final Selector byId = Selector.from(User.class).where("userId", "=", "u1");
		// Waits until the stored profile row shows height 101 before reading the record back.
		await(new Callable<User>() {
			public User call() throws Exception {
				User u = db.findFirst(byId);
				return u.height == 101f ? u : null;
			}
		});
		HealthRecord merged = HealthRecord.lastRecord(user);
		assertEquals(first.id, merged.id);
		assertEquals(101f, merged.height, 0f);
		assertEquals(16f, merged.weight, 0f);
		assertEquals(1, db.count(Selector.from(HealthRecord.class)));

		db.delete(merged);
		assertNull(HealthRecord.lastRecord(user));
	}

	/**
	 * Polls until probe returns non-null and fails after 30 seconds of wall time; each miss runs
	 * the posted main-looper tasks and sleeps 20 ms so other threads can progress.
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
