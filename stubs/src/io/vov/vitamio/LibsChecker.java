/*
 * Stand-in for Vitamio's LibsChecker (io.vov.vitamio): playback goes to android.media.MediaPlayer, which needs no
 * native libraries to unpack, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
