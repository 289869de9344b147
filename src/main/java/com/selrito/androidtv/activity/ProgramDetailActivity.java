/*
 * Shows one program's detail page: it fetches the program's data over HTTP, builds the focusable
 * video list, and plays a chosen video either inline on a SurfaceView through a MediaPlayer or by
 * launching FullScreenVideoActivity, depending on AppContext.isVideoSupportScreenChange. Playback
 * state is shared through mediaPlayer, mCurrentIndex, playerPauseType (-1 playing or idle, 0
 * paused, 1 stopped at the free-preview limit, 2 finished the last video) and old_duration. A
 * one-second handler tick drives the seek bar, the loading spinner, the free-preview cutoff and
 * the watch-point reward. A Timer and the lifecycle callbacks report positions through
 * savePlayHistoryLog, which drops repeats. startVideoPlayer does nothing until the surface exists;
 * onStop and surfaceDestroyed release the player and keep its position, and onResume or
 * surfaceCreated rebuild it and seek back.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnGenericMotionListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CommonResultData;
import com.selrito.androidtv.entity.ProgramDetailData;
import com.selrito.androidtv.entity.ProgramVideoItemData;
import com.selrito.androidtv.entity.WatchGetPoint;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.LoginOrRegisterUtility;
import com.selrito.androidtv.util.OrderUtility;
import com.selrito.androidtv.widget.VerticalFlowLayout;
import com.selrito.androidtv.widget.VerticalScrollView;
import com.selrito.androidtv.widget.VideoListItemView;
import com.selrito.androidtv.widget.ZoomButtonView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 节目详情页
 */
