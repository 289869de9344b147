/*
 * Plays a semicolon-separated list of video URLs full screen, one after another, on a SurfaceView,
 * and returns a result code with a play time and the current index to the caller. Playback begins
 * once the surface is created; the MediaPlayer callbacks for prepared, completion and error either
 * move to the next URL or finish the activity. After each prepare, a handler message reschedules
 * itself every second to move the seek bar, hide the controller after a key-driven countdown,
 * enforce an optional maximum play time and show slow-network dialogs when the position stalls.
 * The player, its holder and the maximum play time are static fields shared across instances, and
 * are released in onStop and surfaceDestroyed.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnGenericMotionListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpUtility;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

/**
 * The lint suppression covers the anonymous progressHandler below, which keeps a reference to this
 * activity while messages are queued.
 */
@SuppressLint("HandlerLeak")
public class FullScreenVideoActivity extends Activity implements OnCompletionListener, OnPreparedListener, OnErrorListener, OnBufferingUpdateListener,OnGenericMotionListener {

    /**
     * Created lazily in videoPlay and set back to null after it is released, so a null value means
     * "no player, start again".
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Compared with getCurrentPosition, so it is in milliseconds; -1 disables the limit and is the
     * default when the intent has no max_playTime extra.
     */
    private static int mMaxPlayTime = -1;
    private SurfaceView surface;
    private String[] urlArray;

    private static SurfaceHolder surfaceHolder;
    private final SurfaceViewListener surfaceViewListener = new SurfaceViewListener();
    private static String TAG = "FullScreenVideoActivity";

    private ProgressBar mProgressBar = null;
    private LinearLayout controller;
    private SeekBar seekBar;
    private ImageButton pauseBtn;
    private TextView currentTimeTextView;
    private TextView videoTotalTextView;
    /**
     * Milliseconds the controller bar stays visible. Each tick subtracts 1000: starting at 2000,
     * it shows on ticks one and two, reaches 0, and hides on tick three.
     */
    private int timeout = 2000;
    private Dialog loadingDialog;
    private Dialog poorNetworkDialog;

    private static final int WHAT_SHOW_PROGRESS = 2;

    /**
     * Count of consecutive one-second ticks in which the position did not change while not paused;
     * seeking, the enter key and showing a dialog reset it.
     */
    private int loadVideoCostTime = 0;
    private int lastPlayPosition = 0;

    private boolean isOnPause = false;
    /**
     * Snapshot of isOnPause taken in onResume and onRestart and consumed by the next onPrepared.
     */
    private boolean isOnPauseFromResume = false;
    /**
     * Position in milliseconds to seek to after the next prepare; the tick overwrites it with the
     * live position every second.
     */
    private int playPosition = 0;

    private int mCurrentIndex = 0;
    private String videoTimeString;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private boolean isMouseDoubleClick = false;
    private boolean isSeekBarClick = false;
    private boolean isVideoPrepared = false;

    /**
     * Duration in milliseconds; getDuration can return -1 when no duration is known, which the
     * tick handler retries.
     */
    private int videoTimeLong;

    private static final int TIME_OUT = 5000;

    public static void actionStart(Context context, String videoUrl) {
        actionStart(context, videoUrl, "0");
    }

    public static void actionStart(Context context, String videoUrl, String maxPlayTime) {
        // AppContext.clickable debounces launches: it is cleared here and set again in
        // onCreateInit, so a second call before the activity starts is ignored.
        if (!AppContext.clickable)
            return;
        AppContext.clickable = false;
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra("video_urls", videoUrl);
        context.startActivity(intent);
    }

