/*
 * Shows one note image full screen, taken from the NoteImage passed in the fragment arguments, and
 * picks one of three loading paths. GIFs go through GifDataDownloader into the GIF view. Large,
 * elongated JPEG or PNG images go through ImageDownloader as raw bytes into a tiled drawable.
 * Every other image goes through Glide into a SimpleTarget. Both downloaders check a disk cache
 * before an HTTP POST, cache what they fetch, and send progress codes 0, 100 and -1 that drive the
 * progress bar and an error toast. A tap on the image, or destroying the fragment, silences their
 * progress and a tap also finishes the host activity.
 */
package com.zaltarex.growup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import org.afinal.simplecache.ACache;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.TileBitmapDrawable;

/**
 * Implements the tap listener so the PhotoViewAttacher created in onViewCreated can close the
 * screen when the image is tapped.
 */
public class ImageDetailFragment extends Fragment implements PhotoViewAttacher.OnViewTapListener {

	/**
	 * Glide request manager created with this fragment, so its requests follow the fragment's
	 * lifecycle.
	 */
	RequestManager imageLoader;
	/**
	 * At most one of the two downloaders is created, depending on the path chosen in
	 * onViewCreated, so both are null-checked wherever they are stopped.
	 */
	private GifDataDownloader gifImageLoader;
	private ImageDownloader bigImageLoader;
	private ProgressBar progressBar;
	/**
	 * Read from the arguments in onCreate; onViewCreated dereferences it without a null check, so
	 * the fragment must be built through newInstance with a non-null image.
	 */
	private NoteImage noteImage;
	private ImageView gifView;
	private ImageView imageView;
	String url = null;

	/**
	 * 初始化方法，获取相应的传入参数
	 */
	public static ImageDetailFragment newInstance(NoteImage noteImage) {
		// Stores the image under the key "noteImage", the same key onCreate reads back; arguments
		// survive the fragment being re-created by the system.
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putParcelable("noteImage", noteImage);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = Glide.with(this);
		// Stays null when the fragment has no arguments.
		noteImage = getArguments() != null ? (NoteImage) getArguments().getParcelable("noteImage") : null;
	}

