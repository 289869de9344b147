/*
 * Runs the TV app's home screen: a ViewPager of content fragments driven by a tab strip, plus the
 * dialogs shown on entry, on exit and for forced upgrades. On first entry it starts
 * StartupActivity for a result. When that result arrives, it compares the server's latest version
 * with the installed one and either downloads a new APK or runs the entry action. The entry action
 * comes from intent extras, deep-link query parameters or a recommendation dialog. The order of
 * fragmentsList defines the page indices, and the static mCurrentPagerPosition selects which page
 * pauses or starts video, shows the notice marquee and handles Back. The downloaded APK is
 * installed only after its signatures match the installed app's.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.interf.coocaa.CoocaaConfig;
import com.interf.huawei.HuaWeiPayUtil;
import com.interf.tcl.TCLConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.HomeReceive;
import com.selrito.androidtv.R;
import com.selrito.androidtv.adutil.AdDangBeiUtil;
import com.selrito.androidtv.adutil.AdListener;
import com.selrito.androidtv.common.BestinFragmentPagerAdapter;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.CommonFragment;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppVersionInfo;
import com.selrito.androidtv.entity.EnterRecItem;
import com.selrito.androidtv.entity.ExitRecItem;
import com.selrito.androidtv.entity.InfoNotifyItemData;
import com.selrito.androidtv.entity.ProductListData;
import com.selrito.androidtv.fragment.DiscoveryFragment;
import com.selrito.androidtv.fragment.SearchFragment;
import com.selrito.androidtv.fragment.ThemeTopicFragment;
import com.selrito.androidtv.fragment.TopicPlazaFragment;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.LogUtil;
import com.selrito.androidtv.widget.AutoMarqueeText;
import com.selrito.androidtv.widget.CommonSimpleItemView;
import com.selrito.androidtv.widget.CustomSpeedScroller;
import com.selrito.androidtv.widget.PagerTabStrip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 应用程序首页Activity
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends CommonActivity {

    /**
     * Latest version info, copied from AppContext.appEnterData in onActivityResult; it supplies
     * the version number, the download URL template, the updateToMain flag and the description
     * text for the upgrade dialog.
     */
    private AppVersionInfo lastAppVersion;

    /**
     * Entry parameters read from the launching intent's extras in onCreate; setEnterOperator uses
     * them to choose which screen to open once startup has finished.
     */
    private String programDetailID;
    private String activityTag;
    private String focusID;
    private String columnID;
    /**
     * Deep-link item parameters. They are read from the extras only when no activityTag was given,
     * and are overwritten from the data Uri's query by getIntentParams. setEnterOperator nulls
     * uri_itemType after use, so the item opens only once.
     */
    private String uri_itemType, uri_itemContent, uri_itemExt;

    /**
     * Request code for StartupActivity; only a result with this code triggers the version check
     * and the loading of the remaining DiscoveryFragment pages.
     */
    private static final int START_RESULT_CODE = 10001;

    private ViewPager fragmentViewPager;
    private PagerTabStrip strip;

    /**
     * All urgent messages joined into one marquee string; rebuilt on every setNoticeData call.
     */
    private String urgentNotifyData = null;
    private AutoMarqueeText urgentNotice;
    private RelativeLayout urgentContainer;

    private ProductListData productsData = null;

    /**
     * Index into fragmentsList of the visible page. It is static, so every instance of this
     * activity shares it. initView resets it to 0 and onPageSelected updates it. Every lookup by
     * it indexes fragmentsList directly.
     */
    private static int mCurrentPagerPosition;
    /**
     * Page that was selected before the latest change; onPageSelected pauses its video and
     * compares it with the new index to decide which edge of the new page gets focus.
     */
    private int mPrePagerPosition = 0;

    /**
     * Upgrade dialog views, assigned in showAppForceUpgradeDialog and then updated by
     * DownloadTask; the task dereferences them, so the dialog must be built before the download
     * starts.
     */
    private ProgressBar upgradeProgressBar = null;
    private TextView upgradeProgress = null;
    private Dialog upgradeDialog = null;

    /**
     * Replacement scroller placed into the ViewPager by reflection; once created, later
     * setScrollerTime calls only change its duration.
     */
    private CustomSpeedScroller scroller = null;

    /**
     * Topic to highlight on the next page change; set by fragmentSwitch, then consumed and cleared
     * in onPageSelected.
     */
    private String topicIDToFocus = null;
    /**
     * Pages in adapter order. The same list is handed to the adapter, so an element's index is its
     * page position.
     */
    private ArrayList<CommonFragment> fragmentsList = new ArrayList<CommonFragment>();

    /**
     * Exit recommendations left after filtering in showExitConfirmDialog; tile n of the exit
     * dialog opens element n-1.
     */
    private ArrayList<ExitRecItem> exitItems = new ArrayList<ExitRecItem>();

    private AccountData mAccountData;

    /**
     * Entry recommendation dialog, kept in a field so onDestroy can dismiss it.
     */
    private Dialog dialog;

    /**
     * Receiver registered for only one channel; onDestroy unregisters it only when it is non-null.
     */
    private HomeReceive homeReceive;

    private final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds false while the base class's
        // onCreate runs.
        needCheckStart = false;
        super.onCreate(savedInstanceState);
        AppContext.getInstance().isStartSuccess = true;
        // A second launch that merely brought an existing task to the front finishes everything
        // and returns before setContentView. No views or pages exist afterwards, and fragmentsList
        // stays empty.
        if (!isTaskRoot()) {// 不是task的根活动且是被带到前台的启动，直接结束
            int flags = getIntent().getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finishAll();
                return;
            }
        }
        setContentView(R.layout.activity_main_layout);
        setApplicationLogo();

        // "exit_acn" goes straight into the shared AppContext; the other extras are kept in fields
        // until setEnterOperator runs.
        activityTag = getIntent().getStringExtra("activityTag");
        programDetailID = getIntent().getStringExtra("programDetailID");
        columnID = getIntent().getStringExtra("columnID");
        focusID = getIntent().getStringExtra("focusID");
        AppContext.getInstance().exitActivityName = getIntent().getStringExtra("exit_acn");
        // The item_* extras are read only when activityTag is empty, because setEnterOperator
        // checks activityTag first anyway.
        if (!CommonUtility.strNotNull(activityTag)) {
            uri_itemType = getIntent().getStringExtra("item_type");
            uri_itemContent = getIntent().getStringExtra("item_content");
            uri_itemExt = getIntent().getStringExtra("item_ext");
        }

        // Channel-specific setup, chosen by AppContext.getChannelID(). One channel also requires a
        // non-empty app ID before it initialises.
        if(Constant.CHANNEL_COOCAA == AppContext.getChannelID()){
            CoocaaConfig.init(this);
        }

        if (Constant.CHANNEL_TCL == AppContext.getChannelID() && !TextUtils.isEmpty(TCLConfig.getAPPID(this))) {
            TCLConfig.init(this);
        }

        if(Constant.CHANNEL_HUAWEI == AppContext.getChannelID()){
            HuaWeiPayUtil.init(this);
        }

        // When auto-login is off, the stored account is replaced by a device account: the device
        // ID as user name and the MD5 of the default password. It is published to AppContext
        // before initView, so the fragments created there can already read it.
        mAccountData = ConfigUtility.readCurrentUserAccount(this);
        if (!mAccountData.isAutoLogin()) {
            mAccountData.setUserName(AppContext.getDeviceID());
            mAccountData.setPassword(CommonUtility.generateMd5(Constant.USER_DEFAULT_PASSWORD));
        }
        AppContext.getInstance().setAccountData(mAccountData);
        initView();

        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system asks dialogs to close, for
        // example on the Home key; the receiver is unregistered in onDestroy.
        if(Constant.CHANNEL_TCL == AppContext.getChannelID()){
            homeReceive = new HomeReceive();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeReceive, intentFilter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the data Uri of the new intent is read, and the entry action runs at once because
        // startup has already completed. Extras on the new intent are ignored.
        getIntentParams(intent, true);
    }

    /**
     * Does nothing when the intent has no data Uri. Query parameters that are missing become null.
     * needEnterOperator is false on first entry because the action must wait for StartupActivity's
     * result.
     */
    private void getIntentParams(Intent intent, boolean needEnterOperator) {
        Uri uri = intent.getData();
        if (uri != null) {
            uri_itemType = uri.getQueryParameter("item_type");
            uri_itemContent = uri.getQueryParameter("item_content");
            uri_itemExt = uri.getQueryParameter("item_ext");

            if (needEnterOperator) {
                setEnterOperator();
            }
        }
    }

    @Override
    protected void onConnectionChanged() {
        super.onConnectionChanged();
        // A connectivity change refreshes the notice marquee and asks the DiscoveryFragment pages
        // to check their spot data.
        setFragmentData();
    }

    /**
     * The marquee is refreshed even while offline, where it may hide itself. Only when connected
     * is each DiscoveryFragment asked to check the spot data for its own page type.
     */
    private void setFragmentData() {
        setNoticeData();
        if (!AppContext.getInstance().isNetworkConnected()) {
            return;
        }

        for (CommonFragment fragment : fragmentsList) {
            if (fragment instanceof DiscoveryFragment) {
                DiscoveryFragment discoveryFragment = (DiscoveryFragment) fragment;
                int index = discoveryFragment.getPageType();
                discoveryFragment.checkSpotData(index);
            }
        }
    }

    private void initView() {
        fragmentViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Must run after fragmentViewPager is assigned, because the replacement scroller is built
        // from the pager's context.
        setScrollerTime(500);
        urgentNotice = (AutoMarqueeText) findViewById(R.id.urgent_notice);
        urgentContainer = (RelativeLayout) findViewById(R.id.urgent_notice_container);
        strip = (PagerTabStrip) findViewById(R.id.top_title_container);
        // Setting the strip's next-left focus to itself keeps the Left key from moving focus out
        // of the strip.
        strip.setNextFocusLeftId(strip.getId());

        // Moving the strip's selection switches the page directly, and onPageSelected then does
        // the bookkeeping.
        strip.setOnStripMove(new PagerTabStrip.OnStripMoveListener() {

            @Override
            public void onStripMove(int selectedPosition) {

                fragmentViewPager.setCurrentItem(selectedPosition);

            }
        });

        // A click on the strip is forwarded as Back to the TopicPlazaFragment when that is the
        // visible page; other pages ignore it.
        strip.setOnStripClick(new PagerTabStrip.OnStripClickedListener() {

            @Override
            public void onStripClick() {
                CommonFragment fragment = fragmentsList.get(mCurrentPagerPosition);
                if (fragment instanceof TopicPlazaFragment) {
                    TopicPlazaFragment topicFragment = (TopicPlazaFragment) fragment;

                    topicFragment.onBackPressed();
                }

            }
        });
        // The list is cleared before it is filled, so a rerun does not append duplicate pages to
        // an adapter that shares this list.
        fragmentsList.clear();

        // Page order: index 0 is the hot DiscoveryFragment on the main page, otherwise a
        // ThemeTopicFragment. The TopicPlazaFragment follows unless themes are hidden, then the
        // discover, person and search pages. With themes hidden there are four pages and search is
        // index 3.
        if (AppContext.isMainPage) {
            DiscoveryFragment fragment = DiscoveryFragment.newInstance(Constant.REC_PAGE_TYPE_HOT);
            fragmentsList.add(fragment);
            // Only the first page starts loading here; onActivityResult later loads every
            // DiscoveryFragment whose page type is not 0.
            fragment.getSpotData(Constant.REC_PAGE_TYPE_HOT, false);
        } else {
            ThemeTopicFragment themeFragment = new ThemeTopicFragment();
            fragmentsList.add(themeFragment);
        }

        if (!AppContext.isHideShowTheme()) {
            TopicPlazaFragment topicFragment = new TopicPlazaFragment();
            fragmentsList.add(topicFragment);
        }

        DiscoveryFragment discoverFragment = DiscoveryFragment.newInstance(Constant.REC_PAGE_TYPE_DISCOVER);
        DiscoveryFragment personFragment = DiscoveryFragment.newInstance(Constant.REC_PAGE_TYPE_PERSON);
        SearchFragment searchFragment = new SearchFragment();

        fragmentsList.add(discoverFragment);
        fragmentsList.add(personFragment);
        fragmentsList.add(searchFragment);

        fragmentViewPager.setOnPageChangeListener(new BestinPageListner());

        // The adapter receives fragmentsList itself, so page positions and list indices always
        // agree.
        BestinFragmentPagerAdapter adapter = new BestinFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        fragmentViewPager.setAdapter(adapter);
        // The static position is reset because it may still hold a value from an earlier instance,
        // while the pager starts at item 0.
        mCurrentPagerPosition = 0;
        fragmentViewPager.setCurrentItem(0);

        strip.setViewSelection(0);

        // First entry: the Uri is read without acting on it, and StartupActivity runs for a
        // result; the entry action happens in onActivityResult after the version check. Later
        // entries act immediately.
        if (AppContext.g_isFirstEnter) {
            AppContext.g_isFirstEnter = false;
            getIntentParams(getIntent(), false);
            Intent startupIntent = new Intent(this, StartupActivity.class);
            startActivityForResult(startupIntent, START_RESULT_CODE);
        } else {
            getIntentParams(getIntent(), true);
        }


    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a CustomSpeedScroller using
     * a decelerate interpolator, so page changes animate over the given time. Later calls only
     * update the existing scroller's time. Any failure, such as the field being absent, is
     * swallowed and the pager keeps its own scroller.
     */
    private void setScrollerTime(int time) {
        try {
            if (null != scroller) {
                scroller.setTime(time);
            } else {
                Field scrollerField;
                scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Interpolator interpolator = new DecelerateInterpolator();
                scroller = new CustomSpeedScroller(fragmentViewPager.getContext(), interpolator);
                scroller.setTime(time);
                scrollerField.set(fragmentViewPager, scroller);
            }
        } catch (Exception e) {
        }
    }

    // 设置滚动条跑马灯
    private void setNoticeData() {
        // The marquee appears only when there are urgent messages and the page is 0 or 1. Each
        // message is followed by a run of spaces, and the trailing run is trimmed away. Messages
        // "A" and "B" become "A", the spaces, then "B". getUrgentMessages() is dereferenced
        // without a null check.
        if (AppContext.appEnterData != null && AppContext.appEnterData.getUrgentMessages().size() > 0
                && mCurrentPagerPosition <= 1) {
            StringBuffer strBuf = new StringBuffer();
            ArrayList<InfoNotifyItemData> noticeList = AppContext.appEnterData.getUrgentMessages();
            for (InfoNotifyItemData item : noticeList) {
                strBuf.append(item.getMessage());
                strBuf.append("            ");
            }
            this.urgentNotifyData = strBuf.toString().trim();
            urgentNotice.setText(urgentNotifyData);
            urgentContainer.setVisibility(View.VISIBLE);
            urgentNotice.setSpeed(1.5f);
            // The marquee is given its maximum width from a dimension resource before scrolling
            // starts, and init must precede startScroll.
            int maxWidth = this.getResources().getDimensionPixelSize(R.dimen.dip_720_mdpi_820);
            urgentNotice.init(maxWidth);
            urgentNotice.startScroll();
        } else {
            urgentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // setFragmentData runs for every result, before the request-specific handling below.
        super.onActivityResult(requestCode, resultCode, intent);
        setFragmentData();
        if (requestCode == START_RESULT_CODE) {
            if (resultCode == StartupActivity.DATA_REQUEST_SUCCESS) {
                // Without entry data the method returns here, which also skips the page-loading
                // loop further down.
                if (AppContext.appEnterData == null) {
                    return;
                }

                // The server's version number is compared with the installed versionCode taken
                // from CommonUtility.getMapVersion.
                lastAppVersion = AppContext.appEnterData.getLatestVersionInfo();
                Map<String, Object> versionInfo = CommonUtility.getMapVersion(this);
                int curVersionCode = (Integer) versionInfo.get("versionCode");

                String appTemplateUrl = lastAppVersion.getUrl();

                // Same version: an upgrade is forced only when the server asks for the main build
                // and this build is not the main page; otherwise the entry action runs.
                if (lastAppVersion.getVersionNumber() == curVersionCode) {
                    if (lastAppVersion.isUpdateToMain() && !AppContext.isMainPage) {
                        // The download URL keeps the template's directory and file name and
                        // inserts channel, box mark, category and "main" between them. Template
                        // "x/y/app.apk" with channel 3, mark 7 and category 5 gives
                        // "x/y/3/7/5/main/app.apk". A template without "/" makes substring(0, -1)
                        // throw.
                        String appDownLoadUrl = appTemplateUrl.substring(0, appTemplateUrl.lastIndexOf("/"))
                                + "/" + AppContext.getChannelID()
                                + "/" + AppContext.getTvBoxMark()
                                + "/" + AppContext.getCategoryID()
                                + "/main" + appTemplateUrl.substring(appTemplateUrl.lastIndexOf("/"));
                        showAppForceUpgradeDialog(appDownLoadUrl, lastAppVersion.getComment());
                    } else {
                        setEnterOperator();
                    }
                } else if (lastAppVersion.getVersionNumber() > curVersionCode) {
                    if (lastAppVersion.isUpdateToMain() && Constant.CATEGORY_ID_ALL != AppContext.getCategoryID()) {
                        String appDownLoadUrl = appTemplateUrl.substring(0, appTemplateUrl.lastIndexOf("/"))
                                + "/" + AppContext.getChannelID()
                                + "/" + AppContext.getTvBoxMark()
                                + "/" + AppContext.getCategoryID()
                                + "/main" + appTemplateUrl.substring(appTemplateUrl.lastIndexOf("/"));
                        showAppForceUpgradeDialog(appDownLoadUrl, lastAppVersion.getComment());
                    } else {
                        String appDownLoadUrl = appTemplateUrl.substring(0, appTemplateUrl.lastIndexOf("/"))
                                + "/" + AppContext.getChannelID()
                                + "/" + AppContext.getTvBoxMark()
                                + "/" + AppContext.getCategoryID()
                                + appTemplateUrl.substring(appTemplateUrl.lastIndexOf("/"));
                        showAppForceUpgradeDialog(appDownLoadUrl, lastAppVersion.getComment());
                    }
                } else {
                    // The installed build is newer than the server's, so no upgrade is offered and
                    // the entry action runs.
                    setEnterOperator();
                }

            }
            // Reached for every START_RESULT_CODE result that did not return early, including
            // after an upgrade dialog has been shown. It loads the spot data of each
            // DiscoveryFragment whose page type is not 0.
            for (CommonFragment fragment : fragmentsList) {
                if (fragment instanceof DiscoveryFragment) {
                    DiscoveryFragment discoveryFragment = (DiscoveryFragment) fragment;
                    int index = discoveryFragment.getPageType();
                    if (index != 0)
                        discoveryFragment.getSpotData(index, false);
                }

            }
        } else if (requestCode == ORDER_LIST_RESULT_CODE && resultCode == TO_PLAZA_RESULT_CODE) {
            // Coming back from the order list with the plaza result puts focus on the strip and
            // shows page 1.
            strip.requestFocus();
            fragmentViewPager.setCurrentItem(1);
        }
    }

    /**
     * 根据入口策略执行入口投放操作
     */
    private void setEnterOperator() {
        // Entry action priority: an activityTag from the extras first, then a deep-link item type,
        // then the entry recommendation dialog. Each source is cleared after use, so a later call
        // (for example from onNewIntent) falls through to the next. Tags "1" and "2" do nothing,
        // "3" opens a program detail, "4" a program list, and any other tag goes to onRecItemClick
        // with focusID parsed as the item type.
        AppContext.clickable = true;
        if (CommonUtility.strNotNull(activityTag)) {
            // Sets the shared playback flag; the entry dialog, which this path skips, sets the
            // same flag when it closes.
            CommonUtility.isCouldPlayVideo = true;
            switch (activityTag) {
                case "1":
                    break;
                case "2":
                    break;
                case "3":
                    ProgramDetailActivity.actionStart(MainActivity.this, programDetailID);
                    break;
                case "4":
                    ProgramListActivity.actionStart(MainActivity.this, columnID, focusID);
                    break;
                default:
                    onRecItemClick(MainActivity.this, CommonUtility.toInteger(focusID), programDetailID, columnID,
                            activityTag, columnID, 1004);
                    break;
            }
            // Cleared so that a later call does not repeat the same jump.
            activityTag = null;
        } else if (CommonUtility.strNotNull(uri_itemType)) {
            onRecItemClick(MainActivity.this, CommonUtility.toInteger(uri_itemType), uri_itemContent, uri_itemExt,
                    uri_itemContent, uri_itemExt, 1004);
            uri_itemType = null;
        } else {
            showEnterRecDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Teardown: the receiver is unregistered, the entry dialog dismissed, the channel service
        // unbound if its init succeeded and video paused. System.exit(0) then ends the process, so
        // static state such as mCurrentPagerPosition and the AppContext flags starts fresh on the
        // next launch.
        super.onDestroy();
        if (homeReceive != null) {
            unregisterReceiver(homeReceive);
        }
        if (null != dialog) {
            dialog.dismiss();
        }

        if (TCLConfig.isInitSuccess()) {
            TCLConfig.getInstance().unbindService();
        }

        pauseVideo(mCurrentPagerPosition);

        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo(mCurrentPagerPosition);
    }

    public PagerTabStrip getStrip() {
        return strip;
    }

    @Override
    public void onBackPressed() {
        // Back on the first page pauses video and asks for confirmation; on any other page it
        // returns to page 0.
        if (mCurrentPagerPosition == 0) {
            pauseVideo(mCurrentPagerPosition);
            showExitConfirmDialog();
        } else {
            fragmentViewPager.setCurrentItem(0);
        }

    }

    /**
     * Only DiscoveryFragment and ThemeTopicFragment own players. An index outside fragmentsList is
     * ignored. For example, after the early finishAll in onCreate the list is empty, and
     * onDestroy's pauseVideo(0) does nothing.
     */
    private void pauseVideo(int index) {
        try {
            if (fragmentsList.get(index) instanceof DiscoveryFragment) {
                DiscoveryFragment fragment = (DiscoveryFragment) fragmentsList.get(index);
                fragment.pauseVideoPlayer();
            } else if (fragmentsList.get(index) instanceof ThemeTopicFragment) {
                ThemeTopicFragment fragment = (ThemeTopicFragment) fragmentsList.get(index);
                fragment.pauseVideoPlayer();
            }
        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * Counterpart of pauseVideo but without the bounds catch. ThemeTopicFragment is started with a
     * second argument of false.
     */
    private void startVideo(int index) {
        if (fragmentsList.get(index) instanceof DiscoveryFragment) {
            DiscoveryFragment fragment = (DiscoveryFragment) fragmentsList.get(index);
            fragment.startVideoPlayer(true);
        } else if (fragmentsList.get(index) instanceof ThemeTopicFragment) {
            ThemeTopicFragment fragment = (ThemeTopicFragment) fragmentsList.get(index);
            fragment.startVideoPlayer(true, false);
        }
    }

    /**
     * Builds a full-screen exit dialog. Exit layout type 1 selects the horizontal layout, and
     * anything else, including missing entry data, selects the vertical one. Any exception while
     * building it is swallowed, and then no dialog appears.
     */
    private void showExitConfirmDialog() {

        try {
            final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);

            if (AppContext.appEnterData != null
                    && AppContext.appEnterData.getExitLayoutType() == 1) {
                dialog.setContentView(R.layout.dialog_exit_app_horizontal_layout);
            } else {
                dialog.setContentView(R.layout.dialog_exit_app_vertical_layout);
            }
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes(params);

            Button btnConfirm = (Button) dialog.findViewById(R.id.exit_app_confirm);
            Button btnCancel = (Button) dialog.findViewById(R.id.exit_app_cancel);
            CommonSimpleItemView exitRec1 = (CommonSimpleItemView) dialog.findViewById(R.id.exit_recommond_1);
            CommonSimpleItemView exitRec2 = (CommonSimpleItemView) dialog.findViewById(R.id.exit_recommond_2);
            CommonSimpleItemView exitRec3 = (CommonSimpleItemView) dialog.findViewById(R.id.exit_recommond_3);
            CommonSimpleItemView exitRec4 = (CommonSimpleItemView) dialog.findViewById(R.id.exit_recommond_4);

            // Each tile acts only when exitItems has an element at its index. It opens the item,
            // reports its slot (1 to 4) with "type-id" and dismisses the dialog. Empty tiles
            // ignore clicks and leave the dialog open.
            exitRec1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitItems.size() > 0) {
                        onRecItemClick(MainActivity.this, exitItems.get(0).getItemType(), exitItems.get(0).getItemId(), "", exitItems.get(0).getRecommendLink(), null);
                        HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_BACK_INTERRUPT, 1, exitItems.get(0).getItemType() + "-" + exitItems.get(0).getItemId());
                        dialog.dismiss();
                    }

                }
            });

            exitRec2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitItems.size() > 1) {
                        onRecItemClick(MainActivity.this, exitItems.get(1).getItemType(), exitItems.get(1).getItemId(), "", exitItems.get(1).getRecommendLink(), null);
                        HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_BACK_INTERRUPT, 2, exitItems.get(1).getItemType() + "-" + exitItems.get(1).getItemId());
                        dialog.dismiss();
                    }
                }
            });

            exitRec3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitItems.size() > 2) {
                        onRecItemClick(MainActivity.this, exitItems.get(2).getItemType(), exitItems.get(2).getItemId(), "", exitItems.get(2).getRecommendLink(), null);
                        HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_BACK_INTERRUPT, 3, exitItems.get(2).getItemType() + "-" + exitItems.get(2).getItemId());
                        dialog.dismiss();
                    }
                }
            });

            exitRec4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitItems.size() > 3) {
                        onRecItemClick(MainActivity.this, exitItems.get(3).getItemType(), exitItems.get(3).getItemId(), "", exitItems.get(3).getRecommendLink(), null);
                        HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_BACK_INTERRUPT, 4, exitItems.get(3).getItemType() + "-" + exitItems.get(3).getItemId());
                        dialog.dismiss();
                    }
                }
            });


            // exitItems is rebuilt each time from the entry data. Type-1 items are dropped when
            // they point at what is already shown: lastColumnID on the main page, otherwise the
            // category ID. With category 5, a type-1 item with ID "5" is skipped and one with ID
            // "6" is kept. The tile listeners read exitItems at click time, so they see this
            // filtered list.
            exitItems.clear();
            if (AppContext.appEnterData != null && AppContext.appEnterData.getExitRecItems() != null) {
                for (int i = 0; i < AppContext.appEnterData.getExitRecItems().size(); i++) {
                    ExitRecItem item = AppContext.appEnterData.getExitRecItems().get(i);
                    if (item.getItemType() != 1) {
                        exitItems.add(item);
                    } else {
                        if (AppContext.isMainPage) {
                            if (!item.getItemId().equals(AppContext.lastColumnID)) {
                                exitItems.add(item);
                            }
                        } else {
                            if (!item.getItemId().equals(String.valueOf(AppContext.getCategoryID()))) {
                                exitItems.add(item);
                            }
                        }
                    }
                }


            }

            // Images are loaded only for the first min(size, 4) tiles; the rest keep their layout
            // defaults.
            if (exitItems.size() > 0) {
                exitRec1.loadImageResource(exitItems.get(0).getInterceptImage(), AppContext.roundedLoadingOption);
                if (exitItems.size() > 1) {
                    exitRec2.loadImageResource(exitItems.get(1).getInterceptImage(), AppContext.roundedLoadingOption);
                    if (exitItems.size() > 2) {
                        exitRec3.loadImageResource(exitItems.get(2).getInterceptImage(), AppContext.roundedLoadingOption);
                        if (exitItems.size() > 3) {
                            exitRec4.loadImageResource(exitItems.get(3).getInterceptImage(), AppContext.roundedLoadingOption);
                        }
                    }
                }
            }

            // Cancel gets the initial focus, so pressing OK right away keeps the app running.
            btnCancel.requestFocus();

            // Cancel closes the dialog, restarts the current page's video (paused in
            // onBackPressed) and reports slot 5.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startVideo(mCurrentPagerPosition);
                    HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_BACK_INTERRUPT, 5, "\u7cbe\u5f69\u7ee7\u7eed");
                }
            });

            // Confirm reports slot 6 under the exit type. When the ad configuration asks for an
            // exit ad, the exit steps run in the ad's onClose callback, otherwise at once. The
            // steps are the app exit hook, stopping push, flushing analytics and finish(), after
            // which onDestroy ends the process.
            btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_EXIT, 6, "\u786e\u5b9a\u9000\u51fa");

                    if (ConfigUtility.readAdData(MainActivity.this).isShowDangbeiAdBack()) {
                        AdDangBeiUtil.showEndAd(MainActivity.this, new AdListener() {
                            @Override
                            public void onClose() {
                                AppContext.getInstance().onAppExit();
                                JPushInterface.stopPush(AppContext.getInstance());
                                // 友盟程序结束上传缓存
                                MobclickAgent.onKillProcess(MainActivity.this);
                                MainActivity.this.finish();
                            }
                        });
                    } else {
                        AppContext.getInstance().onAppExit();
                        JPushInterface.stopPush(AppContext.getInstance());
                        // 友盟程序结束上传缓存
                        MobclickAgent.onKillProcess(MainActivity.this);
                        MainActivity.this.finish();
                    }
                }
            });

            CommonUtility.setGenericMotionListener(btnCancel);
            CommonUtility.setGenericMotionListener(btnConfirm);

            // Back is consumed on key-down, and together with setCanceledOnTouchOutside(false) the
            // dialog can be closed only through its buttons or tiles.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shown at most once per process, because CommonUtility.isFirstEnter is cleared before
     * anything is built. It requires entry data and an EnterRecItem.
     */
    private void showEnterRecDialog() {
        if (AppContext.appEnterData == null) {
            return;
        }
        final EnterRecItem item = AppContext.appEnterData.getEnterRecItems();
        if (item == null || !CommonUtility.isFirstEnter) {
            return;
        }
        CommonUtility.isFirstEnter = false;
        boolean focusButton1 = false;
        // Button 1 takes the default focus only when it is visible and the configured default is
        // "1"; in every other case button 2 does.
        if (!item.isHideButton1() && "1".equals(item.getDefaultFocusButton())) {
            focusButton1 = true;
        }
        final int button1Type = item.getButton1Type();

        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_enter_app_layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(params);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Positions are authored for a 1280-pixel-wide screen and scaled by the real width. At
        // 1920 pixels the factor is 1.5, so "100#50#400#300" becomes left 150, top 75, width 600,
        // height 450. Every position string must hold at least four "#"-separated values.
        double density = dm.widthPixels / 1280.00;

        String[] imgPositions = item.getImgPosition().split("#");

        int iLeft = CommonUtility.toInteger(CommonUtility.toInteger(imgPositions[0]) * density);
        int iTop = CommonUtility.toInteger(CommonUtility.toInteger(imgPositions[1]) * density);
        int iWidth = CommonUtility.toInteger(CommonUtility.toInteger(imgPositions[2]) * density);
        int iHeight = CommonUtility.toInteger(CommonUtility.toInteger(imgPositions[3]) * density);

        RelativeLayout layout_img = (RelativeLayout) dialog.findViewById(R.id.layout_img);
        RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) layout_img.getLayoutParams();
        pm.width = iWidth;
        pm.height = iHeight;
        pm.leftMargin = iLeft;
        pm.topMargin = iTop;
        layout_img.setLayoutParams(pm);

        // One listener is shared by every image in the dialog. Any load failure closes the dialog
        // and restarts video, but only while isCouldPlayVideo is false. The handler sets that flag
        // itself, so further failures do not repeat the action.
        ImageLoadingListener imageListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (!CommonUtility.isCouldPlayVideo) {
                    dialog.dismiss();
                    CommonUtility.isCouldPlayVideo = true;
                    startVideo(mCurrentPagerPosition);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        ImageView imgView = (ImageView) dialog.findViewById(R.id.img_view);
        ImageLoader.getInstance().displayImage(item.getImage(), imgView, AppContext.simpleOption, imageListener);

        RelativeLayout button1Layout = (RelativeLayout) dialog.findViewById(R.id.layout_button1);
        // Button 1 is laid out only when its type is not -1 and it is not hidden; otherwise it is
        // GONE and none of its listeners are attached.
        if (item.getButton1Type() != -1 && !item.isHideButton1()) {

            String[] button1Positions = item.getButton1Position().split("#");

            final ImageView button1Img = (ImageView) dialog.findViewById(R.id.button1_img);
            ImageLoader.getInstance().displayImage(item.getButton1Image(), button1Img, AppContext.simpleOption, imageListener);

            final ImageView button1FocusImg = (ImageView) dialog.findViewById(R.id.button1_img_focus);
            ImageLoader.getInstance().displayImage(item.getButton1FocusImage(), button1FocusImg, AppContext.simpleOption, imageListener);

            int button1Left = CommonUtility.toInteger(CommonUtility.toInteger(button1Positions[0]) * density);
            int button1Top = CommonUtility.toInteger(CommonUtility.toInteger(button1Positions[1]) * density);
            int button1Width = CommonUtility.toInteger(CommonUtility.toInteger(button1Positions[2]) * density);
            int button1Height = CommonUtility.toInteger(CommonUtility.toInteger(button1Positions[3]) * density);

            pm = (RelativeLayout.LayoutParams) button1Layout.getLayoutParams();
            pm.width = button1Width;
            pm.height = button1Height;
            pm.leftMargin = button1Left;
            pm.topMargin = button1Top;
            button1Layout.setLayoutParams(pm);

            // Focus swaps between the normal and the focused image, so only one of them is visible
            // at a time.
            button1Layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        button1FocusImg.setVisibility(View.VISIBLE);
                        button1Img.setVisibility(View.INVISIBLE);
                    } else {
                        button1FocusImg.setVisibility(View.INVISIBLE);
                        button1Img.setVisibility(View.VISIBLE);
                    }
                }
            });
            // For type 9 with no ext1, "360" is passed instead. The click opens the configured
            // target, reports slot 1 with the item name and closes the dialog.
            button1Layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtility.isCouldPlayVideo = true;
                    String ext1 = item.getExt1();

                    if (ext1 == null && button1Type == 9) {
                        ext1 = "360";
                    }

                    onRecItemClick(MainActivity.this, item.getButton1Type(), item.getButton1ItemId() + "", "", item.getButton1Link(), ext1, 1004);
                    HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_ENTER_INTERRUPT, 1, item.getName());
                    dialog.dismiss();

                }
            });

            CommonUtility.setGenericMotionListener(button1Layout);
            setHoverListenerForEnterDataImage(button1Img, button1FocusImg);
            // The initial image state matches where focus will be requested at the end of this
            // method.
            if (focusButton1) {
                button1FocusImg.setVisibility(View.VISIBLE);
                button1Img.setVisibility(View.INVISIBLE);
            } else {
                button1FocusImg.setVisibility(View.INVISIBLE);
                button1Img.setVisibility(View.VISIBLE);
            }
        } else {
            button1Layout.setVisibility(View.GONE);
        }

        // Button 2 is always shown and uses the same scaled "left#top#width#height" format as the
        // image.
        String[] button2Positions = item.getButton2Position().split("#");

        int button2Left = CommonUtility.toInteger(CommonUtility.toInteger(button2Positions[0]) * density);
        int button2Top = CommonUtility.toInteger(CommonUtility.toInteger(button2Positions[1]) * density);
        int button2Width = CommonUtility.toInteger(CommonUtility.toInteger(button2Positions[2]) * density);
        int button2Height = CommonUtility.toInteger(CommonUtility.toInteger(button2Positions[3]) * density);

        RelativeLayout button2Layout = (RelativeLayout) dialog.findViewById(R.id.layout_button2);
        pm = (RelativeLayout.LayoutParams) button2Layout.getLayoutParams();
        pm.width = button2Width;
        pm.height = button2Height;
        pm.leftMargin = button2Left;
        pm.topMargin = button2Top;
        button2Layout.setLayoutParams(pm);

        final ImageView button2Img = (ImageView) dialog.findViewById(R.id.button2_img);
        ImageLoader.getInstance().displayImage(item.getButton2Image(), button2Img, AppContext.simpleOption, imageListener);

        final ImageView button2FocusImg = (ImageView) dialog.findViewById(R.id.button2_img_focus);
        ImageLoader.getInstance().displayImage(item.getButton2FocusImage(), button2FocusImg, AppContext.simpleOption, imageListener);

        button2Layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button2FocusImg.setVisibility(View.VISIBLE);
                    button2Img.setVisibility(View.INVISIBLE);
                } else {
                    button2FocusImg.setVisibility(View.INVISIBLE);
                    button2Img.setVisibility(View.VISIBLE);
                }
            }
        });
        // Button 2 just closes the dialog, allows playback, restarts the current page's video and
        // reports slot 2.
        button2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtility.isCouldPlayVideo = true;
                startVideo(mCurrentPagerPosition);
                HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_ENTER_INTERRUPT, 2, item.getName());
            }
        });

        // Button 2's image state is the inverse of button 1's, so exactly one button looks
        // focused.
        if (focusButton1) {
            button2FocusImg.setVisibility(View.INVISIBLE);
            button2Img.setVisibility(View.VISIBLE);

        } else {
            button2FocusImg.setVisibility(View.VISIBLE);
            button2Img.setVisibility(View.INVISIBLE);
        }
        // Unlike the exit dialog, Back closes this one and resumes video, the same as button 2 but
        // without a report.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    CommonUtility.isCouldPlayVideo = true;
                    startVideo(mCurrentPagerPosition);
                    return true;
                }
                return false;
            }
        });

        CommonUtility.setGenericMotionListener(button2Layout);
        setHoverListenerForEnterDataImage(button2Img, button2FocusImg);
        // button1Layout is focused only when focusButton1 is true, which implies button 1 is
        // visible.
        if (focusButton1) {
            button1Layout.requestFocus();
        } else {
            button2Layout.requestFocus();
        }

        dialog.show();
        // Video is paused after the dialog is shown and resumes through whichever path closes the
        // dialog.
        pauseVideo(mCurrentPagerPosition);

    }

    /**
     * Hovering the normal image swaps in the focused one, and leaving the focused image swaps
     * back; since only the visible view gets hover events, each listener handles just one
     * transition. Returning false leaves the events to other handlers.
     */
    private void setHoverListenerForEnterDataImage(final View buttonImage, final View focusImage) {
        if (buttonImage == null || focusImage == null) {
            return;
        }
        buttonImage.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        focusImage.setVisibility(View.VISIBLE);
                        buttonImage.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        break;
                }
                return false;
            }
        });

        focusImage.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_HOVER_EXIT:
                        buttonImage.setVisibility(View.VISIBLE);
                        focusImage.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_HOVER_ENTER:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The description is split on newlines, and only its first two lines are used. For "\n", split
     * returns an empty array, so all three texts are hidden. The key listener swallows Back and
     * outside touches do nothing, so the dialog closes only when the download reaches 100% or
     * fails.
     */
    protected void showAppForceUpgradeDialog(String apkUrl, String comment) {
        upgradeDialog = new Dialog(this, R.style.MyDialog);
        upgradeDialog.setContentView(R.layout.dialog_force_upgrade_layout);
        WindowManager.LayoutParams params = upgradeDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        upgradeDialog.getWindow().setAttributes(params);

        TextView upgradeDesc1 = (TextView) upgradeDialog.findViewById(R.id.upgrade_desc_1);
        TextView upgradeDesc2 = (TextView) upgradeDialog.findViewById(R.id.upgrade_desc_2);
        TextView upgradeDesc3 = (TextView) upgradeDialog.findViewById(R.id.upgrade_desc_3);

        upgradeProgressBar = (ProgressBar) upgradeDialog.findViewById(R.id.download_progress_bar);
        upgradeProgressBar.setProgress(0);
        upgradeProgress = (TextView) upgradeDialog.findViewById(R.id.installer_download_progress);
        upgradeProgress.setText("0%");

        String[] comments = null;
        if (comment != null) {
            comments = comment.split("\n");
        }
        if (comments != null) {
            if (comments.length >= 2) {
                upgradeDesc1.setText(comments[0]);
                upgradeDesc2.setText(comments[1]);
            } else if (comments.length == 1) {
                upgradeDesc1.setText(comments[0]);
                upgradeDesc2.setVisibility(View.INVISIBLE);
            } else if (comments.length <= 0) {
                upgradeDesc1.setVisibility(View.INVISIBLE);
                upgradeDesc2.setVisibility(View.INVISIBLE);
                upgradeDesc3.setVisibility(View.INVISIBLE);
            }
        } else {
            upgradeDesc1.setVisibility(View.INVISIBLE);
            upgradeDesc2.setVisibility(View.INVISIBLE);
            upgradeDesc3.setVisibility(View.INVISIBLE);
        }

        upgradeDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.show();

        // The download starts only after the dialog and its progress views exist, because
        // DownloadTask updates them.
        doApplicationUpgrade(apkUrl);
    }

    private void doApplicationUpgrade(String apkUrl) {

        // From API 11 on, execute() runs tasks one at a time, so the thread-pool executor lets
        // this download run alongside other AsyncTasks.
        DownloadTask downLoad = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{apkUrl});
        } else {
            downLoad.execute(new String[]{apkUrl});
        }

    }

    /**
     * The topic ID is stored before the page changes, so onPageSelected can hand it to the
     * TopicPlazaFragment and then clear it.
     */
    public void fragmentSwitch(int position, String topicId) {
        topicIDToFocus = topicId;
        fragmentViewPager.setCurrentItem(position);
    }

    public CommonFragment getCurrentFragment() {
        return fragmentsList.get(mCurrentPagerPosition);
    }


    @Override
    public void pageRefresh() {
        super.pageRefresh();

        // Only a DiscoveryFragment page receives the refresh; other pages ignore it.
        if (fragmentsList.get(mCurrentPagerPosition) instanceof DiscoveryFragment) {
            DiscoveryFragment fragment = (DiscoveryFragment) fragmentsList.get(mCurrentPagerPosition);
            fragment.pageRefresh();
        }
    }

    @Override
    public void setLoginOrRegisterResult(boolean isLoginSuccess) {
        // The login result is forwarded only when the visible page is a DiscoveryFragment.
        if (fragmentsList.get(mCurrentPagerPosition) instanceof DiscoveryFragment) {
            DiscoveryFragment fragment = (DiscoveryFragment) fragmentsList.get(mCurrentPagerPosition);
            fragment.setLoginOrRegisterResult(isLoginSuccess);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause: every return to the foreground restarts the visible page's video.
        setBackground();
        startVideo(mCurrentPagerPosition);
    }

    /**
     * super is not called, so no fragment or view state is written to the bundle, and the pages
     * are rebuilt by initView.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    /**
     * Streams the APK to storage while publishing a percentage. onPostExecute then checks the
     * signatures and launches the system installer.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            // A progress bar already at 100 means an earlier run finished, so the download is
            // skipped. onPostExecute still runs and installs the existing file.
            if (upgradeProgressBar.getProgress() == 100) {
                return null;
            }
            try {
                // This connection is used only to read the content length; the bytes are fetched
                // through url.openStream, which opens its own connection.
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();

                InputStream input = url.openStream();

                // Buffered in 10 KB chunks, while the copy loop reads 1 KB at a time.
                BufferedInputStream bin = new BufferedInputStream(input, 1024 * 10);

                OutputStream output = null;
                // The destination is the external storage root when it is mounted, otherwise the
                // app's private files directory; any old copy is deleted first. onPostExecute
                // repeats the same check to find the file.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File tmpFile = new File(Environment.getExternalStorageDirectory().getPath() + "/AndroidTV.apk");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/AndroidTV.apk");
                } else {
                    File tmpFile = new File(getFilesDir() + "/AndroidTV.apk");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    output = openFileOutput("AndroidTV.apk", Context.MODE_PRIVATE);
                }
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;

                while ((count = bin.read(data)) != -1) {
                    total += count;

                    // Percent is total*100/fileLength, computed in long so large files do not
                    // overflow: 512000 of 1024000 bytes gives 50. Progress is published before
                    // each chunk is written.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                bin.close();

            } catch (Exception e) {
                // A failure logs its message and closes the dialog; onPostExecute still runs
                // afterwards.
                LogUtil.e("Error: ", e.getMessage());
                upgradeDialog.dismiss();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            upgradeProgressBar.setProgress(Integer.parseInt(values[0]));
            upgradeProgress.setText(Integer.parseInt(values[0]) + "%");
            // The dialog closes exactly when the reported value reaches 100.
            if (Integer.parseInt(values[0]) == 100) {
                upgradeDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The file is located by the same storage test used when writing. A signature mismatch
            // closes the dialog and skips installation.
            Intent installApk = new Intent(Intent.ACTION_VIEW);
            File apkFile;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                apkFile = new File(Environment.getExternalStorageDirectory().getPath() + "/AndroidTV.apk");
            } else {
                apkFile = new File(getFilesDir() + "/AndroidTV.apk");
            }
            if (!hasMatchingSignature(apkFile)) {
                LogUtil.e("Error: ", "apk signature mismatch");
                if (upgradeDialog != null) {
                    upgradeDialog.dismiss();
                }
                return;
            }
            installApk.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            installApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installApk);
        }
    }

    /**
     * Reads the signatures of the downloaded archive and of the installed package. Arrays.equals
     * requires the same length and equal signatures in the same order. An unreadable archive,
     * missing signatures or any exception returns false.
     */
    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && Arrays.equals(archive.signatures, own);
        } catch (Exception e) {
            return false;
        }
    }

    private class BestinPageListner implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, a DiscoveryFragment on the current page refreshes its video
            // view.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                CommonFragment fragment = fragmentsList.get(mCurrentPagerPosition);
                if (fragment instanceof DiscoveryFragment) {
                    ((DiscoveryFragment) fragment).refreshVideoView();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Order: update the strip, record the position, toggle the marquee, focus a pending
            // topic, pause the old page, clear the topic, move focus, start the new page's video,
            // set down-focus, remember the position and report the tab.
            strip.resetFocusBgPosition(position);
            mCurrentPagerPosition = position;
            // Only the container's visibility changes here; the marquee text is set only by
            // setNoticeData.
            if (mCurrentPagerPosition <= 1) {
                if (AppContext.appEnterData != null && AppContext.appEnterData.getUrgentMessages().size() > 0) {
                    urgentContainer.setVisibility(View.VISIBLE);
                }
            } else {
                urgentContainer.setVisibility(View.GONE);
            }

            CommonFragment fragment = fragmentsList.get(mCurrentPagerPosition);
            if (fragment instanceof TopicPlazaFragment && topicIDToFocus != null) {
                TopicPlazaFragment topicFragment = (TopicPlazaFragment) fragment;

                topicFragment.focusTheItem(topicIDToFocus);
            }

            pauseVideo(mPrePagerPosition);

            topicIDToFocus = null;

            // If the strip has focus it keeps it. Otherwise, moving left focuses the new page's
            // right edge (ThemeTopicFragment is skipped), and moving right focuses its left edge.
            if (strip.getFocused()) {
                strip.requestFocus();
            } else if (mCurrentPagerPosition < mPrePagerPosition) {
                if (!(fragment instanceof ThemeTopicFragment)) {
                    fragment.focusTheRight();
                }
            } else if (mCurrentPagerPosition > mPrePagerPosition) {
                fragment.focusTheLeft();
            }



            startVideo(mCurrentPagerPosition);
            fragment.setNextDownFocus();
            mPrePagerPosition = mCurrentPagerPosition;

            // The report index is position+1 with the name TAB_NAME[position+1]. The first page in
            // a specific category reports TAB_NAME[0] instead. A change made by swiping content
            // rather than on the strip adds 100 and a suffix, so swiping to position 2 reports
            // 103. TAB_NAME needs more entries than there are pages.
            int tabIndex = position + 1;
            String ext = Constant.TAB_NAME[tabIndex];
            if (position == 0 && AppContext.getCategoryID() != Constant.CATEGORY_ID_ALL) {
                ext = Constant.TAB_NAME[0];
            }
            if (!strip.getFocused()) {
                tabIndex = 100 + tabIndex;
                ext += "-\u5185\u5bb9\u6ed1\u52a8";
            }
            HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_TAB, tabIndex, ext);
        }
    }

    /**
     * Returns the shared static index, which may still describe another instance's pager.
     */
    public int getCurrentPagerPosition() {
        return mCurrentPagerPosition;
    }
}
