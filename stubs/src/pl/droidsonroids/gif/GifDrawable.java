/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), written from this app's calls only. A
 * Drawable over the GIF bytes: it plays them through android.graphics.Movie, and where Movie cannot read them it
 * shows the first frame decoded by BitmapFactory. Bytes without the GIF signature, or that neither can read, throw
 * IOException.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Runnable {

	/**
	 * Frames are redrawn every 40 ms and the movie loops forever, while the library waits each
	 * frame's own delay and keeps to the GIF's loop count.
	 */
	private static final long FRAME_DELAY = 40;

	private Movie movie;
	private Bitmap firstFrame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private long start = -1;

	public GifDrawable(byte[] bytes) throws IOException {
		if (bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F')
			throw new IOException("not a GIF");
		try {
			movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		} catch (Throwable e) {
			movie = null;
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			movie = null;
			firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (firstFrame == null)
				throw new IOException("not a readable GIF");
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return movie != null ? movie.width() : firstFrame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie != null ? movie.height() : firstFrame.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (movie == null) {
			canvas.drawBitmap(firstFrame, null, b, paint);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start < 0)
			start = now;
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		canvas.save();
		canvas.translate(b.left, b.top);
		canvas.scale((float) b.width() / movie.width(), (float) b.height() / movie.height());
		movie.draw(canvas, 0, 0, paint);
		canvas.restore();
		if (duration > 0) {
			unscheduleSelf(this);
			scheduleSelf(this, now + FRAME_DELAY);
		}
	}

	@Override
	public void run() {
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
