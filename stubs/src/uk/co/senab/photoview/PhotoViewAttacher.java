/*
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), written from this app's calls only. Puts the
 * ImageView in matrix mode: the chosen scale type (an ImageView.ScaleType or the app's ScaleTypeExtend.FIT_START,
 * which fits the width and starts at the top) gives the base placement; a pinch zooms (1x to 3x), a drag pans, and
 * a tap calls the OnViewTapListener with the view coordinates.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public enum ScaleTypeExtend {
		FIT_START
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private Object scaleType = ImageView.ScaleType.FIT_CENTER;
	private OnViewTapListener tapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		// Only taps and drags are handled; PhotoView's attacher also zooms on a double tap and
		// keeps the image moving after a fling.
		gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (tapListener != null)
					tapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
		scaleGestures = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float[] v = new float[9];
						suppMatrix.getValues(v);
						float scale = v[Matrix.MSCALE_X];
						float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		tapListener = listener;
	}

	public void setScaleType(ImageView.ScaleType type) {
		// MATRIX is silently ignored here, whereas PhotoView's attacher throws
		// IllegalArgumentException for it.
		if (type != ImageView.ScaleType.MATRIX) {
			scaleType = type;
			update();
		}
	}

	public void setScaleType(ScaleTypeExtend type) {
		scaleType = type;
		update();
	}

	/** Places the current drawable afresh (call after changing it); drops any zoom. */
	public void update() {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			RectF src = new RectF(0, 0, dw, dh);
			RectF dst = new RectF(0, 0, vw, vh);
			float s;
			if (scaleType == ScaleTypeExtend.FIT_START) {
				s = vw / dw;
				baseMatrix.setScale(s, s);
				if (dh * s < vh)
					baseMatrix.postTranslate(0, (vh - dh * s) / 2);
			} else if (scaleType == ImageView.ScaleType.CENTER_CROP || scaleType == ImageView.ScaleType.CENTER
					|| scaleType == ImageView.ScaleType.CENTER_INSIDE) {
				if (scaleType == ImageView.ScaleType.CENTER_CROP)
					s = Math.max(vw / dw, vh / dh);
				else if (scaleType == ImageView.ScaleType.CENTER)
					s = 1f;
				else
					s = Math.min(1f, Math.min(vw / dw, vh / dh));
				baseMatrix.setScale(s, s);
				baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
			} else if (scaleType == ImageView.ScaleType.FIT_START) {
				baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
			} else if (scaleType == ImageView.ScaleType.FIT_END) {
				baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
			} else if (scaleType == ImageView.ScaleType.FIT_XY) {
				baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
			} else {
				baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			}
		}
		apply();
	}

	/** Keeps the image from being dragged off: a side smaller than the view is centred, a larger one covers it. */
	private void apply() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			suppMatrix.postTranslate(shift(r.left, r.right, vw), shift(r.top, r.bottom, vh));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			update();
	}
}
