/*
 * Stand-in for the TileBitmapDrawable the app keeps beside PhotoView (uk.co.senab.photoview), written from this
 * app's calls only. Instead of cutting a large image into tiles it decodes the bytes once, on a worker thread,
 * sub-sampled so that no side exceeds 4096 px, and shows the result in the ImageView.
 */
package uk.co.senab.photoview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class TileBitmapDrawable extends BitmapDrawable {

	public interface OnInitializeListener {
		void onStartInitialization();

		void onEndInitialization();
	}

	private static final int MAX_SIDE = 4096;

	private TileBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/** Shows placeHolder (if any) at once and the decoded image when ready; the listener hears both ends. */
	public static void attachTileBitmapDrawable(final ImageView imageView, final byte[] data, Drawable placeHolder,
			final OnInitializeListener listener) {
		if (placeHolder != null)
			imageView.setImageDrawable(placeHolder);
		if (listener != null)
			listener.onStartInitialization();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("TileBitmapDrawable") {
			@Override
			public void run() {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, o);
				o.inSampleSize = 1;
				while (o.outWidth / o.inSampleSize > MAX_SIDE || o.outHeight / o.inSampleSize > MAX_SIDE)
					o.inSampleSize *= 2;
				o.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							imageView.setImageDrawable(new TileBitmapDrawable(imageView.getResources(), bitmap));
						if (listener != null)
							listener.onEndInitialization();
					}
				});
			}
		}.start();
	}
}