@SuppressLint("HandlerLeak")
public class ProgramDetailActivity extends CommonActivity implements
        OnClickListener, OnKeyListener, OnFocusChangeListener,
        OnCompletionListener, OnPreparedListener, OnErrorListener,OnGenericMotionListener {

    /**
     * Used as the log tag and also prefixed into the text of every play-error report built by
     * sendPlayErrorMessage.
     */
    private static final String TAG = "ProgramDetailActivity";
    /**
     * Request code handed to FullScreenVideoActivity; onActivityResult reads the returned play
     * time and video index only for this code.
     */
    private static final int REQUEST_CODE_PLAY = 2000;

    /**
     * currentProgramID comes from the "program_id" extra and is sent with every request;
     * curColumnName is resolved from curColumnId after the first load and passed on to
     * RelatedActivity.
     */
    private String currentProgramID, curColumnName;
    /**
     * Parsed from the "column_id" extra; when it comes out as 0, the first detail response
     * replaces it with the program's own column id.
     */
    private int curColumnId;
    /**
     * Replaced by every detail response, including failed ones, because the handler assigns
     * msg.obj before it checks msg.what.
     */
    private ProgramDetailData programDetailData = null;

    private RelativeLayout detailContent;

    private TextView programNameView, programDescView;
    private ImageView popstarView = null;

    public ZoomButtonView favoriteMenu, relatedMenu, orderMenu;

    private TextView columnNameView, watchHot;

    private VerticalFlowLayout videoListView;

    /**
     * The list item to return to when the user presses left on the player; set from outside
     * through setLastFocusVideo.
     */
    private VideoListItemView lastFocusVideoItem = null;

    private RelativeLayout videoCoverContainer, playerContainer,
            qrCodeContainer, playListContainer;
    private ImageView videoCoverImage, videoPlayerFocus, fullscreenIcon,
            playerPauseIcon, videoListFocus;
    private TextView playTips, fullscreenTips;
    private ImageView qrImage;

    /**
     * Set by the image-loader callbacks; zoomPlayer shows the QR container again on leaving full
     * screen only when this is true.
     */
    private boolean qrLoaded = false;

    private ImageView moreIcon;

    private VerticalScrollView videoListScroller;

    /**
     * Replaced by the program's list on the first load; positions here match the child order of
     * videoListView and the integer tag on each item.
     */
    private ArrayList<ProgramVideoItemData> videoList = new ArrayList<ProgramVideoItemData>();

    /**
     * Starts from the detail data, is forced to false for anonymous users on fee type 1 who have
     * not ordered, and becomes true in orderSuccess.
     */
    public boolean hasPermission = false;

    /**
     * Mirrors the server's favorite flag; it is flipped after each successful update and chooses
     * whether the next request adds or removes.
     */
    private boolean favorited = false;

    /**
     * Length of the free preview of the first video; it is compared with player positions and
     * seek-bar progress, both in milliseconds.
     */
    private int timeForFree;

    /**
     * False after the user moved right from the order menu onto the player; a left press on the
     * player then goes back to the order menu instead of the list.
     */
    private boolean videoFocusFromList = true;

    /**
     * True while zoomPlayer has enlarged the inline player; dispatchKeyEvent, onKey and
     * onGenericMotion all branch on it.
     */
    private boolean isVideoFullScreen = false;

    // 当前播放time
    private TextView currentTimeTextView;
    // 总时长time
    private TextView videoTotalTextView;
    // seekbar
    private SeekBar positionSeekBar;

    // 播放控制layout
    private LinearLayout controller;
    /**
     * Null whenever no player exists; created in startVideoPlayer or videoPlayerLoop and released
     * by startVideoPlayer(false, ...) or by the IOException paths.
     */
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no video has been chosen yet; otherwise an index into videoList and videoListView.
     */
    private int mCurrentIndex = -1;
    /**
     * The list item currently marked selected and playing; the old one is unmarked before a new
     * one is marked.
     */
    private VideoListItemView currentPlayView = null;

    private SurfaceView videoView;
    private SurfaceHolder surfaceHolder;

    /**
     * False from the start of each load until onPrepared; the seek-bar listener ignores progress
     * changes while it is false.
     */
    private boolean isPrepared;

    // 退出时的位置
    private int pausePosition;
    // 总时间
    private int videoTimeLong;
    /**
     * The single message type of progressHandler; every path removes pending ones before posting,
     * so one tick chain runs at a time.
     */
    private final int WHAT_SHOW_PROGRESS = 2;
    // 格式化时间
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Last position in ms that a tick accepted; the next tick compares against it to detect stalls
     * and jumps, and it is the play time sent to the history log.
     */
    private int old_duration;
    private String videoTimeString;
    /**
     * Countdown in ms that keeps the full-screen controller visible; key presses and mouse motion
     * reset it to TIME_OUT.
     */
    private int timeout = TIME_OUT;
    private static final int TIME_OUT = 5000;
    private ProgressBar mProgressBar = null;
    /**
     * Flips on every tick, so the stall check that shows the spinner runs on every second tick.
     */
    private boolean willCheckLoading = false;
    /**
     * -1 playing or nothing loaded, 0 paused, 1 stopped at the free-preview limit, 2 the last
     * video finished.
     */
    private int playerPauseType = -1;
    /**
     * Set when onStop finds a player, or when the surface is destroyed mid-play; onResume or
     * surfaceCreated then rebuild the player and clear it.
     */
    private boolean playingOnPause = false;
    /**
     * Once true, getWatchPoint sends no more reward requests for this screen; set after the
     * request goes out or when right is pressed in full screen.
     */
    private boolean memberScoreGot = false;
    /**
     * startVideoPlayer returns at once while this is false, so nothing can be started or released
     * before the surface exists.
     */
    public boolean surfaceCreated = false;

    private WatchGetPoint watchGetPoint;

    private Timer timer;
    /**
     * Started once from onCreate and cancelled in onDestroy; the task runs on the Timer's thread,
     * and savePlayHistoryLog is synchronized so its duplicate check does not interleave with
     * main-thread calls.
     */
    private void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reports the last position. savePlayHistoryLog drops repeats, so a request goes
                // out only when the index or the position changes. Timer runs this on its own
                // thread, first after 3 s, then every 5 s.
                savePlayHistoryLog(old_duration, mCurrentIndex);
            }

        }, 3000, 5000);
    }

    /**
     * Opens the page with an empty column id; onCreate then takes the column from the program data
     * when the parsed id is 0.
     */
    public static void actionStart(Context context, Object currentProgramID) {
        actionStart(context,currentProgramID,"");
    }
    /**
     * AppContext.clickable is cleared here and set back in onCreate, so further clicks are ignored
     * until the new page has been created. Both ids are passed as strings built with "" +, so a
     * null argument becomes "null".
     */
    public static void actionStart(Context context, Object currentProgramID, Object columnID) {
        if (!AppContext.clickable) {
            return;
        }
        AppContext.clickable=false;
        Intent intent = new Intent(context, ProgramDetailActivity.class);
        intent.putExtra("program_id", ""+currentProgramID);
        intent.putExtra("column_id", ""+columnID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The formatter must exist before any tick formats a time. The first detail request uses
        // update=true so its response fills the list, and only then can the timer report history
        // against videoList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail_layout);
        setApplicationLogo();
        setBackground();
        currentProgramID = getIntent().getStringExtra("program_id");
        curColumnId = CommonUtility.toInteger(getIntent().getStringExtra("column_id"));
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        initView();
        getCurrentProgramDetailData(true);
        AppContext.clickable=true;
        initTimer();
    }

    /**
     * Binds every view and wires the listeners. The surface callback is added only when inline
     * playback is supported, so otherwise surfaceCreated is not set from here and list clicks go
     * to the full-screen activity.
     */
    private void initView() {
        lastFocusVideoItem = null;

        detailContent = (RelativeLayout) findViewById(R.id.details_content);

        programNameView = (TextView) findViewById(R.id.program_name_view);

        popstarView = (ImageView) findViewById(R.id.program_pop_star_view);
        programNameView.getPaint().setFakeBoldText(true);

        programDescView = (TextView) findViewById(R.id.program_desc_view);

        favoriteMenu = (ZoomButtonView) findViewById(R.id.program_favorite_menu);
        favoriteMenu.setViewBg(R.drawable.menu_bg_favorite);
        favoriteMenu.setIcon(R.drawable.favorite_normal);
        favoriteMenu.setText(getResources().getString(
                R.string.program_detail_menu_favorite));
        favoriteMenu.setOnClickListener(this);
        favoriteMenu.setOnKeyListener(this);

        relatedMenu = (ZoomButtonView) findViewById(R.id.program_related_menu);
        relatedMenu.setViewBg(R.drawable.menu_bg_related);
        relatedMenu.setIcon(R.drawable.related_normal);
        relatedMenu.setText(getResources().getString(
                R.string.program_detail_menu_related));
        relatedMenu.setOnClickListener(this);
        relatedMenu.setOnKeyListener(this);

        orderMenu = (ZoomButtonView) findViewById(R.id.program_order_menu);
        orderMenu.setViewBg(R.drawable.menu_bg_order);
        orderMenu.setIcon(R.drawable.order_normal);
        orderMenu.setText(getResources().getString(
                R.string.program_detail_menu_order));
        orderMenu.setOnClickListener(this);
        orderMenu.setOnKeyListener(this);

        columnNameView = (TextView) findViewById(R.id.column_name);
        watchHot = (TextView) findViewById(R.id.watch_hot);
        if (AppContext.isHideShowTheme()) {
            columnNameView.setVisibility(View.INVISIBLE);
        }

        playListContainer = (RelativeLayout) findViewById(R.id.program_play_list_container);
        videoListFocus = (ImageView) findViewById(R.id.list_item_focus_view);
        videoListView = (VerticalFlowLayout) findViewById(R.id.program_video_list);
        videoListView.setOnItemClickedListener(new VerticalFlowLayout.onItemClickListener() {
            @Override
            public void onItemClicked(VideoListItemView target) {
                // The tag is the item's index, set in initContentList.
                int index = (Integer) target.getTag();
                if (AppContext.isVideoSupportScreenChange) {
                    if (hasPermission) {
                        playTips.setVisibility(View.GONE);
                        // Switching videos: the old video's position is logged first, then the
                        // existing player is reused through videoPlayerLoop, or a new one is built
                        // when none exists.
                        if (index != mCurrentIndex) {
                            if (old_duration > 0) {
                                savePlayHistoryLog(old_duration, mCurrentIndex);
                            }
                            if(mediaPlayer != null){
                                videoPlayerLoop(true, index);
                            } else {
                                startVideoPlayer(true, index);
                            }
                        } else {
                            // Same video clicked again: -1 means it is already playing, so nothing
                            // happens; 0 resumes through startVideoPlayer; 1 and 2 reload it
                            // through videoPlayerLoop.
                            if (playerPauseType == -1) return;
                            if (playerPauseType == 0) {
                                playerPauseIcon.setVisibility(View.GONE);
                                startVideoPlayer(true, index);
                            } else {
                                videoPlayerLoop(true, index);
                            }
                            playerPauseType = -1;
                        }
                    } else {
                        // Without permission only the first video may play, and only while a free
                        // preview exists and it has not stopped at the limit; a playing preview is
                        // not restarted.
                        if (index == 0 && timeForFree > 0 && playerPauseType != 1) {
                            if(mediaPlayer == null || !mediaPlayer.isPlaying()) {
                                mCurrentIndex = index;
                                startVideoPlayer(true, mCurrentIndex);
                            }
                        } else {
                            // Any other item pauses playback, marks it paused (0) and asks the
                            // user to order.
                            fullscreenIcon.setVisibility(View.GONE);
                            fullscreenTips.setVisibility(View.GONE);
                            playerPauseIcon.setVisibility(View.VISIBLE);
                            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playerPauseType = 0;
                            }
                            showOrderProductdialog();
                        }
                    }
                } else {
                    // Inline playback unsupported: the clicked index is played by
                    // FullScreenVideoActivity.
                    startFullScreenPlay(index);
                }
            }
        });
        videoListScroller = (VerticalScrollView) findViewById(R.id.video_list_scroller);
        // The scroller needs the fixed item height to move its focus image from item to item.
        videoListScroller
                .setItem_height((int) getResources().getDimension(R.dimen.video_list_item_height));
        videoListScroller.setFocusImage(videoListFocus);
        moreIcon = (ImageView) findViewById(R.id.more_image_icon);
        playerContainer = (RelativeLayout) findViewById(R.id.video_player_container);
        playerContainer.setOnKeyListener(this);
        playerContainer.setOnFocusChangeListener(this);
        playerContainer.setOnClickListener(this);
        // Mouse buttons reach onGenericMotion, which handles the full-screen exit and the
        // controller timeout.
        playerContainer.setOnGenericMotionListener(this);
        videoPlayerFocus = (ImageView) findViewById(R.id.video_player_focus);

        videoCoverContainer = (RelativeLayout) findViewById(R.id.detail_video_cover_container);
        videoCoverImage = (ImageView) findViewById(R.id.detail_video_cover_image);

        fullscreenIcon = (ImageView) findViewById(R.id.full_screen_icon);
        fullscreenTips = (TextView) findViewById(R.id.pause_tips_text);

        playTips = (TextView) findViewById(R.id.paly_tips_text);
        playerPauseIcon = (ImageView) findViewById(R.id.player_pause_icon);

        videoView = (SurfaceView) findViewById(R.id.program_detail_video_view);
        surfaceHolder = videoView.getHolder();
        if (AppContext.isVideoSupportScreenChange)
            surfaceHolder.addCallback(new SurfaceViewListener());

        currentTimeTextView = (TextView) findViewById(R.id.textView_showTime);
        videoTotalTextView = (TextView) findViewById(R.id.textView_totalTime);

        positionSeekBar = (SeekBar) findViewById(R.id.seekbar);

        positionSeekBar.setOnKeyListener(this);
        positionSeekBar
                .setOnSeekBarChangeListener(new SeekBarChangeListener());
        controller = (LinearLayout) findViewById(R.id.controller);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        qrCodeContainer = (RelativeLayout) findViewById(R.id.qr_code_container);
        qrImage = (ImageView) findViewById(R.id.qr_image_view);

        setNavigationScheme();
    }

    /**
     * 设置焦点组
     */
    private void setNavigationScheme() {
        /** menu focus **/
        favoriteMenu.setNextFocusRightId(R.id.program_related_menu);
        relatedMenu.setNextFocusRightId(R.id.program_order_menu);
        relatedMenu.setNextFocusLeftId(R.id.program_favorite_menu);
        orderMenu.setNextFocusLeftId(R.id.program_related_menu);
        // Right from the order menu lands on the player, and onKey records this move in
        // videoFocusFromList; down from the player keeps focus on the player.
        orderMenu.setNextFocusRightId(R.id.video_player_container);
        playerContainer.setNextFocusDownId(R.id.video_player_container);
    }

    /**
     * Shows the controller and focuses the seek bar only in full screen with anim true; every
     * other call hides the controller.
     */
    private void showProgress(boolean anim) {
        if (isVideoFullScreen && anim) {
            controller.setVisibility(View.VISIBLE);
            positionSeekBar.requestFocus();
        } else {
            controller.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the player, or creates it if missing, to load another video: isOnClick true jumps to
     * index, false ignores index and advances by one, as onCompletion does. The resulting index
     * must name an existing list child. The player is reset, given listeners, surface and URL, and
     * prepared asynchronously; onPrepared starts it.
     */
    public void videoPlayerLoop(boolean isOnClick,int index) {
        isPrepared=false;
        if (currentPlayView != null) {
            currentPlayView.setSelected(false);
            currentPlayView.setPlayingStatus(false);
        }
        if(isOnClick){
            Log.e(TAG, "循环播放"+index+"  reset");
            mCurrentIndex = index;
        }else{
            Log.e(TAG, "循环播放"+index);
            mCurrentIndex ++;
        }

        currentPlayView = (VideoListItemView) videoListView.getChildAt(mCurrentIndex);
        currentPlayView.setSelected(true);
        currentPlayView.setPlayingStatus(true);
        try {
            // Shows the spinner and hides the cover and icons until the next tick or onPrepared
            // changes them.
            onLoading(false);
            if(mediaPlayer==null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns the player to the idle state, which setDataSource requires before a
            // new URL can be set.
            mediaPlayer.reset();
            // Pins the video view's layout size to its current measured width and height in
            // pixels.
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width =  videoView.getWidth();
            layoutParams.height =videoView.getHeight();
            videoView.setLayoutParams(layoutParams);
            surfaceHolder=videoView.getHolder();
            surfaceHolder.addCallback(new SurfaceViewListener());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(videoList.get(mCurrentIndex).getVideoURL());
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            Log.e(TAG, "error"+e);
            videoCoverContainer.setVisibility(View.VISIBLE);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            sendPlayErrorMessage("videoPlayerLoop error"+e);
        }
    }

    /**
     * With start true and no player it creates one for playIndex and prepares it; with start true
     * and a player it only resumes a paused one; with start false it releases the player. None of
     * this runs while surfaceCreated is false.
     */
    private void startVideoPlayer(boolean start, int playIndex) {
        if(!surfaceCreated) return;
        if(start) {
            Log.e(TAG, "开始播放");
            if(mediaPlayer == null) {
                isPrepared=false;
                onLoading(false);

            if (currentPlayView != null) {
                currentPlayView.setSelected(false);
                currentPlayView.setPlayingStatus(false);
            }
            // playIndex must name an existing list child, or the marking below fails.
            currentPlayView = (VideoListItemView) videoListView.getChildAt(playIndex);
            currentPlayView.setSelected(true);
            currentPlayView.setPlayingStatus(true);
            mCurrentIndex = playIndex;

            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDisplay(surfaceHolder);
            try {
                mediaPlayer.setDataSource(videoList.get(playIndex).getVideoURL());
                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                Log.e(TAG, "error"+e);
                videoCoverContainer.setVisibility(View.VISIBLE);
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                sendPlayErrorMessage("startVideoPlayer error"+e);
            }
            } else {
                // Resume path: the display is reattached in case the surface changed while paused,
                // and a paused player restarts with the tick chain resuming one second later.
                mediaPlayer.setDisplay(surfaceHolder);
                if(!mediaPlayer.isPlaying()) {
                    Log.e(TAG, "暂停后开始播放");
                    mediaPlayer.start();
                    videoCoverContainer.setVisibility(View.INVISIBLE);
                    playerPauseType = -1;
                    progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
                    if (progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
                        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(WHAT_SHOW_PROGRESS),
                                1000);
                    } else {
                        progressHandler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
                    }
                }
            }
        }else {
            // Release path used by onStop and surfaceDestroyed; mediaPlayer becomes null so the
            // next start builds a fresh player.
            if(mediaPlayer != null){
                Log.e(TAG, "mediaplayer开始销毁");
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                Log.e(TAG, "mediaplayer销毁成功");
            }
        }
    }

    /**
     * 播放器伸缩处理
     *
     * @param zoomIn
     */
    private void zoomPlayer(boolean zoomIn) {
        // Full screen can be entered only while a player exists.
        if (mediaPlayer == null)
            return;
        // Hides the rest of the page in full screen; the QR code comes back only when it loaded
        // and the player is leaving full screen.
        detailContent.setVisibility(zoomIn ? View.GONE : View.VISIBLE);// 全屏的时候隐藏其他内容
        qrCodeContainer.setVisibility(qrLoaded&&!zoomIn ? View.VISIBLE : View.GONE);
        // Full screen: the container and the video view take the large dimension sizes with no
        // margins and are centred, the hints are hidden, the controller is shown with the seek bar
        // focused, and the surface is reattached.
        if (zoomIn) {
            LayoutParams params = (LayoutParams) playerContainer
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_1280);
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_720);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerContainer.setLayoutParams(params);
            isVideoFullScreen = true;

            fullscreenIcon.setVisibility(View.GONE);
            fullscreenTips.setVisibility(View.GONE);

            controller.setVisibility(View.VISIBLE);
            positionSeekBar.requestFocus();

            // 视频容器
            LayoutParams videoParams = (LayoutParams) videoView
                    .getLayoutParams();
            videoParams.width = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_1280);
            videoParams.height = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_720);
            videoView.setLayoutParams(videoParams);
            surfaceHolder=videoView.getHolder();
            surfaceHolder.addCallback(new SurfaceViewListener());
            mediaPlayer.setDisplay(surfaceHolder);

        } else {
            controller.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) playerContainer
                    .getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_163), getResources()
                    .getDimensionPixelSize(R.dimen.dip_720_mdpi_50), 0);
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_687);
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_386);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerContainer.setLayoutParams(params);
            isVideoFullScreen = false;
            if(playerPauseType == -1){
                fullscreenIcon.setVisibility(View.VISIBLE);
                fullscreenTips.setVisibility(View.VISIBLE);
            } else {
                fullscreenIcon.setVisibility(View.GONE);
                fullscreenTips.setVisibility(View.GONE);
                playerPauseIcon.setVisibility(View.VISIBLE);
            }
            playerContainer.requestFocus();
            // 视频容器
            LayoutParams videoParams = (LayoutParams) videoView
                    .getLayoutParams();
            videoParams.width = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_687);
            videoParams.height = getResources().getDimensionPixelSize(
                    R.dimen.dip_720_mdpi_386);
            videoView.setLayoutParams(videoParams);
            surfaceHolder=videoView.getHolder();
            surfaceHolder.addCallback(new SurfaceViewListener());
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * 转换时间
     *
     * @param timeMs
     * @return
     */
    private String getShowTime(int timeMs) {
        // Example: 3725000 ms gives 3725 s, so hours 3725 / 3600 = 1, minutes 62 % 60 = 2, seconds
        // 5, giving "1:02:05". The shared builder is cleared first; otherwise each result would
        // follow the previous one.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString();
    }

    /**
     * 播放器处理
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SHOW_PROGRESS) {
                if (mediaPlayer == null) {// 防止取消退出时不同步，导致页面关闭后还体现
                    return;
                }
                // timeout drops by 1000 per tick. The controller therefore stays up for about five
                // ticks (TIME_OUT 5000) after the last key or motion resets it.
                if (timeout <= 0) {
                    showProgress(false);
                } else {
                    showProgress(true);
                    timeout -= 1000;
                }
                // The duration is negative until known; each tick retries until the player reports
                // a positive value and then sets the seek-bar range.
                if (videoTimeLong < 0) {
                    videoTimeLong = mediaPlayer.getDuration();

                    if (videoTimeLong > 0) {
                        setSeekBarProgress();
                    }
                }
                int duration = mediaPlayer.getCurrentPosition();
                // Stall check on alternate ticks: a playing player whose position has not moved
                // since the last accepted value shows the spinner; any movement hides it again.
                if(willCheckLoading && old_duration == duration && mediaPlayer.isPlaying()){
                    onLoading(false);
                }
                if (old_duration != duration) {
                    onLoading(true);
                }
                // Small screen accepts a forward step of at most 5000 ms, or any backward step;
                // full screen accepts any change. Example: old 10000, new 17000 in small screen
                // leaves the bar and old_duration at 10000.
                if ((duration - old_duration <= 5000)
                        || (duration - old_duration > 5000 && isVideoFullScreen)) {
                    positionSeekBar.setProgress(duration);
                    // 更新上次的值
                    old_duration = duration;
                }
                willCheckLoading = !willCheckLoading;
                // A preview without permission stops ticking once the first video reaches
                // timeForFree, for example at old_duration 60000 with timeForFree 60000; otherwise
                // the next tick is queued and the reward threshold checked.
                if(!hasPermission && mCurrentIndex == 0 && old_duration >= timeForFree){
                    removeMessages(WHAT_SHOW_PROGRESS);
                    showProgress(false);
                } else {
                    sendMessageDelayed(obtainMessage(WHAT_SHOW_PROGRESS), 1000);
                    getWatchPoint(duration);
                }
            }
        }
    };

    /**
     * Acts only when visibility has to change, so repeated calls do not restart the animation.
     */
    public void enableMoreIconAnimation(boolean enable) {
        if (enable && moreIcon.getVisibility() != View.VISIBLE) {
            moreIcon.setVisibility(View.VISIBLE);
        } else if (!enable && moreIcon.getVisibility() == View.VISIBLE) {
            moreIcon.clearAnimation();
            moreIcon.setVisibility(View.INVISIBLE);
            return;
        } else {
            return;
        }
        // The icon moves from -10 to +10 pixels vertically and fades between 0.1 and 1.0 alpha,
        // each over one second, reversing endlessly.
        float min = -10;
        float max = 10;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                min, max);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        // True makes both animations share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        moreIcon.setAnimation(animationSet);
        animationSet.startNow();
    }

    /**
     * Popularity 1 to 4 map to xing_2 to xing_5; any other value, such as 0, negative or above 4,
     * keeps xing_1.
     */
    private void loadPopstarImage(int popstarIndex) {
        int starImageId = R.drawable.xing_1;
        switch (popstarIndex) {
            case 1:
                starImageId = R.drawable.xing_2;
                break;
            case 2:
                starImageId = R.drawable.xing_3;
                break;
            case 3:
                starImageId = R.drawable.xing_4;
                break;
            case 4:
                starImageId = R.drawable.xing_5;
                break;
        }
        popstarView.setImageResource(starImageId);
    }

    /**
     * Rebuilds the list from videoList and sets up the more-icon, QR code, cover image and first
     * focus; programDetailData must already hold the loaded data.
     */
    private void initContentList() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        VideoListItemView firstItem = null;
        // The more-icon hint animates only when there are more than five videos.
        if (videoList.size() > 5) {
            enableMoreIconAnimation(true);
        } else {
            moreIcon.setVisibility(View.INVISIBLE);
        }
        videoListView.clearContent();
        /** video list focus **/
        for (int i = 0; i < videoList.size(); i++) {
            // The second argument is true only for the first item and only without permission.
            VideoListItemView videoListItemView = new VideoListItemView(this)
                    .bindData(videoList.get(i), i==0&&!hasPermission, i, dm.density);
            videoListItemView.setTag(i);
            videoListView.addItemView(videoListItemView);
            if (i == 0) {
                firstItem = videoListItemView;
            }
            // Right from any item moves to the player.
            videoListItemView
                    .setNextFocusRightId(R.id.video_player_container);
        }
        if (firstItem != null) {
            // Up from the first item reaches the favorite menu; the preview icon marks it when a
            // free preview exists and the user lacks permission.
            firstItem.setNextFocusUpId(R.id.program_favorite_menu);
            if (timeForFree > 0 && !hasPermission) {
                firstItem.showPreviewIcon(true);
            }
        }
        // The QR code counts as missing when the URL is empty or ends with "null" after trimming.
        // The container shows at once and is hidden again on failure or cancel; qrLoaded is set
        // only on completion.
        if (CommonUtility.strNotNull(programDetailData.getQrcImageURL())&&!programDetailData.getQrcImageURL().trim().endsWith("null")) {
            qrCodeContainer.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(programDetailData.getQrcImageURL(),qrImage,new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    qrLoaded = false;
                    qrCodeContainer.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    qrLoaded = true;
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    qrLoaded = false;
                    qrCodeContainer.setVisibility(View.GONE);
                }
            });
        } else {
            qrCodeContainer.setVisibility(View.GONE);
        }
        // The cover prefers the video image and falls back to the web detail image; with neither,
        // the cover image is left unchanged.
        if(CommonUtility.strNotNull(programDetailData.getImageVideo())&&!programDetailData.getImageVideo().trim().endsWith("null")){
            ImageLoader.getInstance().displayImage(programDetailData.getImageVideo(), videoCoverImage);
        } else if (CommonUtility.strNotNull(programDetailData.getDetailImageWeb())&&!programDetailData.getDetailImageWeb().trim().endsWith("null")){
            ImageLoader.getInstance().displayImage(programDetailData.getDetailImageWeb(), videoCoverImage);
        }
        // When the list is not empty firstItem is set, so focus starts on the first video with its
        // focus frame visible.
        if(videoList.size() > 0) {
            firstItem.requestFocus();
            videoListFocus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.program_favorite_menu:
                // Favoriting needs a login token; without one the account dialog opens, and a
                // successful login reloads the data through setLoginOrRegisterResult.
                if (AppContext.getsToken() == null) {
                    LoginOrRegisterUtility.showAccountOptDialog(this, this, 1, null);
                } else {
                    // Only the favorite menu stays selected before the server request is made.
                    favoriteMenu.setSelected(true);
                    relatedMenu.setSelected(false);
                    relatedMenu.clearSelection();
                    orderMenu.setSelected(false);
                    orderMenu.clearSelection();
                    updateFavoriteStatus();
                }
                break;
            case R.id.program_related_menu:
                if (programDetailData != null)
                    RelatedActivity.actionStart(ProgramDetailActivity.this, programDetailData.getProgramID(), curColumnId, curColumnName);
                break;
            case R.id.program_order_menu:
                // 1002 is the request code handed to the order page.
                OrderActivity.actionStart(ProgramDetailActivity.this, false, 1002);
                break;
            case R.id.video_player_container:
                // In full screen a click toggles pause, except when it follows a user seek
                // (isSeekBarClick) or the duration is not yet known; the flag is cleared either
                // way.
                if (isVideoFullScreen()) {
                    if(!isSeekBarClick && videoTimeLong > 0 ) {
                        onFullScreenKeyEnter();
                    }
                    isSeekBarClick = false;
                } else {
                    onSmallScreenKeyEnter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // In full screen any non-primary button counts: back or stylus-secondary leaves full
        // screen, any other resets the controller timeout. Returning false lets the event
        // continue.
        int buttonState=event.getButtonState();
        if (isVideoFullScreen&&buttonState!=MotionEvent.BUTTON_PRIMARY) {
            if(buttonState==MotionEvent.BUTTON_BACK||buttonState==MotionEvent.BUTTON_STYLUS_SECONDARY)
                zoomPlayer(false);
            else
                timeout = TIME_OUT;
        }
        return false;
    }

    /**
     * Set by a user seek so the click that follows does not also toggle pause.
     */
    private boolean isSeekBarClick = false;

    /**
     * 小屏点击行为
     */
    private void onSmallScreenKeyEnter() {
        // Enter on the small player: 1 reopens the order dialog, 0 resumes or rebuilds, 2 restarts
        // from the first video, -1 goes full screen when a player exists or starts the first
        // video. With -1, no player and an index already chosen, nothing happens.
        if (AppContext.isVideoSupportScreenChange) {
            if (playerPauseType == 1) {
                showOrderProductdialog();
            } else if (playerPauseType == 0) {
                if(mediaPlayer != null) {
                    mediaPlayer.start();
                    videoCoverContainer.setVisibility(View.INVISIBLE);
                    playerPauseIcon.setVisibility(View.GONE);
                    playerPauseType = -1;
                    progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
                    if (progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
                        progressHandler.sendMessageDelayed(
                                progressHandler.obtainMessage(WHAT_SHOW_PROGRESS), 1000);
                    } else {
                        progressHandler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
                    }
                } else {
                    startVideoPlayer(true, mCurrentIndex);
                }
            } else if (playerPauseType == 2) {//当前视频播放结束
                playTips.setVisibility(View.GONE);
                if(mediaPlayer != null) {
                    videoPlayerLoop(true, 0);
                } else {
                    mCurrentIndex = 0;
                    startVideoPlayer(true, mCurrentIndex);
                }
            } else {
                if (mediaPlayer != null) {
                    zoomPlayer(true);
                } else if(mCurrentIndex < 0){
                    // No player yet and nothing chosen: users with neither permission nor preview
                    // time are sent to ordering, the rest start the first video.
                    if(!hasPermission && timeForFree <= 0){
                        if (programDetailData != null)
                            showOrderProductdialog();
                    } else {
                        mCurrentIndex = 0;
                        startVideoPlayer(true, mCurrentIndex);
                    }
                }
            }
        } else {
            // Inline playback unsupported: the full-screen activity opens at the current video, or
            // at 0 when none was chosen.
            if (mCurrentIndex < 0) {
                mCurrentIndex = 0;
            }
            startFullScreenPlay(mCurrentIndex);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events in full screen are intercepted. Back leaves full screen and Enter
        // or centre toggles pause, both consumed; any other key shows the controller and resets
        // the timeout, then is dispatched normally so the seek bar can act on it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isVideoFullScreen) {
                final int key = event.getKeyCode();
                if (key == KeyEvent.KEYCODE_BACK) {
                    zoomPlayer(false);
                    return true;
                }
                if (key == KeyEvent.KEYCODE_ENTER
                        || key == KeyEvent.KEYCODE_DPAD_CENTER) {
                    onFullScreenKeyEnter();
                    return true;
                }
                onFullScreenKeyRight(key == KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 全屏点击行为
     */
    private void onFullScreenKeyEnter() {
        // Toggles pause on an existing player and records the state in playerPauseType; with no
        // player it starts the current video, or the first when none was chosen.
        fullscreenIcon.setVisibility(View.GONE);
        fullscreenTips.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playerPauseType = 0;
                playerPauseIcon.setVisibility(View.VISIBLE);
            } else {
                playerPauseIcon.setVisibility(View.GONE);
                mediaPlayer.start();
                playerPauseType = -1;
            }
        } else {
            int startIndex = 0;
            if(mCurrentIndex >= 0) {
                startIndex = mCurrentIndex;
            }
            startVideoPlayer(true, startIndex);
        }
    }

    /**
     *
     * @param isRight 是否为右键
     */
    private void onFullScreenKeyRight(boolean isRight) {
        // A right press in full screen sets memberScoreGot, after which getWatchPoint sends no
        // reward request for this screen; every call shows the controller and restarts the
        // timeout.
        if(isRight&&!memberScoreGot){
            memberScoreGot = true;
        }
        controller.setVisibility(View.VISIBLE);
        positionSeekBar.requestFocus();
        timeout = TIME_OUT;
    }

    /**
     * Fires both for user seeks and for the tick's setProgress calls, and on either checks the
     * free-preview limit.
     */
    private class SeekBarChangeListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (mediaPlayer == null) {
                return;
            }
            // Only user changes seek the player; every accepted change refreshes the time labels,
            // and the zero position and changes before onPrepared are skipped.
            if (progress > 0 && isPrepared) {
                if (fromUser) {
                    isSeekBarClick = true;
                    mediaPlayer.seekTo(progress);
                }
                currentTimeTextView.setText(getShowTime(progress));
                videoTotalTextView.setText(videoTimeString);
            }
            // At the free limit without permission it leaves full screen, pauses, marks state 1
            // and opens the order dialog; this repeats on every later progress change at or past
            // the limit.
            if(!hasPermission && mCurrentIndex == 0 && progress >= timeForFree){
                if(isVideoFullScreen) zoomPlayer(false);
                fullscreenIcon.setVisibility(View.GONE);
                fullscreenTips.setVisibility(View.GONE);
                playerPauseIcon.setVisibility(View.VISIBLE);
                mediaPlayer.pause();
                playerPauseType = 1;
                showOrderProductdialog();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Keys are handled here only in small screen; full-screen keys are taken in
        // dispatchKeyEvent.
        if (!isVideoFullScreen) {
            switch (view.getId()) {
                // Right from the order menu clears videoFocusFromList, any other key sets it, and
                // the case falls through to the down-key handling.
                case R.id.program_order_menu:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        videoFocusFromList = false;
                    } else {
                        videoFocusFromList = true;
                    }
                    // 继续处理下键
                case R.id.program_favorite_menu:
                case R.id.program_related_menu:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        videoListFocus.bringToFront();// 防止被挡住
                        playListContainer.bringToFront();
                    }
                    break;
                // Left from the player returns to the last focused list item when focus came from
                // the list and one is known, otherwise to the order menu; the press is consumed.
                case R.id.video_player_container:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (videoFocusFromList && lastFocusVideoItem != null) {
                            videoListScroller.setWithin(true);
                            lastFocusVideoItem.requestFocus();
                            videoListFocus.setVisibility(View.VISIBLE);
                        } else {
                            orderMenu.requestFocus();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Unhandled keys return false so normal focus navigation proceeds.
        return false;
    }

    /**
     * Records the list item that a left press on the player returns to.
     */
    public void setLastFocusVideo(VideoListItemView v) {
        lastFocusVideoItem = v;
    }

    @Override
    public void orderSuccess(boolean success) {
        // A successful order grants permission and hides the first item's preview icon. A stopped
        // or finished player is set to paused at index 0 so Enter resumes it; an idle page resets
        // to -1 so Enter starts the first video.
        super.orderSuccess(success);
        if (success) {
            hasPermission = true;
            orderMenu.setText(getResources().getString(
                    R.string.program_detail_menu_ordered));
            ((VideoListItemView) videoListView.getChildAt(0)).showPreviewIcon(false);

            if(playerPauseType != -1) {
                mCurrentIndex = 0;
                playerPauseType = 0;
            } else {
                mCurrentIndex = -1;
            }
        }
    }

    @Override
    public void pageRefresh() {
        // Refreshes permission and menu state without rebuilding the list.
        super.pageRefresh();
        getCurrentProgramDetailData(false);
    }

    @Override
    public void setLoginOrRegisterResult(boolean success) {
        // After login the data is reloaded so permission and favorite state follow the new
        // account.
        if (success) {
            getCurrentProgramDetailData(false);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus shows the player frame; losing it hides the frame and hints. The case
        // falls into default, which only breaks.
        switch (view.getId()) {
            case R.id.video_player_container:
                if (hasFocus) {
                    videoPlayerContainerZoomOut();
                } else {
                    videoPlayerContainerZoomIn();
                }
            default:
                break;
        }
    }

    /**
     * Moves the focus frame from the list to the player; the full-screen hints show only when
     * nothing is paused or stopped.
     */
    private void videoPlayerContainerZoomOut() {
        videoListFocus.setVisibility(View.INVISIBLE);
        videoPlayerFocus.setVisibility(View.VISIBLE);
        if (playerPauseType == -1) {
            fullscreenIcon.setVisibility(View.VISIBLE);
            fullscreenTips.setVisibility(View.VISIBLE);
        }
    }

    private void videoPlayerContainerZoomIn() {
        videoPlayerFocus.setVisibility(View.GONE);
        fullscreenIcon.setVisibility(View.INVISIBLE);
        fullscreenTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Stops ticks, zeroes old_duration so the next video starts its checks afresh, logs the
        // whole duration, and passes 5 minutes to getWatchPoint so finishing any video reaches the
        // reward threshold.
        mediaPlayer.stop();
        if (progressHandler != null && progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
            progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
        }
        old_duration = 0;
        savePlayHistoryLog(videoTimeLong, mCurrentIndex);
        getWatchPoint(5*60*1000);
        // With a next video, permission continues to it (videoPlayerLoop(false, ...) ignores the 0
        // and adds one); without permission nothing follows. After the last, for example index 2
        // of 3, it leaves full screen, shows the cover and marks state 2.
        if(mCurrentIndex + 1 < videoList.size()) {
            if(hasPermission) {
                videoPlayerLoop(false,0);
            }
        } else {
            playTips.setVisibility(View.VISIBLE);
            playerPauseType = 2;
            zoomPlayer(false);
            videoCoverContainer.setVisibility(View.VISIBLE);
            onLoading(true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback, restores a saved pausePosition once (then -1, so later prepares start
        // at zero), sets the seek-bar range from the duration, and starts a fresh tick chain at
        // once.
        isPrepared = true;
        // 视频seek
        positionSeekBar.setProgress(0);
        // 给播放器添加上视频
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.start();
        playerPauseType = -1;
        videoCoverContainer.setVisibility(View.GONE);
        if (pausePosition > 0) {
            mediaPlayer.seekTo(pausePosition);
            pausePosition = -1;
        }

        videoTimeLong = mediaPlayer.getDuration();

        currentTimeTextView.setText("00:00:00");

        setSeekBarProgress();

        // Installs a new listener of the same class in place of the one set in initView.
        positionSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        if (progressHandler != null) {
            if (progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
                progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
            }
            progressHandler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
        }
    }

    private void setSeekBarProgress(){
        // The seek-bar maximum equals the duration in ms, so progress values are positions in ms.
        positionSeekBar.setMax(videoTimeLong);
        videoTimeString = getShowTime(videoTimeLong);
        videoTotalTextView.setText(videoTimeString);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows the cover, ends loading and leaves full screen, then reports and logs the
        // position. Returning true tells MediaPlayer the error was handled, so onCompletion is not
        // called for it.
        Log.e(TAG, "onError"+what);
        videoCoverContainer.setVisibility(View.VISIBLE);
        onLoading(true);
        if(isVideoFullScreen) {
            zoomPlayer(false);
            videoCoverContainer.setVisibility(View.VISIBLE);
        }
        // The ticks would query the failed player, which reports the error again.
        progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
        sendPlayErrorMessage("onError what="+what+",extra="+extra);
        savePlayHistoryLog(old_duration, mCurrentIndex);
        return true;
    }

    /**
     * false means loading: spinner on, cover and icons off. true means done: spinner off, and in
     * small screen the hints or the pause icon with cover follow playerPauseType.
     */
    private void onLoading(boolean isCompleted) {
        if (isCompleted) {
            mProgressBar.setVisibility(View.GONE);
            if(!isVideoFullScreen){
                if(playerPauseType == -1) {
                    fullscreenIcon.setVisibility(View.VISIBLE);
                    fullscreenTips.setVisibility(View.VISIBLE);
                    playerPauseIcon.setVisibility(View.GONE);
                } else {
                    fullscreenIcon.setVisibility(View.GONE);
                    fullscreenTips.setVisibility(View.GONE);
                    videoCoverContainer.setVisibility(View.VISIBLE);
                    playerPauseIcon.setVisibility(View.VISIBLE);
                }
            } else {
                fullscreenIcon.setVisibility(View.GONE);
                fullscreenTips.setVisibility(View.GONE);
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            fullscreenIcon.setVisibility(View.GONE);
            fullscreenTips.setVisibility(View.GONE);
            videoCoverContainer.setVisibility(View.GONE);
            playerPauseIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The last position is logged before the timer is cancelled, so no further reports run
        // after this.
        savePlayHistoryLog(old_duration, mCurrentIndex);
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so that surfaceCreated does not rebuild the player while the page is stopped.
        resumed = false;
        if(old_duration > 0) {
            savePlayHistoryLog(old_duration, mCurrentIndex);
        }
        if (progressHandler != null && progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
            progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
        }
        // onStop flags a resume whenever a player exists, paused or playing. The player is then
        // released and rebuilt in onResume or surfaceCreated, which seeks back to pausePosition.
        if(mediaPlayer != null) {
            playingOnPause = true;
            pausePosition = mediaPlayer.getCurrentPosition();
        }
        // Releases the player only while surfaceCreated is still true; otherwise surfaceDestroyed
        // has already done so.
        startVideoPlayer(false, mCurrentIndex);
    }


    /**
     * Set in onResume and cleared in onStop; surfaceCreated rebuilds only while it is true.
     */
    private boolean resumed = false;
    @Override
    protected void onResume() {
        // Rebuilds here only if the surface already exists; otherwise the surfaceCreated callback
        // rebuilds once it arrives.
        resumed = true;
        if(playingOnPause && surfaceCreated) {
            startVideoPlayer(true, mCurrentIndex);
            playingOnPause = false;
            savePlayHistoryLog(old_duration, mCurrentIndex);
        }
        super.onResume();
    }

    private int recordHistoryLogIndex = -1;
    private long recordHistoryLogTime = -1;
    /**
     * Ignores non-positive times. A new index sends "create", the same index "update", an
     * identical repeat nothing. Example: index 0 at 12000 creates, 17000 updates, 17000 again is
     * skipped, index 1 at 3000 creates. Index 2 sends video_index "3"; indexes below 1 use item 0
     * and "1". videoList must not be empty.
     */
    private synchronized void savePlayHistoryLog(long playTime, int playIndex){
        if(playTime <= 0) return;
        String method = "update";
        if(recordHistoryLogIndex != playIndex){
            method = "create";
            recordHistoryLogIndex = playIndex;
        } else if(recordHistoryLogTime == playTime) {
            return;
        }
        recordHistoryLogTime = playTime;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("method", method);
        paramMap.put("program_id", currentProgramID);
        paramMap.put("from_column_id", curColumnId+"");
        paramMap.put("video_id",videoList.get(playIndex > 0 ? playIndex : 0).getVideoID());
        paramMap.put("video_index", (playIndex > 0 ? playIndex+1 : 1)+"");
        paramMap.put("play_time", ""+playTime);
        int extIndex = playIndex > 0 ? playIndex : 0;
        paramMap.put("ext",videoList.get(extIndex) == null? "":videoList.get(extIndex).getVideoURL());
        // No handler is passed, so the response is not read.
        HttpUtility.sendRequest(null, HttpURL.SAVE_PLAY_LOG, paramMap, null);
    }

    /**
     * 获取节目详情数据
     */
    private void getCurrentProgramDetailData(final boolean update) {
        // The handler runs on the main thread when the response arrives. With update true it fills
        // the whole page; with false it refreshes only permission and menus, and when permission
        // is now granted it resets playback state the same way orderSuccess does.
        showProgess();

        Handler dataHandler = new Handler() {
            public void handleMessage(Message msg) {
                dismissProgess();
                programDetailData = (ProgramDetailData) msg.obj;
                if (msg.what == 0) {
                    timeForFree = programDetailData.getTimeForFree();

                    // Permission from the server is overridden for anonymous users on fee type 1
                    // who have not ordered.
                    hasPermission = programDetailData.isHasPermisson();
                    watchHot.setText(programDetailData.getTotalVisit()
                            + programDetailData.getTotalVisitAdd() + "");

                    if (hasPermission&&programDetailData.getFeeType() == 1 && AppContext.isAnon()
                           && !programDetailData.isOrdered()){
                        hasPermission = false;
                    }

                    favorited = programDetailData.isFavorite();
                    // A non-favorite response leaves the favorite menu's current icon and text as
                    // they are.
                    if (programDetailData.isFavorite()) {
                        favoriteMenu.setIcon(R.drawable.favorited_normal);
                        favoriteMenu
                                .setText(getResources()
                                        .getString(
                                                R.string.program_detail_menu_favorited));
                    }
                    if (programDetailData.isOrdered()) {
                        orderMenu
                                .setText(getResources()
                                        .getString(
                                                R.string.program_detail_menu_ordered));
                    } else {
                        orderMenu
                                .setText(getResources()
                                        .getString(
                                                R.string.program_detail_menu_order));
                    }
                    if(update) {

                        videoList = programDetailData.getVideoList();

                        programNameView.setText(programDetailData
                                .getProgramName());

                        loadPopstarImage(programDetailData.getPopStar());

                        programDescView.setText(programDetailData
                                .getProgramDes());

                        // A column id of 0 is replaced by the program's column, which then names
                        // the column label.
                        if(curColumnId == 0){
                            curColumnId = CommonUtility.toInteger(programDetailData.getColumnID());
                        }
                        curColumnName = Constant
                                .getColumnNameByColumnId(
                                        ProgramDetailActivity.this,
                                        curColumnId);
                        columnNameView.setText(curColumnName);

                        initContentList();
                    } else if(hasPermission){
                        VideoListItemView currentPlayItem = (VideoListItemView) videoListView.getChildAt(0);
                        currentPlayItem.showPreviewIcon(false);
                        if(playerPauseType != -1) {
                            mCurrentIndex = 0;
                            playerPauseType = 0;
                        } else {
                            mCurrentIndex = -1;
                        }
                    }
                } else {
                    // On failure the returned message is shown in a dialog that any key dismisses.
                    CommonUtility
                            .showAnyKeyDismissFailedDialog(
                                    ProgramDetailActivity.this,
                                    programDetailData.getReturnMsg());
                }
            }
        };
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("program_id", currentProgramID);
        HttpUtility.sendRequest(dataHandler, HttpURL.PROGRAM_DETAIL_URL,
                paramsMap, new ProgramDetailData());
    }

    /**
     * 收藏或取消收藏
     */
    private void updateFavoriteStatus() {
        // Does nothing before the data has loaded. The last argument is "-1" to remove a current
        // favorite and "0" to add one; on success the local flag flips and the menu and a dialog
        // show the new state.
        if (programDetailData == null) {
            return;
        }
        showProgess();
        HttpUtility.updateFavoriteStatus(new Handler() {
            public void handleMessage(Message msg) {
                dismissProgess();
                if (msg.what == 0) {
                    favorited = !favorited;
                    programDetailData.setFavorite(favorited);
                    if (programDetailData.isFavorite()) {
                        favoriteMenu.setIcon(R.drawable.favorited_normal);
                        favoriteMenu
                                .setText(getResources()
                                        .getString(
                                                R.string.program_detail_menu_favorited));
                        CommonUtility
                                .showAnyKeyDismissSuccessDialog(
                                        ProgramDetailActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.program_favorite_added));
                    } else {
                        favoriteMenu.setIcon(R.drawable.favorite_normal);
                        favoriteMenu
                                .setText(getResources()
                                        .getString(
                                                R.string.program_detail_menu_favorite));
                        CommonUtility
                                .showAnyKeyDismissSuccessDialog(
                                        ProgramDetailActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.program_favorite_cancel));
                    }
                } else {
                    // On failure the server message is read from a CommonResultData.
                    CommonUtility.showAnyKeyDismissFailedDialog(ProgramDetailActivity.this,((CommonResultData)msg.obj).getReturnMsg());
                }
            }
        }, currentProgramID, curColumnId + "",
                (favorited ? "-1" : "0"));
    }

    /**
     * 获取积分奖励
     */
    private void getWatchPoint(int duration) {
        // The threshold is 5 * 60 * 1000 = 300000 ms. Anonymous users return without setting the
        // flag, so each tick checks again; for others memberScoreGot is set right after sending,
        // whatever the response, so one request goes out per screen.
        if (!memberScoreGot && duration >= 5*60*1000) {
            if(AppContext.isAnon()) return;
            Log.e(TAG, "积分奖励");
            sendGetWatchPointRequest(new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // Only a success response is shown, as a long toast with the server's
                            // point message.
                            watchGetPoint=((WatchGetPoint)msg.obj);
                            Toast.makeText(ProgramDetailActivity.this,watchGetPoint.getPointMessage(),Toast.LENGTH_LONG).show();
                            break;
                    }

                }

            }, currentProgramID);
            memberScoreGot = true;
        }
    }

    /**
     * 显示订购提示
     */
    private void showOrderProductdialog() {

        // Anonymous users on fee type 1 are sent to login first. When AppContext.isHideShowTheme()
        // the order uses the category's product; otherwise it uses this program.
        if(AppContext.isAnon()&&programDetailData.getFeeType()==1){
            // Type 2 opens the account dialog with the login tip for this page.
            LoginOrRegisterUtility.showAccountOptDialog(this,this,2,getResources().getString(R.string.dialog_login_register_tips_programDetial));
        } else if (AppContext.isHideShowTheme()) {
            OrderUtility.orderProduct(this, this, "", curColumnId + "",
                    Constant.getProductIdByCategoryId(AppContext
                            .getCategoryID()) + "", true, false,
                    "ProgramDetailActivity", 1003);
        } else {
            OrderUtility.orderProduct(this, this, programDetailData.getProgramID(), curColumnId + "", "",
                    true, false, "ProgramDetailActivity", 1003);
        }
    }

    public boolean isVideoFullScreen() {
        return isVideoFullScreen;
    }

    private void sendGetWatchPointRequest(Handler inHandler,
                                          String programID) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // The reward is requested through the recent-history endpoint with method "point".
        paramMap.put("method", "point");
        paramMap.put("program_id", programID);
        HttpUtility.sendRequest(inHandler, HttpURL.RECENT_HISTORY_URL, paramMap, new WatchGetPoint());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full-screen activity returns the play time and the video index; data must be
        // present. Both are logged and checked for the reward, the returned video is marked and
        // focused in the list, and result 10001 opens the order dialog.
        if(requestCode == REQUEST_CODE_PLAY) {
            int playTime = data.getIntExtra("PLAY_TIME", 0);
            int playIndex = data.getIntExtra("PLAY_VIDEO_INDEX", 0);
            savePlayHistoryLog(playTime, playIndex);
            getWatchPoint(playTime);
            if (currentPlayView != null) {
                currentPlayView.setSelected(false);
                currentPlayView.setPlayingStatus(false);
            }
            mCurrentIndex = playIndex;
            currentPlayView = (VideoListItemView) videoListView.getChildAt(mCurrentIndex);
            currentPlayView.setSelected(true);
            currentPlayView.setPlayingStatus(true);
            currentPlayView.requestFocus();
            if(resultCode == 10001) {
                showOrderProductdialog();
            }
        }
    }

    private void startFullScreenPlay(int index) {
        // Joins all URLs with ";": for a, b, c the loop builds ";a;b;c" and substring(1) leaves
        // "a;b;c". Permission passes -1 as the free time, the first video with a preview passes
        // timeForFree, anything else opens the order dialog.
        String videoUrls = "";
        for (int i = 0; i < videoList.size(); i++) {
            videoUrls += ";" + videoList.get(i).getVideoURL();
        }
        if (videoUrls.length() > 0) {
            videoUrls = videoUrls.substring(1);
        }
        if (hasPermission) {
            FullScreenVideoActivity.startActivityForResult(this, videoUrls,REQUEST_CODE_PLAY,-1, index);
        } else if (index == 0 && timeForFree > 0) {
            FullScreenVideoActivity.startActivityForResult(this, videoUrls,REQUEST_CODE_PLAY,timeForFree, index);
        } else {
            showOrderProductdialog();
        }
    }

    private void sendPlayErrorMessage(String msg){
        // Indexes below 1 report item 0. The video id stays -1 and the name and URL are left out
        // when the item is null; the text is sent with the video-play-error report type.
        int curIndex = mCurrentIndex > 0?mCurrentIndex:0;
        int videoId = -1;
        ProgramVideoItemData itemData = videoList.get(curIndex);
        if(itemData != null) {
            videoId = CommonUtility.toInteger(itemData.getVideoID());
            msg = "Name::" + itemData.getVideoName()+",URL::"+itemData.getVideoURL()+","+msg;

        }
        msg = "TAG::"+TAG+msg;
        HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_VIDEO_PLAY_ERROR, videoId, msg);
    }

    // 播放器回调
    private class SurfaceViewListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if(mediaPlayer != null){
                // A changed surface is rebound to the existing player so video keeps drawing.
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(TAG, "surfaceCreated");
            // Marks the surface usable and rebuilds a player left pending by onStop or
            // surfaceDestroyed, but only while the page is resumed.
            surfaceCreated = true;
            if(playingOnPause && resumed) {
                startVideoPlayer(true, mCurrentIndex);
                playingOnPause = false;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "surfaceDestroyed");
            // Stops ticks and records whether the player was playing and where. The player is
            // released before surfaceCreated is cleared, because startVideoPlayer does nothing
            // once the flag is false.
            if (progressHandler != null && progressHandler.obtainMessage(WHAT_SHOW_PROGRESS) != null) {
                progressHandler.removeMessages(WHAT_SHOW_PROGRESS);
            }
            if(mediaPlayer != null){
                if(mediaPlayer.isPlaying()){
                    playingOnPause = true;
                } else {
                    playingOnPause = false;
                }
                pausePosition = mediaPlayer.getCurrentPosition();
            }
            startVideoPlayer(false, mCurrentIndex);
            savePlayHistoryLog(old_duration, mCurrentIndex);
            surfaceCreated = false;
        }
    }
}
