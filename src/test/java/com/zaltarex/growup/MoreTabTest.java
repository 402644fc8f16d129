package com.zaltarex.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.action.FeedBackAction;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.dialog.NoticeDialog;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.util.PreferencesUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The More tab's screens as MainActivity opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	final Context app = RuntimeEnvironment.getApplication();
	MainActivity main;
	/**
	 * Stays null until the login callback runs, which is what setUp's await waits on; later
	 * backend calls are made as this user.
	 */
	String me;

	@Before
	public void setUp() throws Exception {
		// The backend's data is reset and the app's session is ended, so every test starts from
		// the same state.
		Backend.start();
		Backend.reset();
		GApplication.quit();
		// Stored before MainActivity is built, so the flag is already off when the activity reads
		// it.
		PreferencesUtils.putBoolean(app, "showTutorial", false);
		// the host has a Bluetooth LE adapter, switched on (the home tab scans at once)
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The scan the home tab starts needs these runtime permissions on newer SDK levels.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		User u = new User();
		u.areaCode = "86";
		u.phone = "13800138000";
		u.password = "secret1";
		// The callback keeps only the user id; the logged-in user itself is read back from
		// GApplication below.
		new UserAction(app).login(false, u, (d, code, user, x) -> me = user.userId);
		await(() -> me != null);
		// setup() runs create, start and resume, so the tab views exist before the click.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("user", GApplication.getLoginUser())).setup().get();
		// The More tab's fragment carries the tag "3", which the reattach test looks up.
		main.findViewById(R.id.bottom_button_3).performClick();
		idle();
	}

	@Test
	public void accountListShowsChild() throws Exception {
		kid("Mia");
		AccountManager am = open(R.id.more_account, AccountManager.class);
		ListView list = am.findViewById(R.id.am_list);
		// Two rows are expected: the user's own row at position 0 and the child Mia at position 1.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Mia", ((UserRelation) list.getAdapter().getItem(1)).name);
	}

	/** The tab's view is made again for the same fragment, as after a detach and attach. */
	@Test
	public void accountListAfterTheTabIsReattached() throws Exception {
		android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
		android.support.v4.app.Fragment more = fm.findFragmentByTag("3");
		// executePendingTransactions makes each step take effect at once, so the view is made
		// again before the click below.
		fm.beginTransaction().detach(more).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(more).commit();
		fm.executePendingTransactions();
		// Passes only if the rebuilt view still starts AccountManager from the account item.
		open(R.id.more_account, AccountManager.class);
	}

	@Test
	public void deleteChildButNotTheCurrentOne() throws Exception {
		// Mia becomes the current user; with Leo added the list holds three rows: self, Mia, Leo.
		GApplication.setCurrentUser(relation(kid("Mia")));
		kid("Leo");
		AccountManager am = open(R.id.more_account, AccountManager.class);
		ListView list = am.findViewById(R.id.am_list);
		await(() -> list.getAdapter().getCount() == 3);
		// Position 1 is Mia, the current user: deleting her must bring up a NoticeDialog, and both
		// children stay on the backend.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// The dialog's option is found by its label text, through click's tree search.
		click(ShadowDialog.getLatestDialog(), "删除");
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
		assertEquals(2, kids());

		// Position 2 is Leo, who is not current, so he is deleted; the list drops to two rows and
		// only Mia is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		click(ShadowDialog.getLatestDialog(), "删除");
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(1, kids());
		assertTrue(Backend.call(me, "UserRelationAction!listAll").contains("Mia"));
	}

	@Test
	public void editOwnProfileAndChild() throws Exception {
		kid("Mia");
		AccountManager am = open(R.id.more_account, AccountManager.class);
		ListView list = am.findViewById(R.id.am_list);
		await(() -> list.getAdapter().getCount() == 2);

		list.performItemClick(null, 0, 0);
		PersonInfoActivity person = next(am, PersonInfoActivity.class);
		TextView nick = person.getWindow().getDecorView().findViewById(R.id.tv_persion_nickname);
		// The backend names a new user "Baby" followed by its id; waiting for that text shows the
		// page has loaded.
		await(() -> nick.getText().toString().equals("Baby" + me));
		person.findViewById(R.id.top_bar_right).performClick();
		// Peeked, not consumed, so next() can still take the same Intent; it is kept to return the
		// edit's result to this page later.
		Intent toEdit = shadowOf(person).peekNextStartedActivity();
		ModifyUserInfo edit = next(person, ModifyUserInfo.class);
		((EditText) edit.findViewById(R.id.baby_nick)).setText("");
		edit.findViewById(R.id.submit).performClick();
		// An empty nickname is refused with a toast and nothing is sent.
		assertEquals(app.getString(R.string.baby_nick_empty), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.baby_nick)).setText("Papa");
		edit.findViewById(R.id.headicon).performClick(); // a photo from the gallery, cropped, uploaded
		click(ShadowDialog.getLatestDialog(), "从相册选取");
		// A real 300 by 200 JPEG is written so the crop screen has an image it can decode.
		File photo = new File(app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The gallery pick is answered with a file Uri for that photo.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		// The crop screen is actually run with the Intent the edit screen sent, and only its
		// result code is passed back, with no data.
		shadowOf(edit).receiveResult(crop, shadowOf(Robolectric.buildActivity(CropImage.class, crop).setup().get())
				.getResultCode(), null);
		edit.findViewById(R.id.submit).performClick();
		// The screen finishes once the upload and the profile save are done.
		await(edit::isFinishing);
		String page = Backend.call(me, "UserAction!userPage", "userId", me);
		assertTrue(page.contains("Papa") && page.contains("headIcon"));
		assertEquals("Papa", GApplication.getLoginUser().name);
		// Handing the edit's result to the person page must update its nickname with no reload.
		shadowOf(person).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Papa", nick.getText().toString());

		// Row 1 is the child, whose edit screen opens straight from the list without a person
		// page.
		list.performItemClick(null, 1, 0);
		ModifyUserInfo child = next(am, ModifyUserInfo.class);
		((EditText) child.findViewById(R.id.baby_nick)).setText("Mina");
		child.findViewById(R.id.submit).performClick();
		await(child::isFinishing);
		assertTrue(Backend.call(me, "UserRelationAction!listAll").contains("Mina"));
		// Lets the list's reload run before its first row is read.
		idle();
		assertEquals("Mina", ((UserRelation) list.getAdapter().getItem(1)).name);
	}

	@Test
	public void ownPageRefreshStartsAgainAtTheNewestNote() throws Exception {
		// Eleven notes exist, one more than the ten the page shows on first load.
		for (int i = 1; i <= 11; i++)
			Backend.call(me, "noteAction!release", "content", "note " + i);
		AccountManager am = open(R.id.more_account, AccountManager.class);
		((ListView) am.findViewById(R.id.am_list)).performItemClick(null, 0, 0);
		PersonInfoActivity person = next(am, PersonInfoActivity.class);
		View zoom = person.findViewById(R.id.scroll_view);
		ListView notes = ((com.ecloud.pulltozoomview.PullToZoomListView) zoom).getListView();
		// The adapter count includes header and footer views, so ten notes means header plus ten
		// plus footer.
		await(() -> notes.getAdapter().getCount() == notes.getHeaderViewsCount() + 10 + notes.getFooterViewsCount());
		Backend.call(me, "noteAction!release", "content", "note 12");
		// A down at y 10, a move to y 900 and an up at 900, all at x 100, make a pull-down drag of
		// 890 pixels on the zoom view.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		// The top bar's progress going away marks the end of the refresh.
		await(() -> person.findViewById(R.id.top_bar_progress).getVisibility() == View.GONE);
		// Still ten notes, with note 12 first: the refresh loaded the newest page again instead of
		// adding to the old list.
		assertEquals(10, notes.getAdapter().getCount() - notes.getHeaderViewsCount() - notes.getFooterViewsCount());
		assertEquals("note 12", ((com.zaltarex.growup.bean.Note) notes.getAdapter().getItem(notes.getHeaderViewsCount())).getNoteContent());
	}

	/** Opened with no person to edit, a filled form's submit sends nothing and the screen stays. */
	@Test
	public void editWithoutAPersonSendsNothing() throws Exception {
		// Built with an empty Intent, so the screen has no person to edit.
		ModifyUserInfo edit = Robolectric.buildActivity(ModifyUserInfo.class).setup().get();
		((EditText) edit.findViewById(R.id.baby_nick)).setText("Papa");
		((EditText) edit.findViewById(R.id.baby_birthday)).setText("2020-01-02");
		edit.findViewById(R.id.submit).performClick();
		idle();
		assertFalse(edit.isFinishing());
	}

	@Test
	public void getCodeAndListIt() throws Exception {
		InvitationActivity inv = open(R.id.more_invitation_code, InvitationActivity.class);
		ListView list = ((PullToRefreshListView) inv.findViewById(R.id.invitation_list)).getRefreshableView();
		inv.findViewById(R.id.invitation_send).performClick();
		TextView code = inv.findViewById(R.id.invitation_code_text);
		// A code from the backend begins with "GU"; waiting on it marks the request as answered.
		await(() -> code.getText().toString().startsWith("GU"));
		assertEquals(View.VISIBLE, inv.findViewById(R.id.invitation_code_dialog).getVisibility());
		// The new code must show up as the single row after the header.
		await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		// The row is made straight from the adapter, so its text can be read without a layout
		// pass.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(code.getText().toString(), ((TextView) row.findViewById(R.id.invitation_code)).getText().toString());
		assertEquals(app.getString(R.string.invitation_status_0), ((TextView) row.findViewById(R.id.invitation_status)).getText().toString());
	}

	/** The session ends and the re-login is refused: the code list's load ends and getting a code says it failed. */
	@Test
	public void invitationEndsWhenReLoginIsRefused() throws Exception {
		// Resetting drops the session, and refusing login makes the app's re-login fail.
		Backend.reset();
		Backend.refuseLogin(true);
		InvitationActivity inv = open(R.id.more_invitation_code, InvitationActivity.class);
		inv.findViewById(R.id.invitation_send).performClick();
		TextView code = inv.findViewById(R.id.invitation_code_text);
		// Both the list load (refreshing cleared) and the code request (error text shown) must
		// end.
		await(() -> !inv.refreshing && app.getString(R.string.invitation_error).equals(code.getText().toString()));
	}

	@Test
	public void copyACode() throws Exception {
		// The code is issued before the screen opens, so its first list load already holds it.
		String code = JsonParser.parseString(Backend.call(me, "CouponAction!get")).getAsJsonObject().get("code").getAsString();
		InvitationActivity inv = open(R.id.more_invitation_code, InvitationActivity.class);
		ListView list = ((PullToRefreshListView) inv.findViewById(R.id.invitation_list)).getRefreshableView();
		await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// Selecting the row is what gives the copy button a code to copy.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		inv.findViewById(R.id.invitation_copy).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void postFeedbackAndListIt() throws Exception {
		// The controller is kept so the test can drive the activity's lifecycle later.
		ActivityController<FeedBack> c = Robolectric.buildActivity(FeedBack.class,
				started(R.id.more_feedback)).setup();
		FeedBack fb = c.get();
		ListView list = fb.findViewById(R.id.fb_userword_list);
		EditText text = fb.findViewById(R.id.fb_yours);
		// Gives the activity a focused view, as it has while the user types.
		shadowOf(fb).setCurrentFocus(text);
		text.setText("More charts please");
		fb.findViewById(R.id.top_bar_right).performClick();
		// The backend is polled until it holds the post.
		await(() -> Backend.call(me, "feedbackAction!getReply").contains("More charts please"));
		// The list is expected to load again as the activity comes back through restart and
		// resume.
		c.pause().stop().restart().start().resume();
		await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.fb_reply_word) != null);
		// The post and its reply share one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("More charts please", ((TextView) row.findViewById(R.id.fb_word)).getText().toString());
	}

	/** The session ends and the re-login is refused: the post shows failed, and the same text can be sent again. */
	@Test
	public void failedFeedbackCanBeSentAgain() throws Exception {
		FeedBack fb = Robolectric.buildActivity(FeedBack.class, started(R.id.more_feedback)).setup().get();
		ListView list = fb.findViewById(R.id.fb_userword_list);
		EditText text = fb.findViewById(R.id.fb_yours);
		shadowOf(fb).setCurrentFocus(text);
		// Done after the screen has loaded, so only the post meets the refused re-login.
		Backend.reset();
		Backend.refuseLogin(true);
		text.setText("More charts please");
		fb.findViewById(R.id.top_bar_right).performClick();
		// The failed post gets a row whose fail marker is showing.
		await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.fb_fail_img).getVisibility() == View.VISIBLE);
		text.setText("More charts please");
		fb.findViewById(R.id.top_bar_right).performClick();
		// The failed row stays and the resend adds a second one.
		assertEquals(2, list.getAdapter().getCount());
	}

	/** With no feedback yet, the list's load still answers its caller. */
	@Test
	public void feedbackLoadAnswersWithNoFeedbackYet() throws Exception {
		Object[] got = new Object[1];
		// A non-null list must reach the callback even when nothing has been posted.
		new FeedBackAction(main).load((d, code, list, x) -> got[0] = list);
		await(() -> got[0] != null);
	}

	/** A version record whose number is not all digits ends the check: the waiting dialog goes. */
	@Test
	public void unreadableVersionEndsTheCheck() throws Exception {
		// The suffix keeps the version number from being all digits.
		Backend.setVersion(GApplication.getVersionName() + "-beta");
		main.findViewById(R.id.more_checkversion).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// The same version as installed brings no offer; the waiting dialog just closes.
		Backend.setVersion(GApplication.getVersionName());
		main.findViewById(R.id.more_checkversion).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// This version is expected to count as newer than the installed one, so it is offered.
		Backend.setVersion("1.1");
		// Marks the external volume as mounted, as the device has it, before the download is asked
		// for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.more_checkversion).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.w_notice_tip)).getText().toString().endsWith("1.1"));
		offer.findViewById(R.id.w_notice_button).performClick();
		// The app stores the DownloadManager id under this key when it starts the download.
		long id = PreferencesUtils.getLong(app, "apk_download_id");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals("http://www.server.example/growth/files/growup.apk", shadowOf(request).getUri().toString());
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Marking the request successful and then sending the completion broadcast is what lets
		// the app's receiver start the install.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		// The install screen is started from the application context, not from MainActivity.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(dm.getUriForDownloadedFile(id), install.getData());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0); // the installer may read it
	}

	@Test
	public void aboutShowsVersionAndCode() throws Exception {
		About about = open(R.id.more_about, About.class);
		assertEquals(app.getString(R.string.about_version) + GApplication.getVersionName(),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
		// Seven taps on the logo open the screen that shows the version code.
		for (int i = 0; i < 7; i++)
			about.findViewById(R.id.about_logo).performClick();
		CodeActivity code = next(about, CodeActivity.class);
		assertEquals(String.valueOf(GApplication.getVersionCode()), ((TextView) code.findViewById(R.id.code_tv)).getText().toString());
		View call = about.findViewById(R.id.about_call_text);
		// The first draw is at a 1 pixel width and the second at 480, and the text check reads
		// only the wide canvas.
		call.layout(0, 0, 1, 48); // first laid out too narrow for the phone line, then wide
		call.draw(new Canvas(Bitmap.createBitmap(1, 48, Bitmap.Config.ARGB_8888)));
		call.layout(0, 0, 480, 48);
		Canvas wide = new Canvas(Bitmap.createBitmap(480, 48, Bitmap.Config.ARGB_8888));
		call.draw(wide);
		// The first text drawn at full width must be the link string.
		assertEquals(app.getString(R.string.about_link), shadowOf(wide).getDrawnTextEvent(0).text);
	}

	@Test
	public void storePageLoadsItsUrl() throws Exception {
		Intent intent = started(R.id.more_buy);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		WebView web = store.findViewById(R.id.webview);
		// The web view must load exactly the url extra that the tab put in the Intent.
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.shop.example/"));
	}

	// ---------------------------------------------------------------- helpers

	private String kid(String name) {
		// Returns the backend's raw JSON reply for the new child, with a fixed sex and birthday.
		return Backend.call(me, "UserRelationAction!add", "name", name, "sex", "F", "birthday", "2020-03-04");
	}

	private static UserRelation relation(String reply) {
		// Only the reply's "userRelation" object is turned into a UserRelation.
		return new com.google.gson.Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("userRelation"),
				UserRelation.class);
	}

	private int kids() {
		// Counts the user's children as the length of the "userRelations" array the backend sends
		// back.
		return JsonParser.parseString(Backend.call(me, "UserRelationAction!listAll")).getAsJsonObject()
				.getAsJsonArray("userRelations").size();
	}

	private Intent started(int item) {
		main.findViewById(item).performClick();
		// getNextStartedActivity takes the Intent off the queue, so each started Intent is read
		// once.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Clicks a tab item and builds the screen it started, after checking the target class.
	 */
	private <T extends Activity> T open(int item, Class<T> type) {
		main.findViewById(item).performClick();
		return next(main, type);
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once when the click started a different screen than expected.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static boolean click(Dialog dialog, String text) {
		return click(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Searches depth first for a TextView whose text equals the label; performClick returns false
	 * when no listener ran, so the search then goes on past that view.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static void idle() {
		// Runs every task queued on the main looper, which is where backend replies are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 30 seconds and fails with "timed out" after that.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper runs before each check, so work queued before the call is seen by the
			// first check.
			idle();
			if (done.call())
				return;
			assertFalse("timed out", System.currentTimeMillis() > end);
			Thread.sleep(10);
		}
	}
}
