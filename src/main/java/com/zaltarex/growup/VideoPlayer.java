/*
 * Full-screen activity that plays a Video passed as the "video" intent extra through a Vitamio
 * VideoPlayerProxy. It stops early if the Vitamio libraries fail the check. In portrait, the
 * player takes a 16:9 strip above a scrollable container. In landscape, the container is hidden
 * and the player fills the screen with the system bars hidden. Several listeners hide the bars
 * again whenever they reappear in landscape. The playback position is kept in currentPosition
 * across pause and state saving, and onPrepared seeks back to it.
 */
package com.zaltarex.growup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zaltarex.growup.bean.Video;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoPlayerProxy;

public class VideoPlayer extends Activity {

    private VideoPlayerProxy mVideoView;
    private String path = "http://vodcdn.video.taobao.com/oss/ali-video/dcc41b8939f79465b21921e894e164fe/video.flv/start_862/end_5537131/1.flv";
    private int orientation;
    private Button confrim;
    private EditText input;
    
    private Video video;
    private ScrollView container;
    /**
     * Portrait player height in pixels, computed once in onCreate.
     */
    private int height;
    /**
     * Position to seek to when the player is prepared; -1 means no position is saved.
     */
    private long  currentPosition = -1;
	private Handler handler;

    @Override
    public void onCreate(Bundle icicle) {
    	// requestWindowFeature has to run before any content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        int shortSide = Math.min(windowWidth, windowHeight);
        // The player takes 9/16 of the shorter screen side, so it stays 16:9 whatever the
        // orientation at launch. Example: 1080 gives 1080 * 9 / 16 = 607.
        height = shortSide * 9 / 16;
        setContentView(R.layout.activity_videoplayer);
        if (icicle != null) {
	        currentPosition = icicle.getLong("currentPosition", -1);
        }
        
        mVideoView = (VideoPlayerProxy) findViewById(R.id.surface_view);
        mVideoView.setTitleTextSize(18);
        container = (ScrollView) findViewById(R.id.container);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	hideSystemUI();
        	container.setVisibility(View.GONE);
        	ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
	        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	        mVideoView.setLayoutParams(lp);
        } else {
        	container.setVisibility(View.VISIBLE);
        	ViewGroup.LayoutParams p = mVideoView.getLayoutParams();
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			p.height = this.height;
			mVideoView.setLayoutParams(p);
        }

		// A message with what 1 hides the system bars again, but only in landscape.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	
						hideSystemUI();
					}
					break;
				}
			}
		};


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				
				// The fullscreen bit is cleared when the bars come back, for example after a
				// swipe, so in landscape they are hidden again.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						hideSystemUI();
					}
				}
			}
		});
        input = (EditText) findViewById(R.id.input);
        confrim = (Button) findViewById(R.id.confirm);
        // Plays whatever address is typed into the input field.
        confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(input.getText().toString());
				mVideoView.setVideoURI(uri);
			}
		});
        
        mVideoView.setOnBackPressedListener(new VideoPlayerProxy.OnBackPressedListener() {
			@Override
			public void onBackPressed() {
				mVideoView.finish();
				finish();
			}
		});

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.finish();
				finish();
			}
		});

        // Seeks only when a position was restored or saved before; a fresh start plays from the
        // beginning.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (currentPosition != -1) {
					mVideoView.seekTo(currentPosition);
				}
			}
		});
        
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});
        
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {
                // Both this error and code 200 reload the current video's URL; any other error
                // code is ignored here.
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                	if (video != null) {
			    		Uri uri = Uri.parse(video.getVideoUrl());
						mVideoView.setVideoURI(uri);
			    	}
                    break;
                case 200:
                	if (video != null) {
			    		Uri uri = Uri.parse(video.getVideoUrl());
						mVideoView.setVideoURI(uri);
			    	}
                    break;
                }
				return false;
			}
		});

        if (getIntent().getExtras() != null) {
	        video = getIntent().getExtras().getParcelable("video");
        }
        // All listeners are set before the URI, so the prepare and error callbacks cover this
        // first load.
        if (video != null) {
        	mVideoView.setTitle(video.getTitle());
        	Uri uri = Uri.parse(video.getVideoUrl());
        	mVideoView.setVideoURI(uri);
        }
    }
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	mVideoView.finish();
		finish();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Saved here so that onSaveInstanceState and the prepare listener can use it.
    	currentPosition = mVideoView.getCurrentPosition();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putLong("currentPosition", currentPosition);
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Playback starts on every resume unless it is already playing, including right after
    	// onCreate.
    	if (!mVideoView.isPlaying())
    		mVideoView.play();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The orientation is read from the resources, not from newConfig; the branches repeat the
    	// layout choices made in onCreate.
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		hideSystemUI();
        	container.setVisibility(View.GONE);
        	ViewGroup.LayoutParams p = mVideoView.getLayoutParams();
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoView.setLayoutParams(p);
			mVideoView.setVideoLayout(1, 0);
    	} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		showSystemUI();
    		container.setVisibility(View.VISIBLE);
    		ViewGroup.LayoutParams p = mVideoView.getLayoutParams();
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			p.height = this.height;
			mVideoView.setLayoutParams(p);
			mVideoView.setVideoLayout(1, 0);
    	} 
    	
    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Regaining focus, for example after a dialog closes, can bring the bars back, so
    	// landscape hides them again.
    	if (hasFocus) {
    		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			hideSystemUI();
    		}
    	}
    }
    
    private int dp2px(int dp) {
    	// Converts dp to pixels with the screen density. Example: 10 dp at density 2.0 gives 20
    	// px.
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    @SuppressLint("NewApi")
	private void hideSystemUI() {  
    	// Before Jelly Bean only the window fullscreen flag is available. Jelly Bean up to KitKat
    	// hides the status bar with system UI flags. KitKat and later also hide navigation, and
    	// the sticky immersive flag lets swiped bars show briefly and hide again.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	} else {
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                		  | View.SYSTEM_UI_FLAG_LOW_PROFILE  
                		  | View.SYSTEM_UI_FLAG_FULLSCREEN 
                		  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        	} else {
        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
              		  | View.SYSTEM_UI_FLAG_LOW_PROFILE  
              		  | View.SYSTEM_UI_FLAG_FULLSCREEN 
              		  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              		  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
              		  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              		  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        	}
    	}
    	
    }  

    @SuppressLint("NewApi")
	private void showSystemUI() {  
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    		// The mask clears FLAG_FULLSCREEN while FLAG_FORCE_NOT_FULLSCREEN is set, which brings
    		// the status bar back.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	} else {
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
		        // Setting only the stable layout flag clears the fullscreen and navigation flags
		        // set by hideSystemUI.
		        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    		} else {
		        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    		}
    	}
    	
    }  
}
