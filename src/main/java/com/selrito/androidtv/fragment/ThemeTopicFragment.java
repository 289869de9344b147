/*
 * Builds a TV topic page with a large video or banner tile and two ad tiles on top, and a two-row
 * horizontal grid of program tiles below. onCreateView wires the views and scroll listeners, then
 * fetches the topic for the category ID held in AppContext. The Handler callback stores the
 * program and recommend lists, then fills the top tiles and the first batch of program tiles;
 * later batches are added as the scroll view asks for more. Playback of the first recommend item
 * depends on shared state (surfaceCreated, videoStarted, a non-null mediaPlayer), which the
 * surface callback, the lifecycle methods and the scroll view's hide/show callback all update.
 * Focus links join the tab strip, the top tiles and the first program tile for D-pad navigation.
 */
package com.selrito.androidtv.fragment;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.common.CommonFragment;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.HotspotItemData;
import com.selrito.androidtv.entity.ProgramItemData;
import com.selrito.androidtv.entity.TopicInfoData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.widget.FunctionItemView;
import com.selrito.androidtv.widget.HorizontalFlowLayout;
import com.selrito.androidtv.widget.PagerTabStrip;
import com.selrito.androidtv.widget.ProgramItemView;
import com.selrito.androidtv.widget.SmoothHorizontalScrollView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 专题fragment页面
 */
