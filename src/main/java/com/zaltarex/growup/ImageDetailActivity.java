/*
 * Shows one server image full-screen with pinch zoom and lets the user save a copy to external
 * storage. The image name arrives as an intent extra in onCreate, and onStart picks a loading path
 * by its suffix. Names ending in jpg, jpeg or png go through Glide into imageView. Other names are
 * fetched as raw bytes by GifDataDownloader, cached on disk and decoded into a GifDrawable for
 * gifView. Either view is wrapped in a PhotoViewAttacher whose tap closes the screen, while the
 * download button streams the same URL to a file and reports progress through one notification id.
 */
package com.zaltarex.growup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zaltarex.growup.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.afinal.simplecache.ACache;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {

	/**
	 * Set in onStart from imageName; downloadImage builds its own local URL rather than reading
	 * this field.
	 */
	String url = null;
	private PhotoViewAttacher mAttacher;
	RequestManager imageLoader;
	/**
	 * Created in onStart only for names that isJpgOrPng rejects; it stays null on the Glide path.
	 */
	private GifDataDownloader gifImageLoader;
	private ImageDownloader bigImageLoader;
	private ImageView gifView;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	private View downloadImage;
	/**
	 * Comes from the "image" extra and stays null if the extra is absent or reading it throws, in
	 * which case onStart loads nothing.
	 */
	String imageName;
	
	
	/**
	 * Used by sendDownloadNotification to format progress with two decimals, so 37.5 is shown as
	 * 37.50.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_fragment);
		
		// Glide.with(this) binds the load requests to this activity's lifecycle.
		imageLoader = Glide.with(this);
		
		downloadImage = findViewById(R.id.download_image);
		downloadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadImage();
			}
		});
		
		// Any exception here is only printed, leaving imageName null so that onStart skips
		// loading.
		try {
			imageName = getIntent().getStringExtra("image");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The views must be looked up here, before onStart uses them.
		init();
	}
	
	@Override
	public void onDestroy() {
		// stop() only sets a flag that silences further progress callbacks; it does not cancel the
		// AsyncTask, so a running fetch still completes.
		if (gifImageLoader != null) {
			gifImageLoader.stop();
		}
		if (bigImageLoader != null) {
			bigImageLoader.stop();
		}
		super.onDestroy();
	}

	public void init() {
		gifView = (ImageView) findViewById(R.id.detail_gifview);
		imageView = (ImageView) findViewById(R.id.detail_imageview);
		progressBar = (ProgressBar) findViewById(R.id.loading);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// An empty or null name leaves both views blank and shows no error.
		if (!TextUtils.isEmpty(imageName)) {
			// Names without a jpg, jpeg or png suffix, such as "anim.gif" or a name with no
			// extension, take the byte-download path.
			if (!isJpgOrPng(imageName)) {
				imageView.setVisibility(View.GONE);
				mAttacher = new PhotoViewAttacher(gifView);
				mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mAttacher.setOnViewTapListener(this);
				
				url = "http://files.example/growth/FileCenter!showImage2.zk?name=" + imageName;
				// The overrides run on the main thread, so they may touch views directly.
				gifImageLoader = new GifDataDownloader(this) {
					protected void onPostExecute(GifDrawable result) {
						if (result != null) {
							try {
								// Setting the drawable and refreshing the attacher is wrapped in a
								// try block, so a failure here is only printed.
								gifView.setImageDrawable(result);
								mAttacher.update();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					};
	
					@Override
					protected void onProgressUpdate(Integer... values) {
						// Codes come from doInBackground: 0 at start and 100 on a cache or network
						// hit. The -1 code shows a toast and leaves the spinner visible.
						switch (values[0]) {
						case 0: // start
							progressBar.setVisibility(View.VISIBLE);
							break;
						case 100: // success
							progressBar.setVisibility(View.GONE);
							break;
						case -1: // failed
							Toast.makeText(getApplicationContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
						}
					};
				};
				// params[0] is the fetch URL and params[1] the disk-cache key.
				gifImageLoader.execute(url, imageName);
				
			} else {
				gifView.setVisibility(View.GONE);
				mAttacher = new PhotoViewAttacher(imageView);
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mAttacher.setOnViewTapListener(this);
				
				url = "http://files.example/growth/FileCenter!showImage2.zk?name=" + imageName;
				imageLoader.load(url)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model,
							Target<GlideDrawable> target, boolean isFirstResource) {
						// The progress bar is hidden here because the target's onResourceReady
						// will not run on failure. Returning false lets Glide continue its own
						// failure handling.
						try {
							String errorMsg = "下载错误";
							Toast.makeText(getApplicationContext(),
									errorMsg, Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
						} catch (Exception exp) {
							exp.printStackTrace();
						}
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						// Returning false hands the drawable on to the SimpleTarget below.
						return false;
					}
				})
				.into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> glideAnimation) {
						progressBar.setVisibility(View.GONE);
						imageView.setImageDrawable(resource);
						// Very tall images get a different pair of scale types. For example
						// 500x1200 qualifies (1200 > 1000), while 600x1000 does not (1000 < 1200)
						// and only refreshes the attacher.
						if (resource.getIntrinsicHeight() > resource.getIntrinsicWidth() * 2) {
							mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
							mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
						} else {
							mAttacher.update();
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * The check is case-insensitive, and a name ending in a bare dot is treated as jpg:
	 * "Photo.PNG" is true, "pic." becomes "pic.jpg" and is true, and "anim.gif" is false. The
	 * suffix is matched without a dot, so "scanpng" also counts.
	 */
	private boolean isJpgOrPng(String imageName) {
		String temp = imageName.toLowerCase();
		if (temp.endsWith(".")) {
			temp = temp + "jpg";
		}
		if (temp.endsWith("jpg") || temp.endsWith("png") || temp.endsWith("jpeg")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True when either side reaches 2048: 2048x10 is true and 2047x2047 is false.
	 */
	private boolean isLargeSize(int width, int height) {
		if (width >= 2048 || height >= 2048) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Saves the image as stepper/<imageName> under external storage. It refuses to save when the
	 * media is not mounted or when the resolved path escapes that folder, and it replaces any
	 * earlier copy.
	 */
	private void downloadImage() {
		String sdStatus = Environment.getExternalStorageState();
		// 检测sd是否可用
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), R.string.media_unmounted, Toast.LENGTH_SHORT).show();
			return;
		}
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + 
				File.separator + "stepper";
		String path = folder + File.separator + imageName;
			File file = new File(path);
			// A name such as "../x.jpg" resolves outside the folder and is refused with the error
			// toast before any request is made.
			if (!isInsideFolder(new File(folder), file)) {
				Toast.makeText(getApplicationContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// An earlier file at the same path is deleted before the download writes there.
			if (file.isFile()) {
				file.delete();
			}
			String url = "http://files.example/growth/FileCenter!showImage2.zk?name=" + imageName;
			HttpUtils http = new HttpUtils();
			http.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
				
				@Override
				public void onStart() {
					Toast.makeText(getApplicationContext(), R.string.download_start, Toast.LENGTH_SHORT).show();
					// Progress 0 with a null file makes the notification read "downloading" rather
					// than a percentage.
					sendDownloadNotification(0f, null, ImageDetailActivity.this);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// The value is a percentage of bytes received; 512 of 2048 gives 25.0, which
					// the notification shows as 25.00%.
					sendDownloadNotification(current * 1.0f / total * 1.0f * 100, null, ImageDetailActivity.this);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// Passing the saved file switches the notification to its completed form.
					sendDownloadNotification(100f, responseInfo.result, ImageDetailActivity.this);
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.image_saved_to) + responseInfo.result.getParent(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The ongoing "downloading" notice is taken away and the user is told.
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1212);
					Toast.makeText(getApplicationContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
				}
			});
			
	}
	

	/**
	 * Canonical paths resolve ".." segments and symlinks before comparing. The appended separator
	 * stops a sibling such as ".../stepper2/a" from matching ".../stepper". An IOException counts
	 * as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A null result means the download is still running and gives an ongoing notification that
	 * opens MainActivity. A non-null file gives a dismissible notification that opens the file and
	 * also registers it with the gallery.
	 */
	public static void sendDownloadNotification(float progress, File result, Context mContext) { 
		NotificationManager mNm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set the icon, title and ticker text 
		Notification.Builder mBuilder = new Notification.Builder(mContext)  
        	        .setSmallIcon(R.drawable.ic_notify)  
        	        .setContentTitle(mContext.getString(R.string.download_image))
        	        .setTicker(mContext.getString(R.string.download_start));
		if (result == null) {
			// Only exactly 0f shows the plain downloading text; any other value is formatted as a
			// percentage.
			if (progress == 0f) {
				mBuilder .setContentText(mContext.getString(R.string.downloading));
			} else {
				mBuilder .setContentText(mContext.getString(R.string.downloaded) + decimalFormat.format(progress) + "%");
			}
			mBuilder.setWhen(System.currentTimeMillis());
			// Ongoing keeps the notification from being swiped away while the transfer runs.
			mBuilder.setOngoing(true);
		        // The PendingIntent to launch our activity if the user selects this notification 
		        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        launchIntent.setClass(mContext, MainActivity.class);
		        
		        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, launchIntent, 0);  
		        mBuilder.setContentIntent(contentIntent);
		        // Every call posts under id 1212, so each update replaces the previous one, and
		        // onFailure cancels this same id.
		        mNm.notify(1212, mBuilder.build());
		} else {
			mBuilder.setTicker(mContext.getString(R.string.download_complete));
			mBuilder .setContentText(mContext.getString(R.string.saved_to) + result.getParent());
			mBuilder.setWhen(System.currentTimeMillis());
			// Auto-cancel removes the finished notification once the user taps it.
			mBuilder.setAutoCancel(true);
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The MIME type is derived from the file extension so the viewer intent can pick a
			// matching app.
			i.setDataAndType(Uri.fromFile(result), getMIMEType(result.getName()));
			
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);
			mBuilder.setContentIntent(contentIntent);
			mNm.notify(1212, mBuilder.build());
			try {
				// insertImage declares FileNotFoundException; if it is thrown, the scanner
				// broadcast on the next line is skipped too.
				MediaStore.Images.Media.insertImage(mContext.getContentResolver(), result.getAbsolutePath(), result.getName(), "from example stepper");
			    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(result)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}


    }
	
	
	 private static String getMIMEType(String name) {
	        String type = "*/*";

	        int end = name.lastIndexOf(".");

	        if(end < 0)

	            return type;

	        String tmp = name.substring(end, name.length()).toLowerCase();

	        if(tmp == "")

	            return type;
	        if (tmp.equals(".jpg") || tmp.equals(".jpeg")) {
	        	type = "image/jpeg";
	        } else if (tmp.equals(".png")) {
	        	type = "image/png";
	        } else if (tmp.equals(".gif")) {
	        	type = "image/gif";
	        } else if (tmp.equals(".bmp")) {
	        	type = "image/bmp";
	        }
	        
	        return type;

	   }
	
	/**
	 * A tap anywhere on the zoomable view silences any loader's progress and closes the screen.
	 */
	@Override
	public void onViewTap(View arg0, float arg1, float arg2) {
		if (gifImageLoader != null) {
			gifImageLoader.stop();
		}
		if (bigImageLoader != null) {
			bigImageLoader.stop();
		}
		finish();
	}
	
	/**
	 * Fetches an image as raw bytes, checking an "img" disk cache first and filling it after a
	 * network hit. It reports 0, 100 or -1 as progress and returns null on any failure.
	 */
	public static class ImageDownloader extends AsyncTask<String, Integer, byte[]> {  
		 private static final String TAG = "GifDataDownloader";
		 Context context;
		 boolean stop = false;
		 public ImageDownloader(Context _context) {
			 context = _context.getApplicationContext();
		 }
		 public void stop() {
			 stop = true;
		 }
		 /**
		  * This int overload hides the varargs publishProgress, so every progress report in this
		  * class passes through the stop flag.
		  */
		 private void publishProgress(int progress) {
			 if (!stop) {
				 super.publishProgress(progress);
			 }
		 }
		  @Override  
		  protected byte[] doInBackground(String... params) {  
		   try {  
			   publishProgress(0);
		    String imageUrl = params[0];  
		    String imageName = params[1];
		    if (imageUrl == null) return null;
		    // The cache sits in an "img" subfolder of the app cache directory and is limited to 20
		    // MB and 50 entries.
		    ACache acache = ACache.get(new File(StorageUtils.getCacheDirectory(context, true), File.separator + "img"), 1024 * 1024 * 20, 50);
		    byte[] data = null;
		    // 获取图片流  
		    data = acache.getAsBinary(imageName);
		    if (data != null) {
		    	publishProgress(100);
		    	return data;
		    } else {
		    	data = get(imageUrl, imageName);
		    	if (data != null) {
		    		acache.put(imageName, data);
		    		publishProgress(100);
			    	return data;
		    	} else {
		    		// After reporting -1, control falls through to the final return null.
		    		publishProgress(-1);
		    	}
		    	
		    }
		   } catch (OutOfMemoryError e) {
			   publishProgress(-1);
			   e.printStackTrace();
		   } catch (Exception e) {
				publishProgress(-1);
		    e.printStackTrace();  
		   }
		   return null; 
		  }  
		 /**
		  * 获取网络资源
		  */
		 public static byte[] get(String urlString, String imageName) {
				InputStream is = null;
				byte[] result = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();

					HttpPost httpPost = new HttpPost(URLDecoder.decode(urlString, "UTF-8"));
			            
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// An error page is not image data, so it is neither returned nor cached.
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						return null;
					}

		            is = httpResponse.getEntity().getContent();  
		            if (is != null) {
		            	// The whole response body is read into memory.
		            	result = IOUtils.toByteArray(is);
		            }
				} catch (MalformedURLException e) {
					Log.d(TAG, "Malformed URL", e);
				} catch (OutOfMemoryError e) {
					Log.d(TAG, "Out of memory", e);
				} catch (UnsupportedEncodingException e) {
					Log.d(TAG, "Unsupported encoding", e);
				} catch (IOException e) {
					Log.d(TAG, "IO exception", e);
				} finally {
					// The stream is closed on every path once it has been opened; an error while
					// closing is ignored.
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignore) {
						}
					}
				}
				// Stays null on a non-200 status, a missing body or any caught failure.
				return result;
			}
	}  
	
	/**
	 * Same fetch and cache flow as ImageDownloader, but it uses a "gif" cache folder and decodes
	 * the bytes into a GifDrawable on the worker thread.
	 */
	public static class GifDataDownloader extends AsyncTask<String, Integer, GifDrawable> {  
		 private static final String TAG = "GifDataDownloader";
		 Context context;
		 boolean stop = false;
		 public GifDataDownloader(Context _context) {
			 context = _context.getApplicationContext();
		 }
		 public void stop() {
			 stop = true;
		 }
		 private void publishProgress(int progress) {
			 if (!stop) {
				 super.publishProgress(progress);
			 }
		 }
		  @Override  
		  protected GifDrawable doInBackground(String... params) {  
		   try {  
			   publishProgress(0);
		    String gifUrl = params[0];  
		    String gifName = params[1];
		    if (gifUrl == null) return null;
		    ACache acache = ACache.get(new File(StorageUtils.getCacheDirectory(context, true), File.separator + "gif"), 1024l * 1024l * 20l, 50);
		    byte[] data = null;
		    // 获取图片流  
		    data = acache.getAsBinary(gifName);
		    if (data != null) {
		    	publishProgress(100);
			    // GifDrawable throws IOException on bytes it cannot decode; the catch below turns
			    // that into -1 and null.
			    return new GifDrawable(data);
		    } else {
		    	data = get(gifUrl);
		    	if (data != null) {
		    		// The bytes are stored under gifName before decoding is attempted.
		    		acache.put(gifName, data);
		    		publishProgress(100);
			    	return new GifDrawable(data);
		    	} else {
		    		publishProgress(-1);
		    	}
		    	
		    }
		   } catch (OutOfMemoryError e) {
			   publishProgress(-1);
			   e.printStackTrace();
		   } catch (Exception e) {
				publishProgress(-1);
		    e.printStackTrace();  
		   }
		   return null; 
		  }  
		 /**
		  * 获取网络资源
		  */
		 public static byte[] get(String urlString) {
				InputStream is = null;
				byte[] result = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();

					HttpPost httpPost = new HttpPost(URLDecoder.decode(urlString, "UTF-8"));
			            
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// An error page is not image data, so it is neither returned nor cached.
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						return null;
					}

		            is = httpResponse.getEntity().getContent();  
		            if (is != null) {
		            	result = IOUtils.toByteArray(is);
		            }
				} catch (MalformedURLException e) {
					Log.d(TAG, "Malformed URL", e);
				} catch (OutOfMemoryError e) {
					Log.d(TAG, "Out of memory", e);
				} catch (UnsupportedEncodingException e) {
					Log.d(TAG, "Unsupported encoding", e);
				} catch (IOException e) {
					Log.d(TAG, "IO exception", e);
				} catch (Exception e) {
					Log.d(TAG, "exception", e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignore) {
						}
					}
				}
				return result;
			}
	}
	    
}
