/*
 * Stand-in for the Vitamio video view that io.vov.vitamio.widget.VideoPlayerProxy wraps, written from that file's
 * calls only: an android.widget.VideoView (so android.media.MediaPlayer does the playing) that takes Vitamio's
 * listener types and hands them a Vitamio MediaPlayer wrapping the platform one.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import io.vov.vitamio.MediaPlayer;

public class VideoPlayer extends VideoView implements MediaController.MediaPlayerControl {

	public VideoPlayer(Context context) {
		super(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void seekTo(long pos) {
		super.seekTo((int) pos);
	}

	/** VideoView already keeps the video's aspect inside the view, so the layout choice only asks for a new layout. */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	/**
	 * Each callback gets a new wrapper, so two callbacks never receive the same MediaPlayer
	 * object, whereas Vitamio's view passes its one player every time.
	 */
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(l == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(l == null ? null : new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(l == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(new MediaPlayer(mp), what, extra);
			}
		});
	}
}
