/*
 * Starts Backend and HostMediaStore, reports BLE and a camera as present, builds the activity
 * named by the package's launcher intent and runs it through setup, gives the main looper two
 * seconds of its clock, then draws the decor view into a bitmap and saves it as a PNG. The class's
 * NATIVE graphics mode is what makes that drawing produce real pixels rather than a blank image.
 */
package com.zaltarex.growup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command, not a test (surefire runs it only when named: mvn -q -B test -Dtest=StartApp): starts the
 * backend stand-in, gives the host device BLE, a camera and a media store (HostMediaStore), launches the app's
 * launcher activity as the host does and writes a PNG of the first screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		HostMediaStore.register();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Null when the manifest declares no launcher activity, which ends the run with a
		// NullPointerException on the next line.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(type, launcher).setup().get();
		// Lets the first screen's posted and delayed work run for two seconds of looper time
		// before the snapshot is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = first.getWindow().getDecorView();
		// Sized from the decor view's laid-out size, and createBitmap throws when either side is
		// zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is resolved against the working directory, so the target folder must already
		// exist or this throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("first screen: " + type.getName() + " -> target/start-screen.png");
	}
}