    /**
     * The context must be a CommonActivity because of the cast below; maxPlayTime is in
     * milliseconds and startIndex must be a valid position in the split URL list.
     */
    public static void startActivityForResult(Context context, String videoUrl, int requestCode, int maxPlayTime, int startIndex) {
        if (!AppContext.clickable)
            return;
        AppContext.clickable = false;
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra("video_urls", videoUrl);
        intent.putExtra("max_playTime", maxPlayTime);
        intent.putExtra("start_index", startIndex);
        ((CommonActivity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onCreateInit would still return the first intent and its
        // old extras.
        setIntent(intent);
        onCreateInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateInit();
    }

    private void onCreateInit() {
        // Shared by onCreate and onNewIntent, so a new intent re-inflates the layout and rebinds
        // every view from scratch.
        setContentView(R.layout.activity_full_screen_video_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String strUrls = getIntent().getStringExtra("video_urls");
        // For example "a.mp4;b.mp4" gives two entries; without the extra urlArray stays null and
        // surfaceCreated finishes with an error.
        if (strUrls != null)
            urlArray = strUrls.split(";");
        Intent intent = getIntent();
        mMaxPlayTime = intent.getIntExtra("max_playTime", -1);
        mCurrentIndex = intent.getIntExtra("start_index", 0);
        mFormatBuilder = new StringBuilder();
        // The Formatter appends into mFormatBuilder, which getShowTime empties before each use so
        // one builder can be reused.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        init();
        AppContext.clickable = true;
    }

    private void init() {
        surface = (SurfaceView) findViewById(R.id.surface);
        surface.setOnGenericMotionListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        pauseBtn = (ImageButton) this.findViewById(R.id.pause);
        controller = (LinearLayout) this.findViewById(R.id.controller);
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        currentTimeTextView = (TextView) findViewById(R.id.textView_showTime);
        videoTotalTextView = (TextView) findViewById(R.id.textView_totalTime);
        // 获取到SurfaceHolder对象
        surfaceHolder = surface.getHolder();
        // Playback does not start here; it waits for surfaceCreated, because the player needs a
        // live surface to draw on.
        surfaceHolder.addCallback(surfaceViewListener);
    }

    /**
     * Toggles the controller bar (seek bar and time labels), not the loading spinner in
     * mProgressBar.
     */
    private void showProgress(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        controller.setVisibility(visibility);
    }

    private class SurfaceViewListener implements Callback {
        @SuppressLint("NewApi")
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Rebinds the player to the surface whenever its size or format changes.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // mCurrentIndex comes from start_index and must be below urlArray.length.
            if (urlArray != null && urlArray.length > 0) {
                videoPlay(urlArray[mCurrentIndex]);
            } else {
                setResultCodeForFinish(Constant.RESULT_CODE_VIDEO_ERROR, mMaxPlayTime);
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stopping the one-second tick before release keeps it from polling the player while
            // it is torn down.
            if (progressHandler != null && progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
                progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
            }
            if (mediaPlayer != null) {
                try {
                    Log.e(TAG, "mediaplayer开始销毁");
                    // Any exception from reset or release is ignored, so the player field is then
                    // left as it was.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Log.e(TAG, "mediaplayer销毁成功");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reuses or creates the player, resets it, registers this activity for every callback, binds
     * it to the surface and prepares asynchronously; isVideoPrepared stays false until onPrepared,
     * so the pause toggle and seek bar ignore input until then.
     */
    private void videoPlay(String url) {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        isVideoPrepared = false;
        // 重置媒体播放器，准备播放
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        isOnPause = false;
        mediaPlayer.setOnPreparedListener(FullScreenVideoActivity.this);
        mediaPlayer.setOnCompletionListener(FullScreenVideoActivity.this);
        mediaPlayer.setOnErrorListener(FullScreenVideoActivity.this);
        mediaPlayer.setOnBufferingUpdateListener(FullScreenVideoActivity.this);

        surfaceHolder = surface.getHolder();
        // The holder keeps a listener once, so this adds none after init's.
        surfaceHolder.addCallback(surfaceViewListener);
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; onPrepared or onError follows on the main thread.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // setDataSource failed: report it, free the player, and finish with an error and a
            // play time of 0.
            Log.e(TAG, "error" + e);
            sendPlayErrorMessage("videoPlay error" + e);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            setResultCodeForFinish(Constant.RESULT_CODE_VIDEO_ERROR, 0);
        }
    }

    /**
     * Converts milliseconds to h:mm:ss, e.g. 3725000 gives second 3725, s 5, m 62 % 60 = 2, h 1,
     * so "1:02:05"; hours are not zero-padded.
     */
    private String getShowTime(int time) {
        int second = time / 1000;
        int s = second % 60;
        int m = second / 60 % 60;
        int h = second / 3600;
        mFormatBuilder.setLength(0);
        return mFormatter.format("%d:%02d:%02d", h, m, s).toString();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError" + what);
        Toast.makeText(this, "视频播放失败", Toast.LENGTH_LONG).show();
        setResultCodeForFinish(Constant.RESULT_CODE_VIDEO_ERROR, 0);
        sendPlayErrorMessage("onError what=" + what + "," + "extra=" + extra);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.start();
        mProgressBar.setVisibility(View.GONE);
        if (playPosition > 0) {
            // Setting -1 afterwards stops this prepare from seeking again before the next tick
            // refreshes the value.
            mp.seekTo(playPosition);
            playPosition = -1;
        }
        videoTimeLong = mp.getDuration();
        currentTimeTextView.setText("00:00:00");
        setSeekBarProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        // Starts the loop; each handled message posts the next one a second later.
        progressHandler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
        isVideoPrepared = true;
        // Both branches hide the pause icon; only the normal prepare path clears isOnPause.
        if (isOnPauseFromResume) {
            isOnPauseFromResume = false;
            pauseBtn.setVisibility(View.INVISIBLE);
        } else {
            isOnPause = false;
            pauseBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void setSeekBarProgress() {
        // With the maximum set to the duration in milliseconds, every seek bar progress value is a
        // playback position.
        seekBar.setMax(videoTimeLong);
        videoTimeString = getShowTime(videoTimeLong);
        videoTotalTextView.setText(videoTimeString);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        if (progressHandler != null && progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
            progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
        }
        if (mCurrentIndex < urlArray.length - 1) {
            mCurrentIndex++;
            // Zero means the next onPrepared performs no seek, so each following video starts from
            // its beginning.
            playPosition = 0;
            try {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDisplay(surfaceHolder);
                mp.setDataSource(FullScreenVideoActivity.this,
                        Uri.parse(urlArray[mCurrentIndex]));
                mp.prepareAsync();
            } catch (IOException e) {
                Log.e(TAG, "error" + e);
                sendPlayErrorMessage("videoPlay error" + e);
                mp.reset();
                mp.release();
                Toast.makeText(this, "视频播放失败", Toast.LENGTH_LONG).show();
                setResultCodeForFinish(Constant.RESULT_CODE_VIDEO_ERROR, 0);
            }
        } else {
            mp.reset();
            mp.release();
            // Play time is the last video's duration in whole seconds, e.g. 125400 ms gives 125.
            setResultCodeForFinish(10006, CommonUtility.toInteger(videoTimeLong / 1000));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onKeyBack();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    onKeyEnter();
                    break;
                default:
                    // Any other key keeps the controller visible for five more tick seconds.
                    timeout = TIME_OUT;
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void onKeyBack() {
        // Reports the current position in whole seconds, or 0 when the player has already been
        // released.
        setResultCodeForFinish(Constant.RESULT_CODE_VIDEO_PLAY_BACK, mediaPlayer != null ? CommonUtility.toInteger(mediaPlayer.getCurrentPosition() / 1000) : 0);
    }

    /**
     * Toggles pause on a prepared player; when the player is null, as after onStop or
     * surfaceDestroyed, the current URL is started again from scratch.
     */
    private void onKeyEnter() {
        loadVideoCostTime = 0;
        if (mediaPlayer != null) {
            if (isVideoPrepared) {
                if (mediaPlayer.isPlaying()) {
                    // The paused position is saved so that a later prepare can seek back to it.
                    playPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    pauseBtn.setVisibility(View.VISIBLE);
                    isOnPause = true;
                } else {
                    isOnPause = false;
                    mediaPlayer.start();
                    pauseBtn.setVisibility(View.GONE);
                }
            }
        } else {
            videoPlay(urlArray[mCurrentIndex]);
        }
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // The button state is a bitmask compared with equality here, so only exactly one pressed
        // button matches a case.
        int state = event.getButtonState();
        switch (state) {
            case MotionEvent.BUTTON_BACK:
            // The secondary stylus button is handled the same way as the back button.
            case MotionEvent.BUTTON_STYLUS_SECONDARY:
                onKeyBack();
                break;
            case MotionEvent.BUTTON_PRIMARY:
                // A primary click that just moved the seek bar is consumed once and does not count
                // toward the double click.
                if (!isSeekBarClick) {
                    if (v.getId() == R.id.surface) {
                        // Every second primary event calls onKeyEnter: the first sets the flag,
                        // the second toggles and clears it; before a duration is known the count
                        // restarts.
                        if (videoTimeLong > 0) {
                            if (isMouseDoubleClick) {
                                onKeyEnter();
                            }
                            isMouseDoubleClick = !isMouseDoubleClick;
                        } else {
                            isMouseDoubleClick = false;
                        }
                    }
                }
                isSeekBarClick = false;
                break;
            default:
                timeout = TIME_OUT;
                break;
        }

        // Returning false leaves the event unconsumed for other handlers.
        return false;
    }

    private class SeekBarChangeListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Seeks only for user changes; the tick's own setProgress calls just refresh the time
            // labels.
            if (progress >= 0 && isVideoPrepared) {
                if (fromUser && mediaPlayer != null) {
                    isSeekBarClick = true;
                    mediaPlayer.seekTo(progress);
                    loadVideoCostTime = 0;
                }
                currentTimeTextView.setText(getShowTime(progress));
                videoTotalTextView.setText(videoTimeString);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SHOW_PROGRESS) {
                int currentProgress = 0;
                if (mediaPlayer != null) {
                    // A negative duration from prepare is read again on each tick until it becomes
                    // positive, and only then is the seek bar set up.
                    if (videoTimeLong < 0) {
                        videoTimeLong = mediaPlayer.getDuration();
                        if (videoTimeLong > 0) {
                            setSeekBarProgress();
                        }
                    }
                    currentProgress = mediaPlayer.getCurrentPosition();
                    // For example a max of 30000 finishes with code 10001 on the first tick past
                    // 30 seconds; finish does not stop the rest of this tick.
                    if (mMaxPlayTime != -1 && currentProgress > mMaxPlayTime) {
                        setResultCodeForFinish(10001, mMaxPlayTime);
                    }
                    seekBar.setProgress(currentProgress);
                    playPosition = currentProgress;
                    sendMessageDelayed(obtainMessage(WHAT_SHOW_PROGRESS),
                            1000);
                    if (timeout <= 0) {
                        showProgress(false);
                    } else {
                        showProgress(true);
                        timeout = timeout - 1000;
                    }
                }
                // Playback has not advanced for about ten seconds: warn about a slow network
                if (lastPlayPosition == currentProgress && !isOnPause) {
                    loadVideoCostTime++;
                    // Stall detection also runs when the player is null, since currentProgress
                    // then stays 0; it stops only while isOnPause is true.
                    if (loadVideoCostTime > 9) {
                        // A stall under one second into the video is treated as failing to start,
                        // and later stalls as mid-play buffering, each with its own dialog.
                        if (currentProgress < 1000) {
                            if (poorNetworkDialog == null
                                    || !poorNetworkDialog.isShowing()) {
                                // Resetting the count means a dialog appears again only after
                                // another run of stalled ticks.
                                loadVideoCostTime = 0;
                                poorNetworkDialog = CommonUtility
                                        .showAnyKeyDismissFailedDialog(
                                                FullScreenVideoActivity.this,
                                                "当前网络较差,请稍后再试");
                            } else {
                                if (!poorNetworkDialog.isShowing()) {
                                    loadVideoCostTime = 0;
                                    poorNetworkDialog.show();
                                }
                            }

                        } else {
                            // The mid-play dialog is created once and shown again on later stalls
                            // whenever it is not already visible.
                            if (loadingDialog == null) {
                                loadingDialog = CommonUtility
                                        .showAnyKeyDismissFailedDialog(
                                                FullScreenVideoActivity.this,
                                                "当前网络较差,暂停一会试试");
                                loadVideoCostTime = 0;
                            } else {
                                if (!loadingDialog.isShowing()) {
                                    loadVideoCostTime = 0;
                                    loadingDialog.show();
                                }
                            }
                        }
                    }
                } else {
                    loadVideoCostTime = 0;
                }
                // Saved so the next tick can tell whether playback moved.
                lastPlayPosition = currentProgress;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        isOnPause = true;
        if (progressHandler != null
                && progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
            progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
        }
        if (mediaPlayer != null) {
            Log.e(TAG, "mediaplayer开始销毁");
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "mediaplayer销毁成功");
        }
    }

    /**
     * The caller receives the play time in PLAY_TIME and the current list index in
     * PLAY_VIDEO_INDEX, together with the result code, before the activity finishes.
     */
    private void setResultCodeForFinish(int resultCode, int playTime) {
        Intent intent = new Intent();
        intent.putExtra("PLAY_TIME", playTime);
        intent.putExtra("PLAY_VIDEO_INDEX", mCurrentIndex);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records whether playback was paused when the activity came back, for the next
        // onPrepared.
        isOnPauseFromResume = isOnPause;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isOnPauseFromResume = isOnPause;
    }

    private void sendPlayErrorMessage(String msg) {
        // Reports the URL at mCurrentIndex with the message, so urlArray must be non-null when
        // this is called.
        HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_VIDEO_PLAY_ERROR, 0, "TAG::" + TAG + "URL::" + urlArray[mCurrentIndex] + "," + msg);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

}
