/*
 * Robolectric tests of the community tab, driven end to end against the stub server. Each test
 * logs in through Starter with open, may seed notes as that account, opens MainActivity's third
 * tab and waits until Fragment3_1's feed has rows. Views are then driven by clicks and span taps,
 * and server state is checked through Backend.call. Work finishes off the test thread, so await
 * advances the main looper clock in 100 ms steps until a probe holds. row always binds a fresh
 * view, so each check sees the adapter's current data.
 */
package com.zaltarex.growup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaltarex.growup.action.NoteAction;
import com.zaltarex.growup.bean.Article;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.util.StorageUtils;
import com.zaltarex.growup.view.CollapsibleTextView;
import com.zaltarex.growup.view.CommunityListItem0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The community tab's jobs, from MainActivity: feed, likes, replies, deletes, report, unread, articles, a person. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the downloaded image goes through MediaStore's ImageDecoder
public class CommunityTest {
	final Context app = RuntimeEnvironment.getApplication();
	MainActivity main;
	Fragment3 community;
	Fragment3_1 feed;
	String me;

	@Before
	public void setUp() {
		Backend.start();
		// Each test starts from the seed data, so notes released by an earlier test are gone.
		Backend.reset();
		GApplication.quit();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** Seed: 12 notes, newest first: Anna's (one image, liked and answered by Ben), Ben's (two images), Anna's x10. */
	@Test
	public void feedFirstAndNextPage() throws Exception {
		open(null);
		// The first page holds 10 of the 12 seeded notes, and the same 10 are cached in
		// preferences under note_cache.
		assertEquals(10, feed.adapter.getCount());
		assertEquals(10, new NoteAction(main).getCacheNotes(PreferencesUtils.getString(app, "note_cache", "note_cache",
				null)).size());
		ListView list = feed.list.getRefreshableView();
		// Scrolling to the last row and then calling the list's own scroll listener with
		// SCROLL_STATE_IDLE acts as a scroll that stops at the bottom. The listener is read from
		// AbsListView's mOnScrollListener field. The next page brings the count to 12.
		list.setSelection(list.getCount() - 1);
		idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> feed.adapter.getCount() == 12);
	}

	@Test
	public void likeThenUnlike() throws Exception {
		open(null);
		Note first = note(0);
		// Seed note 0 starts liked once, by Ben, so a like from this account lifts the server
		// count from 1 to 2 and an unlike brings it back; isLike changes on the note object right
		// after the click.
		row(0).findViewById(R.id.com_favour).performClick();
		assertEquals(1, (int) first.getIsLike());
		await(() -> totalLike(first.getId()) == 2);
		row(0).findViewById(R.id.com_favour).performClick();
		assertEquals(0, (int) first.getIsLike());
		await(() -> totalLike(first.getId()) == 1);
	}

	@Test
	public void replyReplyToAReplyAndEmptyReply() throws Exception {
		// The seed runs after login and before MainActivity opens, so the note released here is
		// the newest and becomes row 0.
		open(() -> { // a text-only note: Ben says hi, Anna answers him
			String id = release("words");
			String hi = JsonParser.parseString(Backend.call("902", "noteAction!reply", "noteId", id, "content", "Hi"))
					.getAsJsonObject().getAsJsonObject("reply").get("id").getAsString();
			Backend.call("901", "noteAction!reply", "noteId", id, "replyId", hi, "content", "Hello Ben");
		});
		Note first = note(0);
		assertTrue(row(0) instanceof CommunityListItem0);
		row(0).findViewById(R.id.com_imagebutton).performClick();
		send("Thank you");
		// Three replies now: the two seeded ones and this account's, appended last.
		await(() -> first.getReplys().size() == 3);
		assertEquals(me, first.getReplys().get(2).getUserId());

		tapName(row(0), 1, true); // "Anna@Ben": Ben, the addressee; the answer goes right under it, to him
		send("See you");
		await(() -> first.getReplys().size() == 4);
		// The answer sits at index 2, just after the reply it answers, which pushes Thank you to
		// index 3.
		NoteReply answer = first.getReplys().get(2);
		assertEquals("See you", answer.getReplyContent());
		assertEquals("Ben", answer.getToUserName());

		// the server refuses an empty reply: nothing is added and the row still draws
		row(0).findViewById(R.id.com_imagebutton).performClick();
		send("");
		await(() -> shows(app.getString(R.string.error_1000)));
		assertEquals(4, first.getReplys().size());
		row(0);
	}

