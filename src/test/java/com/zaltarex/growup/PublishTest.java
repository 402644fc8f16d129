/*
 * Drives note publishing end to end under Robolectric. Each test signs in against Backend, then
 * opens either MainActivity's community tab or PublishedActivity directly. Images come from a fake
 * media provider, a simulated camera, or a shared file. The tests check what ends up in Bimp,
 * NoteReleaseService, the local Invitation table and the feed. Bimp's static images and content
 * are shared by every screen, so they are cleared before each test. Helpers wait by idling the
 * main looper, find dialog choices by their text, and run the release service from the intent the
 * screen started.
 */
package com.zaltarex.growup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.UserLoginRequest;
import com.zaltarex.invitation.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifDrawable;

/** Publishing notes with images, failed posts, the note image viewers. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Set afresh in signIn before every test.
	 */
	Application app;
	/**
	 * Starts as a blank credential holder; signIn swaps it for the signed-in user, whose userId
	 * later Backend calls and draft rows need.
	 */
	User user = new User();
	/**
	 * Set only by community(); open() reads the next started activity from it, so community() must
	 * run first.
	 */
	MainActivity main;

	@Before
	public void signIn() throws Exception {
		// Start comes before reset, so every test begins against a running, freshly reset Backend.
		Backend.start();
		Backend.reset();
		app = RuntimeEnvironment.getApplication();
		// Bimp is static and shared with PublishedActivity; clearing it keeps images and draft
		// text from leaking between tests, since later waits count Bimp.images.
		Bimp.images.clear();
		Bimp.content = "";
		GApplication.quit(); // signed in below: views left by other tests never see a user without id
		user.phone = "13800000000";
		user.password = "pw";
		// The login completes asynchronously; waitFor pumps the main looper until GApplication
		// records the user.
		RequestManager.add(new UserLoginRequest(app, user));
		waitFor(() -> GApplication.getLoginUser() != null);
		// The returned user carries the userId that the drafts and Backend calls below rely on.
		user = GApplication.getLoginUser();
	}

	/**
	 * Polls up to 1500 times, idling the main looper and sleeping 20 ms each round, so a condition
	 * gets about 30 seconds. The condition is checked once more for the assertion, so a success on
	 * the last round still passes.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Depth-first search that returns the first TextView, Buttons included, whose text equals the
	 * argument exactly, or null; a leaf that is not a ViewGroup ends the loop at once.
	 */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	void choose(int text) {
		// If the text is not in the newest dialog, byText returns null and the click throws, which
		// fails the test.
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(text)).performClick();
	}

	static void writeJpeg(File f) throws Exception {
		// A plain 64x48 JPEG at quality 90 is a real image for the decoders, thumbnails and
		// uploads to read.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The host's camera app: a 64x48 JPEG, EXIF orientation 6 (turn 90°), into the intent's EXTRA_OUTPUT; RESULT_OK. */
	static void shoot(Activity a) throws Exception {
		// The capture intent the screen started; its EXTRA_OUTPUT names the Uri the photo must be
		// written to.
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] b = jpeg.toByteArray(), exif = { -1, -31, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
				1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
		// Writes through the content resolver, so the capture Uri must resolve to a registered
		// provider; the camera test registers HostMediaStore before opening the page.
		try (OutputStream out = a.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(b, 0, 2); // SOI, the APP1 segment, the rest
			out.write(exif);
			out.write(b, 2, b.length - 2);
		}
		// Hands RESULT_OK back against the same intent, as a returning camera would.
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
	}

	static void runService(Intent intent) {
		// Checks the target class first, then builds the service and runs its intent handling
		// before this method returns.
		assertEquals(NoteReleaseService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(NoteReleaseService.class, intent).create().handleIntent();
	}

	/** MainActivity's community tab (tab 2) */
	View community() {
		// Declared before MainActivity is built, so its setup already sees the feature.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// setup() runs create through resume; the signed-in user rides in the "user" extra.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("user", user)).setup().get();
		main.findViewById(R.id.bottom_button_2).performClick();
		// Idling commits the tab switch, so the fragment tagged "2" can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("2").getView();
	}

	/** taps a shown button of the tab, starts the screen it asks for */
	<T extends Activity> ActivityController<T> open(View tab, int id, Class<T> type) {
		// isShown fails when the button or any parent is hidden; performClick must also report
		// that a listener ran.
		assertTrue(tab.findViewById(id).isShown() && tab.findViewById(id).performClick());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the activity from the very intent main started, after checking its class.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The host's media store: two photos in one album. */
	public static class Media extends ContentProvider {
		/**
		 * Set by the test before the provider is created; query reads it on every call.
		 */
		static File[] photos;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; uri.getPath().endsWith("/media") && i < photos.length; i++) {
				Object[] row = new Object[columns.length];
				for (int k = 0; k < columns.length; k++)
					row[k] = columns[k].equals("_data") ? photos[i].getPath() : columns[k].equals("mime_type")
							? "image/jpeg" : columns[k].startsWith("bucket") ? "Camera" : String.valueOf(i + 1);
				c.addRow(row);
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void publishTextAndTwoAlbumImagesShowsInFeed() throws Exception {
		// Both files live in the app's files dir, so the album and the compression read real
		// JPEGs.
		Media.photos = new File[] { new File(app.getFilesDir(), "a.jpg"), new File(app.getFilesDir(), "b.jpg") };
		for (File f : Media.photos)
			writeJpeg(f);
		// Registered under MediaStore.AUTHORITY, so the album's media queries reach Media.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		View tab = community();
		ActivityController<PublishedActivity> c = open(tab, R.id.top_bar_right, PublishedActivity.class);
		PublishedActivity a = c.get();
		a.findViewById(R.id.image1).performClick(); // the add slot opens the source chooser
		choose(R.string.invitation_from_photo);
		// The album is built from the intent the chooser started rather than launched by the
		// system.
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView buckets = (GridView) album.findViewById(R.id.gridview);
		// Exactly one bucket, since every row reports the same bucket name.
		waitFor(() -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1);
		buckets.performItemClick(null, 0, 0);
		// The bucket tap starts the grid for a result; the same intent is reused below to hand the
		// grid's result code back.
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		for (int i = 0; i < 2; i++) { // tap each photo once it is measured and its thumbnail shows
			View cell = photos.getChildAt(i);
			ImageView thumb = (ImageView) cell.findViewById(R.id.image);
			waitFor(() -> cell.getHeight() > 0 && cell.isShown() && thumb.getDrawable() != null);
			// getPositionForView gives the adapter position of this measured cell, which the
			// grid's item click receives.
			photos.performItemClick(cell, photos.getPositionForView(cell), 0);
		}
		grid.findViewById(R.id.photo_bt_enter).performClick();
		// The grid's result is relayed by hand, and the album then finishes itself.
		shadowOf(album).receiveResult(pick, shadowOf(grid).getResultCode(), null);
		assertTrue(album.isFinishing());
		c.pause().resume(); // back from the album: compress
		// Waits until two images are listed and the last one has its compressed copy path in
		// extra.
		waitFor(() -> Bimp.images.size() == 2 && Bimp.images.get(1).extra != null);
		// Kept so its deletion can be observed after the upload.
		File copy = new File(Bimp.images.get(0).extra);
		((EditText) a.findViewById(R.id.note_content)).setText("Our first photo walk");
		// Posting starts NoteReleaseService and closes the screen.
		a.findViewById(R.id.top_bar_right).performClick();
		assertTrue(a.isFinishing());

		runService(shadowOf(app).getNextStartedService());
		waitFor(() -> !copy.exists()); // compressed copies go once the post is published

		// release_success: the upload bar goes, the feed reloads
		Fragment3_1 feed = ((Fragment3) main.getSupportFragmentManager().findFragmentByTag("2")).feed;
		waitFor(() -> "Our first photo walk".equals(((Note) feed.adapter.getItem(0)).getNoteContent()));
		assertEquals(2, ((Note) feed.adapter.getItem(0)).getNoteImages().size());
		assertEquals(View.GONE, tab.findViewById(R.id.news_upload_indicator_wrapper).getVisibility());
	}

	@Test
	public void cameraPhotoJoinsThePostTurnedByExif() throws Exception {
		// Registered before the page opens, because shoot writes the photo through the content
		// resolver to the capture Uri.
		HostMediaStore.register();
		ActivityController<PublishedActivity> c = open(community(), R.id.top_bar_right, PublishedActivity.class);
		c.get().findViewById(R.id.image1).performClick();
		choose(R.string.take_photo);
		shoot(c.get());
		c.pause().resume(); // back from the camera: compress
		waitFor(() -> Bimp.images.size() == 1 && Bimp.images.get(0).extra != null);
		assertEquals(48, Bimp.images.get(0).width); // the turned file's size
		assertEquals(64, Bimp.images.get(0).height);
		// Decodes only the header bounds of the file at data; a width of 48 shows the 64x48 shot
		// is stored turned, not just tagged.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Bimp.images.get(0).data, o);
		assertEquals(48, o.outWidth);
	}

	/** What the share entry sends: a screenshot and a text. */
	Intent shared() throws Exception {
		// A real JPEG path in "file" and a draft text in "text", the extras PublishedActivity
		// reads on a share.
		File shot = new File(app.getFilesDir(), "share_screenshot.jpg");
		writeJpeg(shot);
		return new Intent(app, PublishedActivity.class).putExtra("file", shot.getPath()).putExtra("text", "Our day");
	}

	/**
	 * Sends a raw down/up pair at (1,1) instead of performClick, so the view's own touch handling
	 * and clickable state decide whether the tap counts; idling runs the click the view posts on
	 * ACTION_UP.
	 */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postWaitsForTheImagesToBeCompressed() throws Exception {
		// The loop below reads size on every pass, so tasks queued while earlier ones run are run
		// too.
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the compression waits
		PublishedActivity a = Robolectric.buildActivity(PublishedActivity.class, shared()).setup().get();
		View post = a.findViewById(R.id.top_bar_right);
		tap(post); // right after the screen opens
		// No service yet: a post is ignored while compression is pending.
		assertNull(shadowOf(app).getNextStartedService());
		for (int i = 0; i < held.size(); i++)
			held.get(i).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the compressed path is set, the same tap posts.
		assertNotNull(Bimp.images.get(0).extra);
		tap(post);
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharedDraftKeepsOneImageAndItsTextWhenTurned() throws Exception {
		ActivityController<PublishedActivity> c = Robolectric.buildActivity(PublishedActivity.class, shared()).setup();
		// The post button turns clickable once the shared image is ready; recreate then destroys
		// and rebuilds the activity with its saved state.
		waitFor(() -> c.get().findViewById(R.id.top_bar_right).isClickable());
		c.recreate();
		waitFor(() -> c.get().findViewById(R.id.top_bar_right).isClickable());
		// One image only: the rebuilt screen must not add the shared file to Bimp a second time.
		assertEquals(1, Bimp.images.size());
		assertEquals("Our day", ((EditText) c.get().findViewById(R.id.note_content)).getText().toString());
	}

	@Test
	public void editedSharedTextSurvivesTheAlbum() throws Exception {
		ActivityController<PublishedActivity> c = Robolectric.buildActivity(PublishedActivity.class, shared()).setup();
		EditText text = (EditText) c.get().findViewById(R.id.note_content);
		text.append(", at the lake");
		c.pause().saveInstanceState(new Bundle()).stop(); // the album covers the screen
		// The same instance restarts, so the EditText held in text is still the one on screen.
		c.restart().resume();
		assertEquals("Our day, at the lake", text.getText().toString());
		waitFor(() -> c.get().findViewById(R.id.top_bar_right).isClickable());
	}

	@Test
	public void textIsCutTo180CharactersWhereverTyped() throws Exception {
		PublishedActivity a = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.note_content);
		// 178 characters, two short of the 180 limit; inserting four at position 50 keeps only
		// "ab", for 180 in total.
		String draft = "0123456789".repeat(18).substring(0, 178);
		text.setText(draft);
		text.getText().insert(50, "abcd");
		assertEquals(draft.substring(0, 50) + "ab" + draft.substring(50), text.getText().toString());
	}

	@Test
	public void publishWithoutTextIsRefused() throws Exception {
		PublishedActivity a = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		// With no text and no images, posting shows a notice instead of starting the service.
		a.findViewById(R.id.top_bar_right).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertNotNull(byText(notice.getWindow().getDecorView(), app.getString(R.string.invitation_say_something)));
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(a.isFinishing());
	}

	@Test
	public void failedPostIsListedAndReposted() throws Exception {
		File photo = new File(app.getCacheDir(), "later.jpg"); // not there yet: the upload fails
		// extra points at the same missing path, as if compression had already produced it.
		Image image = new Image(photo);
		image.extra = photo.getPath();
		ArrayList<Image> images = new ArrayList<Image>();
		images.add(image);
		View tab = community();
		// Before any failure, the link to failed posts is hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.news_upload_failure).getVisibility());
		// The Invitation goes straight to the service, skipping the publish screen.
		runService(new Intent(app, NoteReleaseService.class).putExtra("invitation", new Invitation("Lost photo", images)));
		// The failed upload leaves one draft row and shows the link.
		waitFor(() -> drafts() == 1 && tab.findViewById(R.id.news_upload_failure).isShown());

		NoteReleaseFailureActivity f = open(tab, R.id.news_upload_failure, NoteReleaseFailureActivity.class).get();
		ListView list = (ListView) f.findViewById(R.id.nl_list);
		Invitation row = (Invitation) list.getAdapter().getItem(0);
		assertEquals("Lost photo", row.getContent());
		assertEquals(0, row.getState()); // shown as failed

		// repost while the photo is still missing: uploading, then failed again (the broadcast's id matches)
		list.performItemClick(null, 0, 0);
		// The state becomes 2 as soon as the repost is chosen, before the service runs.
		choose(R.string.repost);
		assertEquals(2, row.getState());
		runService(shadowOf(app).getNextStartedService());
		// The second failure brings the state back to 0.
		waitFor(() -> row.getState() == 0);

		// Creating the file lets the third attempt upload.
		writeJpeg(photo);
		list.performItemClick(null, 0, 0);
		choose(R.string.repost);
		runService(shadowOf(app).getNextStartedService());
		// Success removes the row from the list and the table, and hides the link.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, drafts());
		assertEquals(View.GONE, tab.findViewById(R.id.news_upload_failure).getVisibility());
		// The server lists the note for this user.
		assertTrue(Backend.call(user.userId, "noteAction!list7", "pageSize", "5").contains("Lost photo"));
	}

	/**
	 * Counts every Invitation row in the local database, whatever its user or state. Checked
	 * exceptions are wrapped, so it can be called from the BooleanSupplier lambdas passed to
	 * waitFor.
	 */
	int drafts() {
		try {
			return DatabaseHelper.getDbUtils().findAll(Selector.from(Invitation.class)).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void deleteFailedPost() throws Exception {
		// Stored directly with this user's id and not marked deleted, so the tab shows the failure
		// link when it opens.
		Invitation draft = new Invitation("Draft to drop", new ArrayList<Image>());
		draft.setUserId(user.userId);
		draft.setIsDeleted("n");
		DatabaseHelper.getDbUtils().saveOrUpdate(draft);

		View tab = community(); // a failed post waits: the link shows
		NoteReleaseFailureActivity f = open(tab, R.id.news_upload_failure, NoteReleaseFailureActivity.class).get();
		ListView list = (ListView) f.findViewById(R.id.nl_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		choose(R.string.delete);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, drafts());
		// The last broadcast the app sent must be the delete notice carrying the draft's database
		// id; -1 would mean the extra is absent.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.zaltarex.stepper.note.delete", sent.getAction());
		assertEquals(draft.getId(), sent.getIntExtra("id", -1));
		// The tab reacts to the broadcast once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tab.findViewById(R.id.news_upload_failure).getVisibility());
	}

	/**
	 * True when any page the pager has built holds a visible ImageView with this id showing a
	 * drawable of the given type; pages without that view are skipped.
	 */
	static boolean shows(ViewGroup pager, int id, Class<?> type) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView v = (ImageView) pager.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE && type.isInstance(v.getDrawable()))
				return true;
		}
		return false;
	}

	@Test
	public void noteImagePagerShowsNormalAndGifImages() throws Exception {
		Gson gson = new Gson();
		ArrayList<NoteImage> images = new ArrayList<NoteImage>();
		// Gson's fromJson(String) reads leniently, so unquoted keys and single quotes parse.
		images.add(gson.fromJson("{name:'photo.jpg',width:120,height:160}", NoteImage.class));
		// The second item carries a gif name; the test expects it in the GIF view and the first
		// item in the plain image view.
		images.add(gson.fromJson("{name:'anim.gif',gif:'anim.gif',width:80,height:80}", NoteImage.class));
		Intent intent = new Intent(app, ImagePagerActivity.class).putExtra("image_urls", images).putExtra("image_index", 0);
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		TextView indicator = (TextView) p.findViewById(R.id.indicator);
		// The indicator is 1-based: index 0 of two shows 1/2.
		assertEquals("1/2", indicator.getText().toString());
		waitFor(() -> shows(pager, R.id.detail_imageview, GlideDrawable.class)
				&& shows(pager, R.id.detail_gifview, GifDrawable.class));
		pager.setCurrentItem(1);
		assertEquals("2/2", indicator.getText().toString());
	}

	/** The publish page's image pager (ImagePagerActivity in this package is the feed's). */
	static final Class<? extends Activity> PAGER = com.zaltarex.invitation.ImagePagerActivity.class;

	/** The launch intent as the system keeps it */
	static Intent parcelled(Intent intent) {
		// Round-trips the intent through a Parcel, so the extras come back as new objects rebuilt
		// from bytes.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	@Test
	public void deletedImageStaysDeletedWhenThePagerIsRestored() throws Exception {
		ArrayList<Image> images = new ArrayList<Image>();
		for (String name : new String[] { "c.jpg", "d.jpg" }) {
			File f = new File(app.getFilesDir(), name);
			writeJpeg(f);
			Image image = new Image(f);
			image.extra = f.getPath();
			images.add(image);
		}
		// Two images, starting at index 0.
		Intent launch = new Intent(app, PAGER).putExtra("image_urls", images).putExtra("image_index", 0);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(PAGER, parcelled(launch)).setup();
		// Deletes the current image, leaving one.
		c.get().findViewById(R.id.photo_bt_del).performClick();
		Bundle saved = new Bundle();
		c.pause().saveInstanceState(saved).stop(); // left in the background, its process ends; back again
		// A fresh copy of the two-image intent plus the saved bundle: the saved state must win,
		// giving 1/1.
		Activity p = Robolectric.buildActivity(PAGER, parcelled(launch)).setup(saved).get();
		assertEquals("1/1", ((TextView) p.findViewById(R.id.indicator)).getText().toString());
	}

	@Test
	public void largeImageWithoutMimeTypeShowsInThePager() throws Exception {
		File f = new File(app.getFilesDir(), "wide.jpg");
		writeJpeg(f);
		Image image = new Image(f);
		image.mimeType = null; // the media store knew no type
		// Declared 4500x1500 whatever the real 64x48 file holds, so the pager works from these
		// fields.
		image.width = 4500;
		image.height = 1500;
		ArrayList<Image> images = new ArrayList<Image>();
		images.add(image);
		Activity p = Robolectric.buildActivity(PAGER, new Intent(app, PAGER).putExtra("image_urls", images)).setup().get();
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		// Passes once any page shows a Glide drawable in invitation_imageview.
		waitFor(() -> shows(pager, R.id.invitation_imageview, GlideDrawable.class));
	}
}
