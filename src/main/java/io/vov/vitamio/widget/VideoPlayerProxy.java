/*
 * Wraps a VideoPlayer in a frame with its own overlaid controls: a top bar with a back button and
 * title, a bottom bar with elapsed time, a 0–1000 seek bar and total time, a central start/pause
 * button and a speed label. Once the player is prepared, the controls appear and a handler loop
 * refreshes the bar, times and play icon about once per second, while a separate message hides the
 * controls after three seconds. Dragging the seek bar halts the refresh loop and seeks on release,
 * and taps between the two bars toggle the controls. The remaining public methods mostly forward
 * to the wrapped player.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;

public class VideoPlayerProxy extends FrameLayout {

    /**
     * Message codes for mHandler: HIDE_PROGRESS hides the overlay, SHOW_PROGRESS runs one refresh
     * of the progress display and schedules the next.
     */
    private static final int HIDE_PROGRESS = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Milliseconds the overlay stays up after show() before HIDE_PROGRESS hides it.
     */
    private static final int sDefaultTimeout = 3000;

    ImageButton back;
    RelativeLayout topController;
    TextView name;
    RelativeLayout bottomController;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private SeekBar mProgress;
    ImageButton startPause;
    TextView speed;
    /**
     * Duration in milliseconds as last read by setProgress(); it stays 0 until the first refresh,
     * so seek-bar drags before then snap back to 0.
     */
    private long mDuration;
    /**
     * True between the start and stop of a seek-bar drag; while set, the refresh loop stops
     * rescheduling and the auto-hide keeps waiting.
     */
    boolean mDragging = false;

    /**
     * Each constructor builds the child views and listeners through init(), then fetches the
     * AudioManager that the seek-bar callbacks use to mute the music stream.
     */
    public VideoPlayerProxy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initController();
    }

    public VideoPlayerProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initController();
    }

    public VideoPlayerProxy(Context context) {
        super(context);
        init();
        initController();
    }

    /**
     * Builds the whole view tree in code, adding children in drawing order: the video fills the
     * frame first, and the bars and buttons added after it draw on top. Listeners are bound last,
     * after every view they reference exists.
     */
    void init() {
        videoView = new VideoPlayer(getContext());
        videoView.setClickable(false);
        // Assigning videoView here means VideoPlayer is a MediaPlayerControl; this same object is
        // used for progress polling and seeking.
        mPlayer = videoView;
        LayoutParams vp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoView.setLayoutParams(vp);
        this.addView(videoView);

        topController = new RelativeLayout(getContext());
        LayoutParams top = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                dp2px(50), Gravity.TOP);
        topController.setLayoutParams(top);
        this.addView(topController);
        // ARGB colour with low alpha, so the video shows through the bar.
        topController.setBackgroundColor(0x22000000);

        back = new ImageButton(getContext());
        // An explicit id lets the title's RIGHT_OF rule refer to this button, since RelativeLayout
        // rules address views by id.
        back.setId(125);
        RelativeLayout.LayoutParams backp = new RelativeLayout.LayoutParams(dp2px(50), dp2px(50));
        backp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back.setLayoutParams(backp);
        topController.addView(back);
        // Alpha 0 makes the background fully transparent, leaving only the icon visible.
        back.setBackgroundColor(0x00ffffff);
        back.setImageResource(R.drawable.scrubber_back);

        name = new TextView(getContext());
        RelativeLayout.LayoutParams namep = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        namep.addRule(RelativeLayout.RIGHT_OF, back.getId());
        namep.addRule(RelativeLayout.CENTER_VERTICAL);
        name.setLayoutParams(namep);
        topController.addView(name);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setText("");

        bottomController = new RelativeLayout(getContext());
        LayoutParams bp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp2px(50),
                Gravity.BOTTOM);
        bottomController.setLayoutParams(bp);
        this.addView(bottomController);
        bottomController.setPadding(dp2px(5), 0, dp2px(5), 0);
        bottomController.setBackgroundColor(0x22000000);

        mCurrentTime = new TextView(getContext());
        // Ids 123 and 124 let the seek bar be placed between the two time labels with RIGHT_OF and
        // LEFT_OF.
        mCurrentTime.setId(123);
        RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cp.addRule(RelativeLayout.CENTER_VERTICAL);
        cp.setMargins(3, 0, 0, 0);
        mCurrentTime.setLayoutParams(cp);
        bottomController.addView(mCurrentTime);
        mCurrentTime.setTextColor(Color.WHITE);
        mCurrentTime.setText("--:--");

        mEndTime = new TextView(getContext());
        mEndTime.setId(124);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tp.addRule(RelativeLayout.CENTER_VERTICAL);
        tp.setMargins(0, 0, 3, 0);
        mEndTime.setLayoutParams(tp);
        bottomController.addView(mEndTime);
        mEndTime.setTextColor(Color.WHITE);
        mEndTime.setText("--:--");

        mProgress = new SeekBar(getContext());

        // MATCH_PARENT width combined with RIGHT_OF and LEFT_OF stretches the bar across the gap
        // between the time labels.
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sp.addRule(RelativeLayout.RIGHT_OF, mCurrentTime.getId());
        sp.addRule(RelativeLayout.LEFT_OF, mEndTime.getId());
        sp.addRule(RelativeLayout.CENTER_VERTICAL);
        mProgress.setLayoutParams(sp);
        mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_dark));
        mProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_dark));
        mProgress.setMinimumHeight(dp2px(13));
        mProgress.setThumb(getResources().getDrawable(R.drawable.scrubber_control_selector_holo));
        mProgress.setThumbOffset(dp2px(16));
        // Progress is kept in thousandths of the duration, so 500 means halfway;
        // onProgressChanged, onStopTrackingTouch and setProgress all scale by 1000.
        mProgress.setMax(1000);
        bottomController.addView(mProgress);


        startPause = new ImageButton(getContext());
        // Centred 90dp button drawn over the video; updatePausePlay() switches its icon.
        LayoutParams ip = new LayoutParams(dp2px(90), dp2px(90), Gravity.CENTER);
        startPause.setLayoutParams(ip);
        this.addView(startPause);
        startPause.setBackgroundColor(0x00ffffff);
        startPause.setScaleType(ImageView.ScaleType.FIT_CENTER);
        startPause.setImageResource(R.drawable.mediacontroller_pause_selector);


        speed = new TextView(getContext());
        LayoutParams spp = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The top margin shifts the speed label down from the centre, below the start/pause
        // button.
        spp.setMargins(0, dp2px(46), 0, 0);
        speed.setLayoutParams(spp);
        speed.setTextColor(Color.WHITE);
        speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        this.addView(speed);

        bindClick();
        bindEvent();
    }

    /**
     * Looks up the system AudioManager; it must be set before any seek-bar drag, which mutes and
     * unmutes the music stream through it.
     */
    private boolean initController() {
        mAM = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    /**
     * Client callback stored by setOnPreparedListener and called by the internal prepared listener
     * after the overlay is shown.
     */
    MediaPlayer.OnPreparedListener onPreparedListener;

    private void bindEvent() {
        // The player's own prepared listener belongs to this proxy: on prepare it shows the
        // overlay (arming the three-second hide), starts the SHOW_PROGRESS refresh loop, then
        // forwards to any client listener.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                show();
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    private void bindClick() {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed();
                }
            }
        });
        // Toggles playback only; the icon changes on the next SHOW_PROGRESS refresh, about a
        // second later at most, or when show() runs.
        startPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar bar) {
                mDragging = true;
                // Sound is muted during a drag only with instant seeking, because then every
                // movement seeks the player.
                if (mInstantSeeking)
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // Changes made by setProgress() in code are ignored, so the refresh loop never
                // triggers a seek.
                if (!fromuser)
                    return;

                // Without a known duration no position can be computed, so the thumb is put back
                // at 0.
                if (mDuration <= 0) {
                    mProgress.setProgress(0);
                    return;
                }

                // the seek bar runs from 0 to 1000
                long newposition = (mDuration * progress) / 1000L;
                // newposition is in milliseconds; e.g. mDuration 120000 and progress 250 give
                // 30000, which the elapsed label shows during the drag.
                String time = StringUtils.generateTime(newposition);
                if (mInstantSeeking)
                    mPlayer.seekTo(newposition);
                if (mCurrentTime != null)
                    mCurrentTime.setText(time);
            }

            public void onStopTrackingTouch(SeekBar bar) {
                // Without instant seeking the only seek happens here, on release, from the final
                // thumb position. The stream is unmuted either way, and the refresh loop, halted
                // during the drag, resumes after one second.
                if (!mInstantSeeking)
                    mPlayer.seekTo((mDuration * bar.getProgress()) / 1000L);
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                mDragging = false;
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        });
    }

    /**
     * Reads position and duration from the player, moves the thumb to the position in thousandths
     * and the secondary bar to the buffer level, caches the duration and updates both time labels.
     * Returns the position in milliseconds, or 0 without reading anything when there is no player
     * or a drag is under way, so the user's thumb is not overwritten.
     */
    private long setProgress() {
        long position = 0;
        if (mPlayer == null || mDragging) {
            return position;
        }
        position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            // Guards the division; e.g. position 30000 of 120000 ms gives 1000*30000/120000 = 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // A percentage times 10 fits the 0–1000 bar range, e.g. 40 becomes 400.
            mProgress.setSecondaryProgress(percent * 10);
        }

        // Cached even when 0 or negative; onProgressChanged reads it and refuses to seek in that
        // case.
        mDuration = duration;

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));

        return position;
    }

    /**
     * show() and hide() do nothing when the overlay is already in the requested state, so these
     * can be called repeatedly.
     */
    public void showController() {
        show();
    }

    public void hideController() {
        hide();
    }

    public boolean isControllerShowing() {
        return mShowing;
    }

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread
     * constructing the view, so its messages run on that thread alongside the view's other work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case HIDE_PROGRESS:
                    // The overlay is not hidden mid-drag; the check is retried every three seconds
                    // until the drag ends.
                    if (mDragging)
                        mHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, sDefaultTimeout);
                    else
                        hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay aligns the next refresh with the next whole second of
                        // playback: at position 12340 ms it is 1000 - 340 = 660 ms. Nothing is
                        // rescheduled while dragging; onStopTrackingTouch restarts the loop.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };


    /**
     * Makes the overlay visible and arms the auto-hide; when already showing it does nothing, so
     * repeated calls do not stack HIDE_PROGRESS messages.
     */
    private void show() {
        if (!mShowing) {
            mShowing = true;
            startPause.setVisibility(VISIBLE);
            topController.setVisibility(VISIBLE);
            bottomController.setVisibility(VISIBLE);
            updatePausePlay();
            mHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, sDefaultTimeout);
        }
    }

    /**
     * Removes any pending auto-hide so a later show() starts a fresh three-second timeout;
     * INVISIBLE keeps the views' layout space.
     */
    private void hide() {
        if (mShowing) {
            mShowing = false;
            mHandler.removeMessages(HIDE_PROGRESS);
            startPause.setVisibility(INVISIBLE);
            topController.setVisibility(INVISIBLE);
            bottomController.setVisibility(INVISIBLE);
        }
    }

    /**
     * Skipped while hidden; show() calls it so the icon is right whenever the overlay appears.
     */
    private void updatePausePlay() {
        if (!mShowing)
            return;
        if (videoView.isPlaying()) {
            startPause.setImageResource(R.drawable.mediacontroller_pause_selector);
        } else {
            startPause.setImageResource(R.drawable.mediacontroller_start_selector);
        }
    }

    /**
     * Only an ACTION_DOWN in the band between the two bars toggles the overlay, so touches on the
     * bars leave it as is. Returning true claims the rest of each gesture for this view. Example:
     * at density 2.0 each bar is 100 px, so in an 800 px tall view only y between 100 and 700
     * toggles.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getY() > dp2px(50) && event.getY() < getHeight() - dp2px(50)) {
                if (!mShowing) {
                    show();
                } else {
                    hide();
                }
            }
        }
        return true;
    }

    /**
     * Converts dp to pixels with the display density and truncates; e.g. 50 dp at density 2.0
     * gives 100 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    VideoPlayer videoView;
    /**
     * When true, each drag movement seeks at once with sound muted; when false the seek waits for
     * release.
     */
    private boolean mInstantSeeking = false;
    private AudioManager mAM;


    /**
     * Same object as videoView, seen through the control interface; setProgress() checks it for
     * null.
     */
    private MediaController.MediaPlayerControl mPlayer;
    /**
     * Whether the overlay is visible; read by show(), hide(), updatePausePlay(), onTouchEvent()
     * and isControllerShowing().
     */
    boolean mShowing = false;


    public VideoPlayer getVideoPlayer() {
        return videoView;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void play() {
        videoView.start();
    }

    /**
     * Null or empty paths are ignored, leaving the current video unchanged.
     */
    public void setVideoPath(String path) {
        if (TextUtils.isEmpty(path))
            return;
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void pause() {
        videoView.pause();
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        videoView.setVideoLayout(layout, aspectRatio);
    }

    /**
     * Stops playback and the refresh loop; an auto-hide message already queued still runs.
     */
    public void finish() {
        videoView.stopPlayback();
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Off the window the progress loop would go on polling the player and holding this view;
        // a new prepare starts it again.
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void seekTo(long msec) {
        videoView.seekTo(msec);
    }

    /**
     * A null title is ignored and the previous text stays.
     */
    public void setTitle(String title) {
        if (name != null && title != null) {
            name.setText(title);
        }
    }

    /**
     * A null string is ignored and the previous text stays.
     */
    public void setSpeedText(String s) {
        if (speed != null && s != null) {
            speed.setText(s);
        }
    }

    public void setTitleTextSize(int sp) {
        if (name != null) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * Key presses go straight to the player, and the result is whatever it returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return videoView.onKeyDown(keyCode, event);
    }

    /**
     * Completion, error and info listeners are handed straight to the player, unlike the prepared
     * listener.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        videoView.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Stored rather than passed to the player, so the internal listener from bindEvent stays
     * installed and calls this one after its own work.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        videoView.setOnErrorListener(onErrorListener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        videoView.setOnInfoListener(onInfoListener);
    }

    OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener l) {
        this.onBackPressedListener = l;
    }

    /**
     * Called when the top bar's back button is clicked; nothing happens if no listener is set.
     */
    public interface OnBackPressedListener {
        public void onBackPressed();
    }

}