	@Test
	public void deleteOwnReplyAndOwnNote() throws Exception {
		// A one-element array carries the id out of the lambda, which can only read effectively
		// final locals.
		String[] gone = new String[1];
		// gone is released first, so mine is newest (row 0) and gone comes next.
		open(() -> {
			gone[0] = release("gone");
			String id = release("mine");
			Backend.call(me, "noteAction!reply", "noteId", id, "content", "one");
			Backend.call(me, "noteAction!reply", "noteId", id, "content", "two");
		});
		Note mine = note(0);
		assertEquals("mine", mine.getNoteContent());
		// one row: ask to delete the first reply, cancel, then delete the second
		View row = row(0);
		// Tapping the replier's name on an own reply asks to delete it; button1 dismisses the
		// first request, and the second, for reply two, is confirmed with button2.
		tapName(row, 0, false);
		ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button1).performClick();
		tapName(row, 1, false);
		confirm();
		await(() -> mine.getReplys().size() == 1);
		assertEquals("one", mine.getReplys().get(0).getReplyContent());

		row(0).findViewById(R.id.com_delete).performClick();
		confirm();
		// Deleting the note drops the first page from 10 rows to 9, and gone moves up to row 0.
		await(() -> feed.adapter.getCount() == 9);
		assertEquals("gone", note(0).getNoteContent());

