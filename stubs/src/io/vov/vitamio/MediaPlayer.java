/*
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio), written from this app's calls only: the listener interfaces
 * and the error constant. An instance wraps the android.media.MediaPlayer that io.vov.vitamio.widget.VideoPlayer
 * plays with, and is what the listeners receive.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	/**
	 * Vitamio's MediaPlayer is built from a Context and plays media itself; this one only holds
	 * the platform player.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}
}