	@Override
	public void onDestroy() {
		// stop() only sets a flag that silences later progress updates; the background task is not
		// cancelled and still runs to its end.
		if (null != gifImageLoader) {
			gifImageLoader.stop();
		}
		if (null != bigImageLoader) {
			bigImageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout holds both a GIF view and a plain image view; onViewCreated hides whichever
		// one its path does not use.
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		gifView = (ImageView) v.findViewById(R.id.detail_gifview);
		imageView = (ImageView) v.findViewById(R.id.detail_imageview);

		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		View downloadView = v.findViewById(R.id.download_image);
		// The download button is always hidden on this screen.
		downloadView.setVisibility(View.GONE);
		return v;
	}

	/**
	 * Shared with the load callbacks, which call update() or setScaleType() once a drawable has
	 * arrived.
	 */
	private PhotoViewAttacher mAttacher;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// A non-empty GIF field selects the GIF path; the request uses the GIF field while the
		// cache key passed to execute is getName().
		if (!TextUtils.isEmpty(noteImage.getGif())) {   //GIF解析
			imageView.setVisibility(View.GONE);
			mAttacher = new PhotoViewAttacher(gifView);
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mAttacher.setOnViewTapListener(this);
			url = "http://images.example/growth/FileCenter!showImage2.zk?name=" + noteImage.getGif();
			// Anonymous subclass whose overridden callbacks run on the UI thread after
			// doInBackground returns or publishes progress.
			gifImageLoader = new GifDataDownloader(getActivity()) {
				protected void onPostExecute(pl.droidsonroids.gif.GifDrawable drawable) {
					if (drawable != null) {
						try {
							gifView.setImageDrawable(drawable);
							// update() recomputes the zoom and fit for the newly set drawable.
							mAttacher.update();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				protected void onProgressUpdate(Integer... values) {
					try {
						// Progress codes: 0 means the work has started, 100 means the data is
						// available, and -1 means it failed.
						switch (values[0]) {
							case 0:
								progressBar.setVisibility(View.VISIBLE);
								break;
							case 100:
								progressBar.setVisibility(View.GONE);

								break;
							case -1:
								// If the fragment is already detached, getActivity() is null and
								// the surrounding catch absorbs the resulting exception.
								Toast.makeText(
										getActivity()
												.getApplicationContext(),
										R.string.download_error,
										Toast.LENGTH_SHORT).show();
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			gifImageLoader.execute(url, noteImage.getName());  //加载GIF, value为图片名称

		} else {			//除GIF以外图片的加载
			gifView.setVisibility(View.GONE);
			mAttacher = new PhotoViewAttacher(imageView);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mAttacher.setOnViewTapListener(this);
			// 对大宽高（h >= 2048 || w >= 2048）并且比较大的两边比较小的一边比大于2也就是竖条状的图片,
			// 跟父布局不好自适应,使用另外一种方法做处理(PhotoViewAttacher的Scaletype 设置为 :  FIT_START)
			if(isLargeSize(noteImage.getHeight(),noteImage.getWidth()) && isJpgOrPng(noteImage.getName())) {
				url = "http://images.example/growth/FileCenter!showImage2.zk?name=" + noteImage.getName();
				bigImageLoader = new ImageDownloader(getActivity()) {
					protected void onPostExecute(byte[] bytes) {
						if (bytes != null) {
							try {
								// Decodes the bytes as a tiled bitmap; the listener shows the
								// progress bar while the tiles are being set up.
								TileBitmapDrawable.attachTileBitmapDrawable(imageView, bytes,null,
										new TileBitmapDrawable.OnInitializeListener(){
											@Override
											public void onStartInitialization() {
												progressBar.setVisibility(View.VISIBLE);
											}

											@Override
											public void onEndInitialization() {
												progressBar.setVisibility(View.GONE);
												// The scale type is set twice; FIT_START, set last,
												// is the one left in effect.
												mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
												mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					protected void onProgressUpdate(Integer... values) {
						try {
							switch (values[0]) {
								case 0:
									progressBar.setVisibility(View.VISIBLE);
									break;
								case 100:
									progressBar.setVisibility(View.GONE);

									break;
								case -1:
									Toast.makeText(
											getActivity()
													.getApplicationContext(),
											R.string.download_error,
											Toast.LENGTH_SHORT).show();
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				bigImageLoader.execute(url, noteImage.getName());
			}else{
				// Path for images that are not large and elongated, or are not JPEG or PNG.
				url = "http://images.example/growth/FileCenter!showImage2.zk?name=" + noteImage.getName();
				imageLoader.load(url)
						.listener(new RequestListener<String, GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
								try {
									String msg = "下载错误";
									Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.GONE);
								} catch (Exception exp) {
									exp.printStackTrace();
								}
								// Returning false lets Glide carry on with its usual failure
								// handling for the target.
								return false;
							}

							@Override
							public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
														   boolean isFromMemoryCache, boolean isFirstResource) {
								// Returning false lets the SimpleTarget below receive the
								// resource.
								return false;
							}
						}).into(new SimpleTarget<GlideDrawable>() { //将图片装载到SimpleTarget
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						progressBar.setVisibility(View.GONE);
						imageView.setImageDrawable(resource);
						//自定义 ：如果图片加载到View，如果加载的图片高大于 2*宽（竖条状的图片） 使用 FIT_START ！！！
						if(resource.getIntrinsicHeight() > resource.getIntrinsicWidth() * 2){
							mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
							mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
						}else{
							mAttacher.update(); //自适应显示最佳效果
						}
					}
				});
			}
		}
	}

	/**
	 * Lowercases the name and treats a trailing dot as "jpg"; "photo." becomes "photo.jpg" and
	 * passes, "IMG.PNG" passes, "anim.gif" fails. The suffix test has no dot, so a name such as
	 * "xjpg" also passes.
	 */
	private boolean isJpgOrPng(String imageName){
		imageName = imageName.toLowerCase();
		if(imageName.endsWith(".")){
			imageName += "jpg";
		}
		return imageName.endsWith("jpg")
				|| imageName.endsWith("png")
				|| imageName.endsWith("jpeg");

	}

	/**
	 * True when either side is at least 2048 and, by integer division, one side is more than twice
	 * the other; 4100 by 2050 gives exactly 2 and so fails.
	 */
	private boolean isLargeSize(int height, int width){
		return (height >= 2048 || width >= 2048) && (height/width > 2 || width/height > 2);
	}

	/**
	 * Only calls the superclass; this fragment does no extra work here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewTap(View arg0, float arg1, float arg2) {
		// Silences both downloaders before finishing the activity, so no progress callback reaches
		// a screen that is closing.
		if (null != gifImageLoader) {
			gifImageLoader.stop();
		}
		if (null != bigImageLoader) {
			bigImageLoader.stop();
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Takes the URL and the cache key as its two parameters and returns a decoded GifDrawable, or
	 * null when the URL is null or loading fails.
	 */
	public static class GifDataDownloader extends
			AsyncTask<String, Integer, GifDrawable> {
		private static final String TAG = "GifDataDownloader";

		Context context;

		boolean stop = false;

		public GifDataDownloader(Context context) {
			// Use the Application Context to avoid leaking Activity Context.
			this.context = context.getApplicationContext();
		}

		/**
		 * Set stop to true so that no further progress is published.
		 */
		public void stop() {
			stop = true;
		}

		/**
		 * Private int overload that the class's own calls reach; it forwards to the varargs
		 * publishProgress only while stop is false.
		 */
		private void publishProgress(int values) {
			if (!stop) {
				super.publishProgress(values);
			}
		}

		@Override
		protected GifDrawable doInBackground(String... params) {
			GifDrawable gf = null;
			try {
				publishProgress(0);
				String urlString = params[0];
				String gifName = params[1];
				if (null == urlString) {
					return gf;
				}
				// Caches into a "gif" subfolder of the cache directory, limited to 20 MB
				// (1024*1024*20 bytes) and 50 entries.
				File cacheDir = new File(
						StorageUtils.getCacheDirectory(context, true),
						File.separator + "gif");
				ACache mCache = ACache.get(cacheDir, 1024 * 1024 * 20, 50);
				// A cache hit skips the network entirely.
				byte[] gif = mCache.getAsBinary(gifName);
				if (gif == null) {
					gif = get(urlString);
					if (gif != null) {
						mCache.put(gifName, gif);
						// 100 is published before decoding, so the progress bar hides before the
						// GifDrawable is built.
						publishProgress(100);
						gf = new GifDrawable(gif);
					} else {
						publishProgress(-1);
					}
				} else {
					publishProgress(100);
					gf = new GifDrawable(gif);
				}
			} catch (OutOfMemoryError e) {
				publishProgress(-1);
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(-1);
				e.printStackTrace();
			}
			return gf;
		}

		/**
		 * Decodes the URL, sends it as a POST, and returns the whole response body only for status
		 * 200; any failure returns null, and the stream is closed in finally.
		 */
		public static byte[] get(String p_url) {
			InputStream in = null;
			try {
				byte[] bis;
				HttpClient client = null;
				client = new DefaultHttpClient();
				// Percent-escapes in the given URL are decoded before the request is built.
				String url = URLDecoder.decode(p_url, "UTF-8");
				HttpPost method = new HttpPost(url);
				HttpResponse response = client.execute(method);
				// An error page is not image data, so it is neither returned nor cached.
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
				if (null == in) {
					return null;
				}
				bis = IOUtils.toByteArray(in);
				return bis;
			} catch (MalformedURLException e1) {
				Log.d(TAG, "Malformed URL", e1);
				return null;
			} catch (OutOfMemoryError e1) {
				Log.d(TAG, "Out of memory", e1);
				return null;
			} catch (UnsupportedEncodingException e2) {
				Log.d(TAG, "Unsupported encoding", e2);
				return null;
			} catch (IOException e3) {
				Log.d(TAG, "IO exception", e3);
				return null;
			} catch (Exception e) {
				Log.d(TAG, "exception", e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}

	/**
	 * Works like GifDataDownloader but returns the raw bytes and caches them in an "img"
	 * subfolder, so the caller can decode them itself.
	 */
	public static class ImageDownloader extends AsyncTask<String, Integer, byte[]> {
		private static final String TAG = "GifDataDownloader";

		Context context;

		boolean stop = false;

		public ImageDownloader(Context context) {
			// Use the Application Context to avoid leaking Activity Context.
			this.context = context.getApplicationContext();
		}

		/**
		 * Set stop to true so that no further progress is published.
		 */
		public void stop() {
			stop = true;
		}

		private void publishProgress(int values) {
			if (!stop) {
				super.publishProgress(values);
			}
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] result = null;
			try {
				publishProgress(0);
				String urlString = params[0];
				String imagName = params[1];
				if (null == urlString) {
					return result;
				}
				File cacheDir = new File(
						StorageUtils.getCacheDirectory(context, true),
						File.separator + "img");
				ACache mCache = ACache.get(cacheDir, 1024 * 1024 * 20, 50);
				result = mCache.getAsBinary(imagName);
				if(result != null){
					publishProgress(100);
					return result;
				}
				// Fetched bytes are cached under the image name only when the fetch succeeded.
				result = get(urlString, imagName);
				if (null != result) {
					mCache.put(imagName, result);
					publishProgress(100);
					return result;
				} else {
					publishProgress(-1);
				}
			} catch (OutOfMemoryError e) {
				publishProgress(-1);
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(-1);
				e.printStackTrace();
			}
			// Reached only on a failure path, after -1 has been published.
			return null;
		}

		/**
		 * Same request flow as GifDataDownloader.get, but without a catch for plain Exception:
		 * other runtime exceptions reach doInBackground, whose catch publishes -1.
		 */
		public static byte[] get(String p_url,String imagName) {
			InputStream in = null;
			try {
				byte[] bis;
				HttpClient client = null;
				client = new DefaultHttpClient();
				String url = URLDecoder.decode(p_url, "UTF-8");
				HttpPost method = new HttpPost(url);
				HttpResponse response = client.execute(method);
				// An error page is not image data, so it is neither returned nor cached.
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
				if (null == in) {
					return null;
				}
				bis = IOUtils.toByteArray(in);
				return bis;
			} catch (MalformedURLException e1) {
				Log.d(TAG, "Malformed URL", e1);
				return null;
			} catch (OutOfMemoryError e1) {
				Log.d(TAG, "Out of memory", e1);
				return null;
			} catch (UnsupportedEncodingException e2) {
				Log.d(TAG, "Unsupported encoding", e2);
				return null;
			} catch (IOException e3) {
				Log.d(TAG, "IO exception", e3);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}



}