		// a note the server no longer has: the delete fails and the row stays
		Backend.call(me, "noteAction!delete", "id", gone[0], "isReply", "n");
		row(0).findViewById(R.id.com_delete).performClick();
		confirm();
		// The request has ended once the latest dialog is the progress dialog and it no longer
		// shows.
		await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("gone", note(0).getNoteContent());
	}

	@Test
	public void report() throws Exception {
		open(null);
		// 9 is a sentinel, neither 0 nor -1, so the wait can tell when each callback has run.
		int[] code = { 9, 9 };
		NoteAction action = new NoteAction(main);
		action.report(note(1).getId(), "spam", (d, errorCode, r, x) -> code[0] = errorCode);
		// Note id 0 is not on the server, so that report answers -1 while the real one answers 0.
		action.report("0", "spam", (d, errorCode, r, x) -> code[1] = errorCode);
		await(() -> code[0] != 9 && code[1] != 9);
		assertEquals(0, code[0]);
		assertEquals(-1, code[1]);
	}

	@Test
	public void unreadCountOpensAboutMe() throws Exception {
		open(() -> {
			String id = release("mine");
			Backend.call("902", "noteAction!like", "noteId", id);
			Backend.call("902", "noteAction!reply", "noteId", id, "content", "Nice");
		});
		await(() -> feed.unread.getVisibility() == View.VISIBLE);
		// Ben's like and reply on one note show as an unread count of 1.
		assertEquals(app.getString(R.string.cm_unread, 1), feed.unread.getText().toString());
		feed.unread.performClick();
		CommunityAboutMe about = next(main, CommunityAboutMe.class);
		await(() -> about.notesAdapter.getCount() == 1);
		assertEquals("mine", ((Note) about.notesAdapter.getItem(0)).getNoteContent());
		// Opening the about-me page brings the server's unread count to 0.
		assertTrue(Backend.call(me, "noteAction!unreadCount").contains("\"count\":0"));
	}

	@Test
	public void articleOpensNewsDetail() throws Exception {
		open(null);
		Fragment3_2 page = news();
		await(() -> page.newsAdapter.getCount() == 10);
		// the page's view destroyed and made again, as a pager does with a page it drops and brings back
		FragmentManager fm = community.getChildFragmentManager();
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		await(() -> page.newsAdapter.getCount() == 10);
		ListView list = page.list.getRefreshableView();
		// One footer, the loading row, sits after the articles; clicking it at position count-1
		// must start no activity.
		assertEquals(1, list.getFooterViewsCount());
		list.performItemClick(null, list.getCount() - 1, 0); // the loading footer opens nothing
		assertNull(shadowOf(main).getNextStartedActivity());
		Article article = (Article) page.newsAdapter.getItem(0);
		// Tapping the first article opens NewsDetail with its subject as title and its url loaded
		// in the WebView.
		page.list.getRefreshableView().performItemClick(null, 0, 0);
		NewsDetail detail = next(main, NewsDetail.class);
		assertEquals(article.subject, ((TextView) detail.findViewById(R.id.top_bar_text)).getText().toString());
		assertEquals(article.url, shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The session ends and the re-login is refused: the news page's refresh still ends, on the cached articles. */
	@Test
	public void articleRefreshEndsWhenReLoginIsRefused() throws Exception {
		open(null);
		Fragment3_2 page = news();
		await(() -> page.newsAdapter.getCount() == 10);
		// reset drops every session, and refuseLogin makes the app's automatic re-login get the
		// wrong-password answer.
		Backend.reset();
		Backend.refuseLogin(true);
		page.list.setRefreshing(true);
		// refreshing is true while the pull-to-refresh load runs and must fall back to false even
		// though every request fails.
		assertTrue(page.refreshing);
		await(() -> !page.refreshing);
		assertEquals(10, page.newsAdapter.getCount());
	}

	/** The session ends and the re-login is refused: the feed's refresh ends on its cache, and each note request answers. */
	@Test
	public void noteRequestsEndWhenReLoginIsRefused() throws Exception {
		open(null);
		String id = note(0).getId();
		Backend.reset();
		Backend.refuseLogin(true);
		feed.list.setRefreshing(true);
		// Object[] rather than int[], so null marks a callback that has not answered yet.
		Object[] codes = new Object[6];
		NoteAction action = new NoteAction(main);
		action.reply(id, "Hi", (d, code, r, x) -> codes[0] = code);
		action.delete(id, false, (d, code, r, x) -> codes[1] = code);
		action.report(id, "spam", (d, code, r, x) -> codes[2] = code);
		action.loadById(me, 10, 1, null, (d, code, r, x) -> codes[3] = code);
		action.loadUnread((d, code, r, x) -> codes[4] = code);
		action.unreadCount(true, (d, code, r, x) -> codes[5] = code);
		await(() -> !feed.list.isRefreshing() && !Arrays.asList(codes).contains(null));
		// Every request answers -1, and the feed keeps its 10 cached notes.
		assertArrayEquals(new Object[] { -1, -1, -1, -1, -1, -1 }, codes);
		assertEquals(10, feed.adapter.getCount());
	}

	@Test
	public void linksInANoteOpenTheirOwnPages() throws Exception {
		String text = "[url=http://a.example/1.html]∞网页链接[/url] and [url=http://b.example/2.html]∞Link[/url]";
		open(() -> release(text));
		TextView content = ((CollapsibleTextView) row(0).findViewById(R.id.com_content)).getInnerTextView();
		for (String url : new String[] { "http://a.example/1.html", "http://b.example/2.html" }) {
			// The url's offset in the raw markup is the position used to pick each link span in
			// the shown text; each tap must start an activity carrying that url as its url extra.
			int at = text.indexOf(url);
			((Spanned) content.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
			assertEquals(url, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		}
	}

	/** A reply whose addressee id is empty answers the note: each kind of row shows it as "name:text". */
	@Test
	public void replyWithAnEmptyAddresseeShowsAsAPlainReply() throws Exception {
		open(() -> {
			release("words");
			// pageSize 3 fetches the three newest notes: after the release, these are the text
			// note, Anna's one-image note and Ben's two-image note. Each gets a reply with
			// toUserId set to the empty string.
			for (JsonElement n : JsonParser.parseString(Backend.call(me, "noteAction!list7", "pageSize", "3"))
					.getAsJsonObject().getAsJsonArray("notes"))
				Backend.call(me, "noteAction!reply", "noteId", n.getAsJsonObject().get("id").getAsString(), "content",
						"Hi", "toUserId", "");
		});
		for (int i = 0; i < 3; i++) { // no image, one image, two images
			int last = note(i).getReplys().size() - 1;
			// Reply views are children of com_comment_container in reply order, so the last child
			// shows the newest reply.
			TextView reply = (TextView) ((ViewGroup) row(i).findViewById(R.id.com_comment_container)).getChildAt(last);
			assertEquals(note(i).getReplys().get(last).getUserName() + ":Hi", reply.getText().toString());
		}
	}

	@Test
	public void personPageListsThatPersonsNotes() throws Exception {
		open(null);
		row(1).findViewById(R.id.com_headicon).performClick(); // Ben's note
		PersonInfoActivity person = next(main, PersonInfoActivity.class);
		TextView name = (TextView) person.findViewById(R.id.tv_persion_nickname);
		// Waits until both the nickname and the single note have arrived.
		await(() -> person.notesAdapter.getCount() == 1 && "Ben".equals(name.getText().toString()));
		assertEquals("902", ((Note) person.notesAdapter.getItem(0)).getUserId());
	}

	/** A person's page: tapping the head photo shows it, and its download saves the file and notifies. */
	@Test
	public void personHeadPhotoDownloads() throws Exception {
		// Mounted external storage lets the download write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(null);
		row(0).findViewById(R.id.com_headicon).performClick(); // Anna's note
		PersonInfoActivity person = next(main, PersonInfoActivity.class);
		TextView name = (TextView) person.findViewById(R.id.tv_persion_nickname);
		await(() -> "Anna".equals(name.getText().toString()));
		person.findViewById(R.id.iv_persioninfo_head).performClick();
		ImageDetailActivity detail = next(person, ImageDetailActivity.class);
		detail.findViewById(R.id.download_image).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1212 is the download notice; its ticker must read download_complete.
		await(() -> shadowOf(nm).getNotification(1212) != null && app.getString(R.string.download_complete)
				.equals(shadowOf(nm).getNotification(1212).tickerText.toString()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "stepper/photo.jpg").length() > 0);
	}

	/** Images the server answers with an error page: the viewers say so and keep no error page as the image. */
	@Test
	public void imagesTheServerLacksAreNotCached() throws Exception {
		Gson gson = new Gson();
		ArrayList<NoteImage> images = new ArrayList<NoteImage>();
		// Gson reads this lenient JSON with unquoted names; neither file exists on the stub
		// server, so both pages get an error answer.
		images.add(gson.fromJson("{name:'gone.gif',gif:'gone.gif',width:80,height:80}", NoteImage.class));
		images.add(gson.fromJson("{name:'gone.jpg',width:1000,height:4000}", NoteImage.class));
		Robolectric.buildActivity(ImagePagerActivity.class, new Intent(app, ImagePagerActivity.class)
				.putExtra("image_urls", images)).setup();
		Robolectric.buildActivity(ImageDetailActivity.class, new Intent(app, ImageDetailActivity.class)
				.putExtra("image", "gone2.gif")).setup();
		// Three failure toasts: two from the pager's images and one from the detail screen.
		await(() -> ShadowToast.shownToastCount() == 3);
		File cache = StorageUtils.getCacheDirectory(app, true);
		// Both the gif and img cache folders must stay empty, so no error page was stored as an
		// image.
		assertEquals(0, new File(cache, "gif").list().length);
		assertEquals(0, new File(cache, "img").list().length);
	}

	/** A download that fails: the user is told and the "downloading" notice goes. */
	@Test
	public void failedDownloadSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).putExtra("image", "gone.jpg")).setup().get();
		detail.findViewById(R.id.download_image).performClick();
		await(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification 1212 may remain once the failure toast has shown.
		assertNull(shadowOf(nm).getNotification(1212));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in through Starter, runs seed as the signed-in account, opens the community tab and waits for the feed. */
	private void open(Runnable seed) throws Exception {
		PreferencesUtils.putBoolean(app, "showGuidance", false);
		// The launcher intent from the package manager starts Starter as a user would.
		Starter starter = Robolectric.buildActivity(Starter.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		((TextView) starter.findViewById(R.id.phone)).setText("13800138000");
		((TextView) starter.findViewById(R.id.password)).setText("secret1");
		starter.findViewById(R.id.next1).performClick();
		// Starter finishes once the login has gone through; me is then read from the signed-in
		// user.
		await(() -> starter.isFinishing());
		me = GApplication.getLoginUser().userId;
		// The seed runs before MainActivity is built, so the feed's first load already includes
		// it.
		if (seed != null)
			seed.run();
		main = next(starter, MainActivity.class);
		main.findViewById(R.id.bottom_button_2).performClick();
		idle();
		// The tab's fragment carries tag "2"; its child fragments are searched until Fragment3_1
		// shows up and has rows.
		community = (Fragment3) main.getSupportFragmentManager().findFragmentByTag("2");
		await(() -> {
			for (Fragment f : community.getChildFragmentManager().getFragments())
				if (f instanceof Fragment3_1)
					feed = (Fragment3_1) f;
			return feed != null && feed.adapter.getCount() > 0;
		});
	}

	/** Shows the news page of the community tab. */
	private Fragment3_2 news() {
		// Returns null if the news fragment is not among the child fragments.
		main.findViewById(R.id.tab_b_text).performClick();
		for (Fragment f : community.getChildFragmentManager().getFragments())
			if (f instanceof Fragment3_2)
				return (Fragment3_2) f;
		return null;
	}

	private String release(String content) {
		// Posts a note as this account through the stub server and returns its new id.
		return JsonParser.parseString(Backend.call(me, "noteAction!release", "content", content)).getAsJsonObject()
				.get("id").getAsString();
	}

	private int totalLike(String noteId) {
		// Lists 20 notes as Ben, enough to cover the seed, and returns the note's totalLike, or -1
		// if it is not listed.
		for (JsonElement n : JsonParser.parseString(Backend.call("902", "noteAction!list7", "pageSize", "20"))
				.getAsJsonObject().getAsJsonArray("notes"))
			if (n.getAsJsonObject().get("id").getAsString().equals(noteId))
				return n.getAsJsonObject().get("totalLike").getAsInt();
		return -1;
	}

	private Note note(int i) {
		return (Note) feed.adapter.getItem(i);
	}

	/** A freshly bound row of the feed, with the adapter's listener. */
	private View row(int i) {
		return feed.adapter.getView(i, null, feed.list.getRefreshableView());
	}

	/** Taps the replier's name in reply i of the row, or the addressee's name after the note_reply separator. */
	private void tapName(View row, int i, boolean addressee) {
		TextView reply = (TextView) ((ViewGroup) row.findViewById(R.id.com_comment_container)).getChildAt(i);
		// For the addressee, at is one past the start of the note_reply separator in the shown
		// text, where the addressee's span is expected; for the replier it is position 0.
		int at = addressee ? reply.getText().toString().indexOf(app.getString(R.string.note_reply)) + 1 : 0;
		((Spanned) reply.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(reply);
	}

	private void send(String text) {
		// The latest dialog is taken as the reply box; commit sends whatever text was set, even an
		// empty one.
		Dialog reply = ShadowDialog.getLatestDialog();
		((TextView) reply.findViewById(R.id.com_reply_edittext)).setText(text);
		reply.findViewById(R.id.com_reply_commit).performClick();
	}

	private void confirm() {
		// w_notice_button2 confirms the latest notice dialog, while button1 is used elsewhere to
		// cancel.
		ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
	}

	private boolean shows(String text) {
		// Only dialogs still showing count; a dismissed dialog is ignored.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && has(d.getWindow().getDecorView(), text))
				return true;
		return false;
	}

	private static boolean has(View v, String text) {
		// contentEquals compares the string with the view's CharSequence, spanned or not, and the
		// search descends through every child of a ViewGroup.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (has(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the activity the source started, checks its class and builds it from that same
		// intent, fully set up.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its clock) until probe says true. */
	private static void await(Callable<Boolean> probe) throws Exception {
		// At most 1500 tries, each moving the looper clock 100 ms, so delayed posts up to 150 s
		// ahead can fire; the 10 ms real sleep lets background threads answer.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (probe.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
