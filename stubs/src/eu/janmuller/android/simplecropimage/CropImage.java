/*
 * Stand-in for simple-crop-image's CropImage activity (eu.janmuller.android.simplecropimage), written from this
 * app's calls only. With no crop frame to drag, it takes the largest centred part of the image at extra
 * "image-path" that has the aspect aspectX:aspectY, writes it back over the same file and returns RESULT_OK
 * (RESULT_CANCELED if the file cannot be read or written). Large images are sub-sampled to at most 2048 px a side.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	/**
	 * This stub never reads the "scale" extra, so a caller's setting has no effect, unlike the
	 * library's activity, which reads it to decide whether to scale its output.
	 */
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	private static final int MAX_SIDE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
		setResult(path != null && crop(path, aspectX, aspectY) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private static boolean crop(String path, int aspectX, int aspectY) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			o.inSampleSize = 1;
			while (o.outWidth / o.inSampleSize > MAX_SIDE || o.outHeight / o.inSampleSize > MAX_SIDE)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			Bitmap source = BitmapFactory.decodeFile(path, o);
			if (source == null)
				return false;
			int w = source.getWidth();
			int h = source.getHeight();
			if (aspectX > 0 && aspectY > 0) {
				// the widest aspectX:aspectY box that fits
				if ((long) w * aspectY > (long) h * aspectX)
					w = (int) ((long) h * aspectX / aspectY);
				else
					h = (int) ((long) w * aspectY / aspectX);
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
			boolean png = path.toLowerCase().endsWith(".png");
			FileOutputStream out = new FileOutputStream(path);
			try {
				cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("CropImage", "crop failed: " + path, e);
			return false;
		}
	}
}
