/*
 * Stand-in for Vitamio's resource class io.vov.vitamio.R: the five drawables io.vov.vitamio.widget.VideoPlayerProxy
 * uses, with the same ids as com.zaltarex.growup.R (the app's resources hold them).
 */
package io.vov.vitamio;

public final class R {
	public static final class drawable {
		public static final int mediacontroller_pause_selector = 0x7f02014b;
		public static final int mediacontroller_start_selector = 0x7f02014d;
		public static final int scrubber_back = 0x7f020185;
		public static final int scrubber_control_selector_holo = 0x7f02018a;
		public static final int scrubber_progress_horizontal_holo_dark = 0x7f02018c;
	}
}