@SuppressLint("HandlerLeak")
public class ThemeTopicFragment extends CommonFragment implements View.OnClickListener , 
		MediaPlayer.OnPreparedListener , MediaPlayer.OnCompletionListener , MediaPlayer.OnErrorListener {
	
	private final String TAG = "ATV_TopicMainFragment";
	/**
	 * Number of program tiles built as soon as data arrives; the rest wait for loadingMoreItem.
	 */
	private final int INIT_ITEM_NUM = 20; //初始的item数量
	private View mainFragmentView = null;
	public HorizontalFlowLayout mContentListLayout = null; //下方所有内容list的容器
	private SmoothHorizontalScrollView mHorizontalScrollView = null; //主滑动布局
	private RelativeLayout videoLayout , topicVideoCover; //视频布局 和 专题视频封面布局
	private SurfaceView themeVideoView; //视频布局
	private SurfaceHolder surfaceHolder;
	/** One listener, which the holder keeps once however often the loop adds it. */
	private final SurfaceViewListener surfaceViewListener = new SurfaceViewListener();
	private ImageView videoImage , rightTip; //视频默认的大图 和 右侧提示图片
	private View playView; //视频标识图标
	private FunctionItemView firstAdsItem ,secondAdsItem; //两个广告图容器
	private String currentTopicID , currentTopicName; //当前专题的id 和 name
	private ArrayList<ProgramItemData> programList = new ArrayList<ProgramItemData>(); //节目内容列表
	private ArrayList<HotspotItemData> recommendList = new ArrayList<HotspotItemData>(); //视频和广告的内容列表
	private MediaPlayer mediaPlayer;
	private Uri videoPlayUrl;
	/**
	 * Count of programList entries already turned into views, and so the index of the next one to
	 * add; loading more stops once it reaches programList.size().
	 */
	private int addedIndex = 0; //第几个内容item是已经添加到mContentListLayout的
	/**
	 * True between the surface's created and destroyed callbacks; startVideoPlayer refuses to
	 * start while it is false.
	 */
	public boolean surfaceCreated ;
	/**
	 * Set when a start is accepted and cleared by pause, stop and surface loss; it blocks a second
	 * start and lets the hide/show callback restart only a stopped video.
	 */
	private boolean videoStarted = false ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainFragmentView = super.onCreateView(inflater , container , savedInstanceState , R.layout.fragment_theme_topic_layout);
		mContentListLayout = (HorizontalFlowLayout) mainFragmentView.findViewById(R.id.topic_content_list_layout);
		videoLayout = (RelativeLayout) mainFragmentView.findViewById(R.id.new_topic_video_container);
		firstAdsItem = (FunctionItemView) mainFragmentView.findViewById(R.id.topic_ads_item1);
		secondAdsItem = (FunctionItemView) mainFragmentView.findViewById(R.id.topic_ads_item2);
		videoLayout.setOnClickListener(this);
		firstAdsItem.setOnClickListener(this);
		secondAdsItem.setOnClickListener(this);
		themeVideoView = (SurfaceView)mainFragmentView.findViewById(R.id.theme_video_view);
		surfaceHolder = themeVideoView.getHolder();
		surfaceHolder.addCallback(surfaceViewListener);
		videoImage = (ImageView) mainFragmentView.findViewById(R.id.theme_video_image_view);
		playView = mainFragmentView.findViewById(R.id.theme_video_play_view);
		topicVideoCover = (RelativeLayout) mainFragmentView.findViewById(R.id.topic_video_cover);
		rightTip = (ImageView) mainFragmentView.findViewById(R.id.right_more_tip);
		// The numeric category ID is kept as a string and parsed back with Integer.parseInt when
		// the topic arrives.
		currentTopicID = AppContext.getCategoryID()+"";
		initProgramView();
		// initContentList only increments addedIndex, so it must start from zero before the fetch.
		addedIndex = 0 ;
		getTopicInfoByID(currentTopicID);
		videoLayout.requestFocus();
		defaultDownFocusView = videoLayout;
		//主滚动布局
		mHorizontalScrollView = (SmoothHorizontalScrollView) mainFragmentView.findViewById(R.id.topic_horizontal_Scroll_View);
		// Keeps the tab strip's down target on the tile where focus entered the page, and records
		// every newly focused view in rightView. With no previous focus and a position tag, a tag
		// of 0 makes the tile itself the target, while any other tag uses its up neighbour.
		// Arriving from the PagerTabStrip makes the new tile the target.
		mHorizontalScrollView.setOnFocusCanceledListener(new SmoothHorizontalScrollView.OnFocusCanceledListener() {
			@Override
			public void onFocusCanceled(View newFocused, View oldFocused) {
				if(newFocused == null) return ;
				rightView = newFocused ;
				if(null == oldFocused && null != newFocused.getTag(R.integer.tag_view_postion)){
					if(((Integer)newFocused.getTag(R.integer.tag_view_postion)).intValue() == 0){
						((MainActivity)getActivity()).getStrip().setNextFocusDownId(newFocused.getId());
						defaultDownFocusView = newFocused ;
					} else {
						((MainActivity)getActivity()).getStrip().setNextFocusDownId(newFocused.getNextFocusUpId());
						defaultDownFocusView = newFocused.focusSearch(View.FOCUS_UP);
					}
				} else if(oldFocused instanceof PagerTabStrip){
					((MainActivity)getActivity()).getStrip().setNextFocusDownId(newFocused.getId());
					defaultDownFocusView = newFocused ;
				}
			}
		});
		// Hiding pauses the video. Showing restarts it only when it is not already started, and
		// passes isPlay true so the scroll offset check in startVideoPlayer is skipped.
		mHorizontalScrollView.setOnVideoDismissListener(new SmoothHorizontalScrollView.OnVideoDismissListener() {
			
			@Override
			public void onVideoDismiss(boolean isHide) {
				super.onVideoDismiss(isHide);
				if(isHide) {
					pauseVideoPlayer();
				} else {
					if(!videoStarted) {
						startVideoPlayer(true, true);
					}
				}
			}
		});
		// Adds another batch only while some programs still have no view.
		mHorizontalScrollView.setOnLoadingMoreListener(new SmoothHorizontalScrollView.OnLoadingMoreListener() {
			
			@Override
			public void OnLoadingMore() {
				super.OnLoadingMore();
				if(addedIndex < programList.size()){
					loadingMoreItem();
				}
			}
		});
		mHorizontalScrollView.setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.fading_edge));
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		return mainFragmentView;
	}
	
	/**
	 * 加载更多节目图标，每次最多11个
	 */
	private void loadingMoreItem() {
		// Adds at most 11 tiles per call. The row is computed from the 1-based position
		// addedIndex+1, while the layout slot and the tag use the 0-based index; the click
		// listener reads the tag back as a programList index.
		for(int i = 0 ; i < 11 && addedIndex < programList.size(); i ++) {
			int preRowNum = itemTypeRowCalculate((addedIndex+1), programList.get(addedIndex).getPositionType());
			ProgramItemView pView = new ProgramItemView(mActivity).bindData(programList.get(addedIndex) , AppContext.roundedLoadingOption);
			addView(pView, addedIndex, preRowNum);
			pView.setTag(addedIndex);
			addedIndex ++ ;
		}
	}

	/**
	 * 每次更新主题fragment后，焦点都要向左到统一位置
	 */
	private void initFocus() {
		// Returns early when the fragment is detached, since every step below casts the activity.
		if(getActivity() == null) return;
		// The strip's down target is redirected only while this fragment is the current page.
		if(((MainActivity)mActivity).getCurrentFragment() instanceof ThemeTopicFragment){
			((MainActivity)getActivity()).getStrip().setNextFocusDownId(R.id.new_topic_video_container);
		}
		videoLayout.setNextFocusUpId(((MainActivity)getActivity()).getStrip().getId());
		// Edge links point back at the tile itself, so a D-pad press past an edge leaves focus in
		// place (video left, first ad down and left, second ad down).
		videoLayout.setNextFocusDownId(R.id.topic_ads_item1);
		videoLayout.setNextFocusLeftId(R.id.new_topic_video_container);
		firstAdsItem.setNextFocusUpId(R.id.new_topic_video_container);
		firstAdsItem.setNextFocusDownId(R.id.topic_ads_item1);
		firstAdsItem.setNextFocusLeftId(R.id.topic_ads_item1);
		firstAdsItem.setNextFocusRightId(R.id.topic_ads_item2);
		
		secondAdsItem.setNextFocusUpId(R.id.new_topic_video_container);
		secondAdsItem.setNextFocusDownId(R.id.topic_ads_item2);
		secondAdsItem.setNextFocusLeftId(R.id.topic_ads_item1);
		// Links to the first program tile are made only when programs exist. Both the video tile
		// and the second ad move right into it, and its left move leads back to the video tile.
		if(programList.size() > 0){
			videoLayout.setNextFocusRightId(mContentListLayout.getChildAt(0).getId());
			secondAdsItem.setNextFocusRightId(mContentListLayout.getChildAt(0).getId());
			mContentListLayout.getChildAt(0).setNextFocusLeftId(R.id.new_topic_video_container);
			mContentListLayout.getChildAt(0).setNextFocusUpId(((MainActivity)getActivity()).getStrip().getId());
			mContentListLayout.setNextFocusDownId(mContentListLayout.getId());
			mContentListLayout.setNextFocusUpId(((MainActivity)getActivity()).getStrip().getId());
		}
	}
	
	@Override
	public void onBackPressed() {
		// After back, the strip's down move again lands on the video tile.
		super.onBackPressed();
		((MainActivity)getActivity()).getStrip().setNextFocusDownId(R.id.new_topic_video_container);
	}
	
	private void initProgramView() {
		mContentListLayout.setNextFocusUpId(((MainActivity)getActivity()).getStrip().getId());
		// The view's tag is the programList index set when the tile was added.
		mContentListLayout.setOnItemClickedListener(new HorizontalFlowLayout.OnItemClickedListener() {
			@Override
			public void onItemClicked(View view) {
				((MainActivity)mActivity).onRecItemClick(mActivity, ((ProgramItemView)view).getItemType(), programList.get((Integer)view.getTag()).getId(), currentTopicID, null, null, 1001);
			}
		});
	}

	/**
	 * 根据专题的ID来获取专题下所有数据
	 * @param topicID
	 */
	private void getTopicInfoByID(final String topicID) {
		// The Handler is created on the thread that runs onCreateView, so handleMessage updates
		// views there. what == 0 is success; any other value shows the return message of the same
		// TopicInfoData in a dialog.
		Handler topicHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				TopicInfoData topicInfo = (TopicInfoData)msg.obj;
				if(msg.what == 0){
					if(programList != null && programList.size() > 0){
						programList.clear();
					}
					// The old list is cleared, then the field is replaced by the fetched list.
					programList = topicInfo.getProgramList();
					recommendList = topicInfo.getRecommendList();
					initRecommendList();
					initContentList();
					currentTopicID = topicID;
					// The topic name is looked up from the numeric ID and later used to build
					// report labels in gotoRecommend.
					currentTopicName = Constant.getColumnNameByColumnId( getContext(), Integer.parseInt(topicID));
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(mActivity, topicInfo.getReturnMsg());
				}
			}
		};
		HttpUtility.getTopicInfoData(topicHandler, topicID);
	}

	/**
	 * 初始化最上方的大图、视频和两个广告图
	 */
	protected void initRecommendList() {
		// Needs at least three entries: index 0 for the big tile and 1 and 2 for the ads. With
		// fewer, the top area is left unchanged.
		if(recommendList != null && recommendList.size() >= 3){
			firstAdsItem.loadImageResource(recommendList.get(1).getImageURL(), AppContext.simpleOption);
			secondAdsItem.loadImageResource(recommendList.get(2).getImageURL(), AppContext.simpleOption);
			String imageURL;
			// For a video entry, getImageURL holds the stream address and the vertical image
			// serves as the poster; otherwise getImageURL is the picture itself.
			if(recommendList.get(0).isVideo()){
				playView.setVisibility(View.VISIBLE);
				videoPlayUrl = Uri.parse(recommendList.get(0).getImageURL());
				imageURL = recommendList.get(0).getImageVertURL();
			} else {
				imageURL = recommendList.get(0).getImageURL();
				playView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(imageURL, videoImage , AppContext.simpleOption);
			// Autoplays only when a surface exists, this page is current and playback is allowed;
			// otherwise the surface callback or onResume starts it later.
			if(videoPlayUrl != null && surfaceCreated && ((MainActivity)mActivity).getCurrentFragment() instanceof ThemeTopicFragment && CommonUtility.isCouldPlayVideo){
				startVideoPlayer(true ,false);
			}
		}
	}
	
	/**
	 * 初始化下方所有的节目内容
	 */
	private void initContentList() {
		// For example, 35 programs give 20 tiles here with addedIndex 20, then loadingMoreItem
		// adds 11 and finally 4.
		int pSize = programList.size();
		mContentListLayout.clearContent();
		for(int i = 0 ; i < pSize && i < INIT_ITEM_NUM ; i ++){
			int preRowNum = itemTypeRowCalculate((i+1), programList.get(i).getPositionType());
			ProgramItemView pView = new ProgramItemView(mActivity).bindData(programList.get(i) , AppContext.roundedLoadingOption);
			addView(pView, i, preRowNum);
			pView.setTag(i);
			// The first tile becomes both the left and right focus anchor.
			if(i == 0) {
				leftView = pView ;
				rightView = pView ;
			}
			addedIndex ++ ;
		}
		// Runs after the tiles exist because initFocus reads the layout's first child.
		initFocus();
	}

	/**
	 * 根据类型来计算应该添加到第几行
	 * @param countIndex 第几个item
	 * @param poType 1：固定在第一行(行号0)，其他：依次交错
	 * @return 行号 : 0，1
	 */
	public int itemTypeRowCalculate(int countIndex, int poType) {
		// Type 1 always gives row 0. Type 2 alternates by position within each cycle of 11:
		// position 3 gives 1, 11 gives 0 and 12 gives 1. Other types do the same except at
		// multiples of 11, where they give 1 (11 and 22 give 1).
		if(poType == 1){
			return 0;
		} else if(poType == 2) {
			return (( countIndex % 11 ) % 2) ;
		} else {
			int cIndex = countIndex % 11;
			return cIndex == 0 ? 1 : (cIndex % 2);
		}
	}
	
	/**
	 * 添加节目图标到相应的位置 
	 * @param columnView 节目图标
	 * @param countIndex 第几个
	 * @param rowNum 行号
	 */
	private void addView(ProgramItemView columnView , int countIndex,  int rowNum){
		// Tiles in row 0 move up to the tab strip.
		if(rowNum == 0 && null != getActivity()){
			PagerTabStrip strip = ((MainActivity)getActivity()).getStrip();
			if(null != strip){
				columnView.setNextFocusUpId(strip.getId());
			}
		}
		mContentListLayout.addItemView(columnView , countIndex, rowNum);
	}

	@Override
	public void onClick(View v) {
		// The three top tiles map to recommend indexes 0, 1 and 2.
		int vID = v.getId();
		switch(vID){
			case R.id.new_topic_video_container:
				gotoRecommend(0);
				break;
			case R.id.topic_ads_item1:
				gotoRecommend(1);
				break;
			case R.id.topic_ads_item2:
				gotoRecommend(2);
				break;
		}
	}
	
	/**
	 * @param index 跳转到最上方推荐列表中的第几个内容
	 */
	private void gotoRecommend(int index) {
		// The index must exist in the list. Concatenating "" turns a null ext name into the text
		// "null". The report uses a 1-based position and a label that is prefixed with
		// "topicName:" unless it already contains the topic name.
		if(recommendList != null && recommendList.size() >= (index+1)){
			((MainActivity)mActivity).onRecItemClick(mActivity, recommendList.get(index).getHotspotType(), recommendList.get(index).getHotspotID(), currentTopicID, recommendList.get(index).getRecommandUrl(), recommendList.get(index).getExt2(), 1001);
			String pName = recommendList.get(index).getExtName() + "";
			if (pName.contains(currentTopicName + "")) {
				HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_DISCOVER_BINNER, index+1, pName);
			} else {
				HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_DISCOVER_BINNER, index+1, currentTopicName+":"+pName);
			}
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The cover is hidden only once the video is ready, so the poster shows until then.
		topicVideoCover.setVisibility(View.GONE);
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The same URL is reset and prepared again, and onPrepared starts it, so the video loops.
		// On IOException the cover comes back and the player is released.
		if(mp.isPlaying()){
			mp.stop();
		}
		if(videoPlayUrl != null){
			try {
				mp.reset();
				// Pins the view's layout size to its current measured width and height before
				// preparing again.
				android.view.ViewGroup.LayoutParams layoutParams = themeVideoView.getLayoutParams();
				layoutParams.width = themeVideoView.getWidth();
				layoutParams.height = themeVideoView.getHeight();
				themeVideoView.setLayoutParams(layoutParams);
				surfaceHolder = themeVideoView.getHolder();
				surfaceHolder.addCallback(surfaceViewListener);
				mp.setDisplay(surfaceHolder);
				mp.setDataSource(mActivity, videoPlayUrl);
				mp.prepareAsync();
			} catch (IOException e) {
				topicVideoCover.setVisibility(View.VISIBLE);
				if(mediaPlayer != null){
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}
	
	public void pauseVideoPlayer() {
		// Clearing the flag lets the hide/show callback restart the video later.
		videoStarted = false ;
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
	}
	
	public void startVideoPlayer(boolean isStart, boolean isPlay) {
		// When screen-change video support is off, this method does nothing at all, including stop
		// requests.
		if(!AppContext.isVideoSupportScreenChange) return ;
		if(isStart){
			// A start is refused when there is no surface or URL, when one is already started,
			// when the page is scrolled (scrollX > 0) unless isPlay is true, or when playback is
			// disallowed.
			if(!surfaceCreated || videoPlayUrl == null || videoStarted || ((mHorizontalScrollView.getScrollX() > 0 ) && !isPlay) || !CommonUtility.isCouldPlayVideo){
				return;
			}
			videoStarted = isStart ;
			// A new player uses this fragment as its listener and prepares asynchronously, and
			// onPrepared starts it. An existing player that is paused resumes instead.
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer() ;
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置媒体流类型
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setDisplay(surfaceHolder);
				try {
					mediaPlayer.setDataSource(mActivity, videoPlayUrl);
					mediaPlayer.prepareAsync();
				} catch (IOException e) {
					topicVideoCover.setVisibility(View.VISIBLE);
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} else if(!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		} else {
			// Stopping releases the player entirely and shows the cover; the next start builds a
			// new one.
			videoStarted = isStart ;
			if(mediaPlayer != null){
				topicVideoCover.setVisibility(View.VISIBLE);
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so onCompletion is not called for it. The
		// player stays allocated but reset, with the cover shown.
		mp.reset();
		topicVideoCover.setVisibility(View.VISIBLE);
		return true;
	}
	
	private class SurfaceViewListener implements SurfaceHolder.Callback{
		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.e(TAG , "surfaceCreated");
			surfaceCreated = true;
			// Starts the video when the surface appears, but only if no player exists yet.
			if(videoPlayUrl != null && mediaPlayer == null && ((MainActivity)mActivity).getCurrentFragment() instanceof ThemeTopicFragment && CommonUtility.isCouldPlayVideo){
				startVideoPlayer(true ,false);
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(TAG , "surfaceDestroyed");
			// Without a surface the player has no display, so it is released and later starts are
			// blocked until the surface returns, which starts it again.
			surfaceCreated = false;
			videoStarted = false;
			if(mediaPlayer != null){
				topicVideoCover.setVisibility(View.VISIBLE);
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	}
	
	@Override
	public void onResume() {
		// Restarts only if the surface survived; otherwise the surface callback starts the video
		// once the surface returns.
		if(((MainActivity)mActivity).getCurrentFragment() instanceof ThemeTopicFragment && videoPlayUrl != null && themeVideoView != null && surfaceCreated){
			startVideoPlayer(true ,false);
		}
		// The tip animation runs while resumed and is cleared in onPause.
		CommonUtility.startTipAnimation(rightTip, true);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Pausing the page releases the player instead of just pausing it.
		startVideoPlayer(false ,false);
		rightTip.clearAnimation();
		super.onPause();
	} 
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Returns focus to the view last recorded by the focus listener when the page becomes
		// visible.
		if(isVisibleToUser  && rightView != null){
			rightView.requestFocus();
		}
	}
}
