/*
 * Shows one focusable tile with a rounded image and, when given a video URL, plays that video on a
 * SurfaceView laid over the image. startRecommendPlayer(true) marks the tile visible and builds a
 * MediaPlayer only when the surface exists and CommonUtility.isCouldPlayVideo is set. If the
 * surface arrives later, its callback repeats that call. The player prepares asynchronously,
 * starts in onPrepared, and restarts the same URL in onCompletion, so the video loops. Pausing,
 * surface loss and errors save or drop the position and bring the image back, with the resume
 * position kept in static fields shared by all tiles.
 */
package com.selrito.androidtv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.util.CommonUtility;

import java.io.IOException;

public class PageFragmentItemView extends CommonCustomView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

    private String TAG = "PageFragmentItemView";
    /**
     * Null means there is no player. Every release path here sets it back to null, so the next
     * start builds a fresh player.
     */
    private MediaPlayer mediaPlayer;
    private ImageView mThemeIcon;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /** One listener, which the holder keeps once however often the loop adds it. */
    private final SurfaceViewListener surfaceViewListener = new SurfaceViewListener();
    /**
     * Set and cleared by SurfaceViewListener. While it is false, startRecommendPlayer only records
     * isVisible.
     */
    private boolean surfaceCreated = false;
    private Uri videoPlayUrl;
    /**
     * Current tile size, which updateView compares against to skip unchanged sizes.
     */
    private int mWidth,mHeight;
    /**
     * Set by startRecommendPlayer and cleared by pauseVideoPlayer. onPrepared starts playback only
     * while it is true.
     */
    private boolean isVisible = false;
    /**
     * Static, so it is shared by every tile. playPositionUrl names the video it was saved from, and
     * only a tile preparing that video resumes it. onCompletion resets it to 0.
     */
    private static int playPosition = 0;
    private static Uri playPositionUrl;
    public PageFragmentItemView(Context context, int width, int height, String imageUrl, String url,int type) {
        super(context);
        initView(context, width, height, imageUrl, url,type);
    }
    /**
     * type REC_TYPE_ALL_THEME shows the theme icon. With a null url, surfaceView, surfaceHolder and videoPlayUrl
     * stay null, and every player path is skipped.
     */
    @Override
    @SuppressLint("InflateParams")
    public void initView(Context context, int width, int height, String imageUrl, String url,int type){
        this.mWidth = width;
        this.mHeight = height;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root params, so parentLp supplies the
        // size when the view is added below.
        View layout = inflater.inflate(R.layout.page_fragement_item_layout, null);

        RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(mWidth,mHeight);
        parentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mThemeIcon = (ImageView) layout.findViewById(R.id.theme_icon);
        mThemeIcon.setVisibility(type == Constant.REC_TYPE_ALL_THEME ? VISIBLE:GONE);

        mFocusImage = (ImageView) layout.findViewById(R.id.image_view_focus);
        mContentImageView = (ImageView) layout.findViewById(R.id.page_fragement_item_image_view);
        setHoverListener(layout);

        ImageLoader.getInstance().displayImage(imageUrl,mContentImageView, AppContext.roundedLoadingOption);
        if(url != null){

            surfaceView = (SurfaceView) layout.findViewById(R.id.page_fragement_video);
            surfaceView.setVisibility(VISIBLE);

            RelativeLayout.LayoutParams surfaceServiceLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceServiceLayoutParams.width = this.mWidth;
            surfaceServiceLayoutParams.height = this.mHeight;
            surfaceView.setLayoutParams(surfaceServiceLayoutParams);
            surfaceHolder = surfaceView.getHolder();
            // Fixes the surface buffer to the tile size instead of letting it follow the view's
            // measured size.
            surfaceHolder.setFixedSize(this.mWidth,this.mHeight);
            surfaceHolder.addCallback(surfaceViewListener);

            videoPlayUrl = Uri.parse(url);
        }

        setFocusable(true);
        setClickable(true);
        addView(layout,parentLp);

        setClipChildren(false);
        setClipToPadding(false);
    }
    public  void  updateView(int width, int height, String imageUrl){
        // Nothing happens when the size is unchanged, even if imageUrl differs: updateView(300,
        // 200, "b") on a 300x200 tile keeps the old image.
        if(mWidth != width || mHeight!= height) {
            ImageLoader.getInstance().displayImage(imageUrl, mContentImageView, AppContext.roundedLoadingOption);
            // The tile must sit in a FrameLayout; any other parent's params make this cast throw
            // ClassCastException.
            FrameLayout.LayoutParams parentLp = (FrameLayout.LayoutParams) getLayoutParams();
            parentLp.width = width;
            parentLp.height = height;
            this.setLayoutParams(parentLp);
            // Child 0 is the layout inflated and added in initView, so it is resized together with
            // the tile.
            RelativeLayout.LayoutParams childLp = (RelativeLayout.LayoutParams) this.getChildAt(0).getLayoutParams();
            childLp.width = width;
            childLp.height = height;
            this.getChildAt(0).setLayoutParams(childLp);
            mWidth = width;
            mHeight = height;
        }
    }

    private class SurfaceViewListener implements SurfaceHolder.Callback{

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // startRecommendPlayer(true) before the surface exists only sets isVisible. This
            // starts playback once the surface arrives.
            surfaceCreated = true;
            if(videoPlayUrl != null && isVisible && mediaPlayer == null){
                startRecommendPlayer(true);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Rebinds an existing player to the holder whenever the surface changes; without a
            // player there is nothing to bind.
            if (mediaPlayer != null){
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "surfaceDestroyed");
            surfaceCreated = false ;
            // The surface the player draws on is gone, so the player is released. Its position is
            // kept only if it was playing.
            setVideoDestroy();
        }
    }
    @Override
    public void zoomOut(){
        mFocusImage.setVisibility(VISIBLE);
        // While the tile is marked visible, only the focus image is shown and the parent's zoomOut
        // step is skipped.
        if(isVisible)return;
        super.zoomOut();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(TAG, "onError");
        // The failed player is released, so the next start builds a new one. Returning true keeps
        // MediaPlayer from calling onCompletion after this error.
        player.reset();
        player.release();
        mediaPlayer = null;
        mContentImageView.setVisibility(VISIBLE);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        try {
            // A tile paused or hidden while preparing stays prepared until it is shown again.
            if(videoPlayUrl != null && surfaceView != null && surfaceHolder != null && isVisible){
                player.setDisplay(surfaceHolder);
                mContentImageView.setVisibility(View.GONE);
                player.start();
                // Seeks after start to resume from the saved position of this same video.
                if(playPosition > 0 && videoPlayUrl.equals(playPositionUrl)){
                    player.seekTo(playPosition);
                }
            }
        }catch(Exception e){
            Log.e(TAG, "onPrepared::" + e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // This field is static, so finishing any tile's video clears the saved position for every
        // tile.
        playPosition = 0;
        player.stop();
        Log.d(TAG, "onCompletion");
        if(videoPlayUrl != null){
            try {
                player.reset();
                // Sets the surface's layout params to its current on-screen width and height,
                // which are 0 if the view has not been laid out.
                RelativeLayout.LayoutParams surfaceServiceLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceServiceLayoutParams.width = surfaceView.getWidth();
                surfaceServiceLayoutParams.height = surfaceView.getHeight();
                surfaceView.setLayoutParams(surfaceServiceLayoutParams);
                surfaceHolder = surfaceView.getHolder();
                surfaceHolder.addCallback(surfaceViewListener);
                player.setDisplay(surfaceHolder);
                // Prepares the same URL again, so playback loops. onPrepared then starts it only
                // if the tile is still visible.
                player.setDataSource(getContext(), videoPlayUrl);
                player.prepareAsync();
            } catch (Exception e) {
                Log.d(TAG, " error"+e);
                // Releases the player held in the field and shows the image again, so the next
                // startRecommendPlayer(true) builds a new player.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mContentImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void pauseVideoPlayer(){
        isVisible = false;
        // The player is kept. startRecommendPlayer(true) resumes it through start() with no seek.
        if(mediaPlayer != null && mediaPlayer.isPlaying() ){
            // The saved position matters once the player is later released, for example by
            // surfaceDestroyed; the next player for this URL seeks to it in onPrepared.
            playPosition = mediaPlayer.getCurrentPosition();
            playPositionUrl = videoPlayUrl;
            mediaPlayer.pause();
        }
    }

    public void startRecommendPlayer(boolean isStart){
        isVisible = isStart;
        Log.d(TAG, "startRecommendPlayer isStart = "+isStart+",videoPlayUrl is null "+(videoPlayUrl == null));
        // If any condition fails, only isVisible changes. When the surface arrives later,
        // surfaceCreated calls this again with true.
        if(videoPlayUrl != null && surfaceCreated && CommonUtility.isCouldPlayVideo){
            if(isStart){
                //开始播放
                if (mediaPlayer == null) {
                    //初始化
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(this);
                    //监听播放完成事件
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setDisplay(surfaceHolder);
                    try {
                        mediaPlayer.setDataSource(getContext(), videoPlayUrl);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        Log.e(TAG, "error"+e);
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        mContentImageView.setVisibility(View.VISIBLE);
                    }
                }else{
                    mContentImageView.setVisibility(View.GONE);
                    mediaPlayer.setDisplay(surfaceHolder);
                    // Skips start() when the player is already playing, so repeated calls with
                    // true do not restart it.
                    if(!mediaPlayer.isPlaying()){
                        mediaPlayer.start();
                    }

                }
            }else{
                //停止播放
                if(mediaPlayer != null){
                    // Stopping releases the player instead of pausing it, and saves no position. A
                    // later start prepares the video again and seeks only if an earlier saved
                    // position matches this URL.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mContentImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Unlike startRecommendPlayer(false), this saves the position of a playing video before
     * releasing the player, so a later player for the same URL resumes there.
     */
    public void setVideoDestroy(){
        mContentImageView.setVisibility(VISIBLE);
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPosition = mediaPlayer.getCurrentPosition();
                playPositionUrl = videoPlayUrl;
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
