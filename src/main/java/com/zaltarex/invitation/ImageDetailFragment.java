/*
 * Shows one local image full screen with pinch-zoom, choosing how to load it from the Image's MIME
 * type and pixel size. The Image arrives through the argument bundle built by newInstance and is
 * read back in onCreate; onCreateView inflates two image views and a progress bar. onViewCreated
 * then takes one of three paths: GIF bytes read on a background task and shown as a GifDrawable;
 * very large JPEG/PNG bytes handed to TileBitmapDrawable for tiled display; or a Glide load from a
 * file URI. A PhotoViewAttacher on the visible view supplies zoom and a tap that closes the
 * activity. The two AsyncTask loaders report progress as 0, -1 or 100, which the anonymous
 * subclasses map to the progress bar and a toast.
 */
package com.zaltarex.invitation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.zaltarex.growup.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.commons.io.IOUtils;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.TileBitmapDrawable;

/**
 * Acts as its own view-tap listener, so a tap on either the GIF view or the still-image view
 * reaches onViewTap.
 */
public class ImageDetailFragment extends Fragment implements PhotoViewAttacher.OnViewTapListener {
    String url = null;
    /**
     * Created in onCreate from this fragment, so Glide ties its requests to the fragment's
     * lifecycle.
     */
    RequestManager imageLoader;

    private ImageView imageView;
    private ImageView gifView;
    /**
     * Bound to whichever of the two views stays visible; its scale type is set again once content
     * arrives.
     */
    private PhotoViewAttacher mAttacher;
    private ProgressBar progressBar;
    /**
     * At most one of the two loaders is created per view, and both stay null on the Glide path,
     * hence the null checks in onDestroy and onViewTap.
     */
    private GifDataLoader gifImageLoader;
    private BigImageLoader bigImageLoader;

    private Image image;

    /**
     * 成一个新的fragment实例
     *
     * @param image 要显示的图片
     */
    public static ImageDetailFragment newInstance(Image image) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // The "image" key must match the one read in onCreate.
        args.putParcelable("image", image);
        f.setArguments(args);

