/*
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget), written from this app's calls only: just the
 * MediaPlayerControl interface that VideoPlayerProxy reads the player through. The getters keep the int results of
 * android.widget.VideoView, which io.vov.vitamio.widget.VideoPlayer extends; seeking takes a long.
 */
package io.vov.vitamio.widget;

public class MediaController {
	public interface MediaPlayerControl {
		int getCurrentPosition();

		int getDuration();

		int getBufferPercentage();

		void seekTo(long pos);
	}
}