        return f;
    }

    /**
     * 构造一个新的fragment实例的空构造函数
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = Glide.with(this);
        // With no arguments image stays null, yet onViewCreated dereferences it without a check,
        // so instances must come from newInstance.
        image = getArguments() != null ? getArguments().getParcelable("image") : null;
    }

    @Override
    public void onDestroy() {
        // stop only sets a flag checked before each progress report; a task already running still
        // goes on to finish its work.
        if (gifImageLoader != null) {
            gifImageLoader.stop();
        }
        if (bigImageLoader != null) {
            bigImageLoader.stop();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies both image views and the progress bar; onViewCreated hides the view
        // it does not use.
        final View v = inflater.inflate(R.layout.invitation_image_detail_fragment, container, false);
        gifView = (ImageView) v.findViewById(R.id.invitation_gifview);
        imageView = (ImageView) v.findViewById(R.id.invitation_imageview);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    /**
     * 处理图片的显示，采用下面的解决方案处理
     * 1.对于GIF图片，采用gifView显示
     * 2.对于超大尺寸图片（宽或高达到2048)显示比较慢的情况，采用将其进行切割之后显示
     * 3.其他普通图片，采用imageView显示
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a value equal to "gif", ignoring case, takes this branch; a value such as
        // "image/gif" goes to the still-image path.
        if (image.mimeType() != null && image.mimeType().equalsIgnoreCase("gif")) {
            imageView.setVisibility(View.GONE);
            mAttacher = new PhotoViewAttacher(gifView);
            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mAttacher.setOnViewTapListener(this);

            url = image.data;
            // AsyncTask runs these overrides on the UI thread, so they may touch the views that
            // doInBackground must not.
            gifImageLoader = new GifDataLoader(getActivity()) {
                @Override
                protected void onPostExecute(GifDrawable gif) {
                    try {
                        if (gif != null) {
                            gifView.setImageDrawable(gif);
                            // Lets the attacher recompute its matrix for the new drawable's size.
                            mAttacher.update();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Codes come from doInBackground: 0 before reading, -1 on any failure, 100
                    // once the bytes are read.
                    switch (values[0]) {
                        case 0: // start loading
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        case -1:
                            String errInfo = "\u52a0\u8f7d\u9519\u8bef";
                            // Uses the application context for the toast; getActivity() must still
                            // be non-null when this runs.
                            Toast.makeText(getActivity().getApplicationContext(), errInfo, Toast.LENGTH_SHORT).show();
                            break;
                        case 100: //end loading
                            progressBar.setVisibility(View.GONE);
                            break;
                    }
                }
            };

            gifImageLoader.execute(url);
        } else {
            gifView.setVisibility(View.GONE);
            mAttacher = new PhotoViewAttacher(imageView);
            // CENTER_INSIDE fits large images into the view and does not enlarge small ones.
            mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mAttacher.setOnViewTapListener(this);

            // 超大尺寸图像，采用切图方式显示
            if (isLargeSize(image.width, image.height) && isJpgOrPng(image.mimeType())) {
                url = image.data;
                bigImageLoader = new BigImageLoader(getActivity()) {
                    @Override
                    protected void onPostExecute(byte[] image) {
                        try {
                            if (image != null) {
                                // The listener shows the progress bar while the tiles are being
                                // set up and hides it when they are ready.
                                TileBitmapDrawable.attachTileBitmapDrawable(imageView, image,
                                        null,
                                        new TileBitmapDrawable.OnInitializeListener() {
                                            @Override
                                            public void onStartInitialization() {
                                                progressBar.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onEndInitialization() {
                                                progressBar.setVisibility(View.GONE);
                                                // Same two-step scale setting as the Glide
                                                // long-image path, so the tiled image is shown from
                                                // its top edge.
                                                mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        switch (values[0]) {
                            case 0: // start loading
                                progressBar.setVisibility(View.VISIBLE);
                                break;
                            case -1:
                                String errInfo = "\u52a0\u8f7d\u9519\u8bef";
                                Toast.makeText(getActivity().getApplicationContext(), errInfo, Toast.LENGTH_SHORT).show();
                                break;
                            case 100: //end loading
                                progressBar.setVisibility(View.GONE);
                                break;
                        }
                    }
                };

                bigImageLoader.execute(url);

            } else {
                // Glide loads by URI string, so the path gets a file scheme here; the loaders
                // instead open the bare path with FileInputStream.
                url = "file://" + image.data;
                imageLoader.load(url).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        try {
                            String errInfo = "\u4e0b\u8f7d\u9519\u8bef";
                            Toast.makeText(getActivity().getApplicationContext(), errInfo, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                        // Returning false leaves Glide to carry on with its normal failure
                        // handling on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide hand the drawable on to the SimpleTarget
                        // below.
                        return false;
                    }
                }).into(new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageDrawable(glideDrawable);

                        // 长图（高超过宽的两倍）从顶部开始显示
                        boolean overflow = glideDrawable.getIntrinsicHeight() > glideDrawable.getIntrinsicWidth() * 2 ? true : false;
                        if (overflow) {
                            mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
                        } else {
                            // Normal proportions keep CENTER_INSIDE; the attacher is only
                            // refreshed for the new drawable.
                            mAttacher.update();
                        }
                    }
                });
            }

        }
    }

    /**
     * This matches by suffix, so "jpg", "JPEG", "image/png" and "image/jpeg" all qualify. A value
     * ending in a bare dot is treated as jpg, and an unknown (null) type does not qualify.
     */
    @SuppressLint("DefaultLocale")
    private boolean isJpgOrPng(String imageName) {
        if (imageName == null) return false;
        imageName = imageName.toLowerCase();
        if (imageName.endsWith(".")) imageName += "jpg";

        return imageName.endsWith("jpg") || imageName.endsWith("png") || imageName.endsWith("jpeg");
    }

    /**
     * 确定是否为大图，原则如下：
     * 1.图片的宽或高达到2048像素
     * 2.图片的宽高比超过二倍
     */
    private boolean isLargeSize(int iWidth, int iHeight) {

        // Returns true only when one side reaches 2048 and the truncated integer ratio exceeds 2.
        // So 1000x3000 gives 3 (true), 1000x2500 gives 2 (false) and 3000x3000 gives 1 (false).
        if (iWidth < 2048 && iHeight < 2048) {
            return false;
        } else if (iHeight / iWidth > 2 || iWidth / iHeight > 2) {
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 根据文件的扩展名判断对应MIME类型
     *
     * @param strFilePath 　文件名
     * @return　文件的MIME类型
     */
    private static String getMIMEType(String strFilePath) {

        String type = "*/*";
        int iDotPos = strFilePath.lastIndexOf(".");
        if (iDotPos < 0) {
            return type;
        }
        /* 获得文件的扩展名 */
        String end = strFilePath.substring(iDotPos, strFilePath.length()).toLowerCase();
        if (end == "")
            return type;

        if (end.equals(".jpg") || end.equals(".jpeg")) {
            type = "image/jpeg";
        } else if (end.equals(".png")) {
            type = "image/png";
        } else if (end.equals(".gif")) {
            type = "image/gif";
        } else if (end.equals(".bmp")) {
            type = "image/bmp";
        }

        return type;
    }

    /**
     * 异步加载gif图片
     */
    public static class GifDataLoader extends AsyncTask<String, Integer, GifDrawable> {
        /**
         * Static, so the task holds no reference to the fragment; the fragment's anonymous
         * subclass adds the UI callbacks.
         */
        Context context;
        /**
         * Set by stop; once true, no further progress values reach onProgressUpdate.
         */
        boolean stop = false;
        private static final String TAG = "GifDataLoader";

        public GifDataLoader(Context context) {
            // Keeps the application context rather than the activity that was passed in.
            this.context = context.getApplicationContext();
        }

        public void stop() {
            stop = true;
        }

        /**
         * An int overload: calls such as publishProgress(0) bind here rather than to the varargs
         * Integer form, so every report passes the stop check.
         */
        private void publishProgress(int progress) {
            if (stop) return;
            super.publishProgress(progress);
        }

        @Override
        protected GifDrawable doInBackground(String... params) {
            try {
                GifDrawable result = null;
                publishProgress(0);
                String url = params[0];
                // A null path returns null without reporting either -1 or 100.
                if (url != null) {
                    byte[] gif = get(url);
                    if (gif == null) {
                        publishProgress(-1);
                        return null;
                    }

                    // 100 is sent after reading but before decoding, so a decode failure can still
                    // be followed by -1.
                    publishProgress(100);
                    // GifDrawable's byte-array constructor throws IOException on data it cannot
                    // decode, which the catches below turn into -1 and null.
                    result = new GifDrawable(gif);
                }
                return result;
            }
            catch(OutOfMemoryError e) {
                publishProgress(-1);

                e.printStackTrace();
                return null;
            }
            catch (IOException e) {
                publishProgress(-1);

                e.printStackTrace();
                return null;
            }
            catch (Exception e) {
                publishProgress(-1);

                e.printStackTrace();
                return null;
            }
        }

        /**
         * 加载gif文件
         */
        public static byte[] get(String filename) {
            // Reads the whole file into memory; any failure is logged and turned into null, and
            // the stream is closed in finally either way.
            InputStream in = null;
            try {
                in = new FileInputStream(filename);
                byte[] data = null;

                if (in != null) {
                    // toByteArray reads to the end of the stream, so the full file is held in one
                    // array.
                    data = IOUtils.toByteArray(in);
                }

                return data;
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "Out of memory", e);
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "Unsupported encoding", e);
            } catch (IOException e) {
                Log.d(TAG, "IO exception", e);
            } catch (Exception e) {
                Log.d(TAG, "exception", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }
    }

    /**
     * 超大图像加载，采用分割小图进行显示至屏幕
     */
    public static class BigImageLoader extends AsyncTask<String, Integer, byte[]> {
        /**
         * Unlike GifDataLoader, this keeps the context exactly as it was passed.
         */
        Context context;
        boolean stop = false;
        private static final String TAG = "BigImageLoader";

        public BigImageLoader(Context context) {
            this.context = context;
        }

        public void stop() {
            stop = true;
        }

        private void publishProgress(int progress) {
            if (stop) return;
            super.publishProgress(progress);
        }

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                byte[] result = null;
                publishProgress(0);
                String url = params[0];
                if (url != null) {
                    // Returns the bytes undecoded; decoding happens in TileBitmapDrawable on the
                    // UI side.
                    byte[] image = get(url);

                    if (image == null) {
                        publishProgress(-1);
                        return null;
                    }

                    publishProgress(100);
                    result = image;
                }

                return result;
            }

            catch(OutOfMemoryError e) {
                publishProgress(-1);

                e.printStackTrace();
                return null;
            }
            catch (Exception e) {
                publishProgress(-1);

                e.printStackTrace();
                return null;
            }
        }

        /**
         * 加载图片文件
         */
        public static byte[] get(String filename) {
            // Same read-all-or-null logic as GifDataLoader.get, logged under this class's tag.
            InputStream in = null;
            try {
                in = new FileInputStream(filename);
                byte[] data = null;

                if (in != null) {
                    data = IOUtils.toByteArray(in);
                }

                return data;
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
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Any tap silences both loaders' progress reports and then finishes the host activity,
        // closing the viewer.
        if (gifImageLoader != null) {
            gifImageLoader.stop();
        }
        if (bigImageLoader != null) {
            bigImageLoader.stop();
        }
        getActivity().finish();
    }
}
