/*
 * Builds one page of absolutely positioned poster tiles for a TV main screen, for one of three
 * page types given by the "fragment_main_page_type" argument. onCreateView takes the list for that
 * type shared in AppContext and either lays it out with updateSpotViews or has getSpotData fetch
 * it. The fetch runs on a worker thread, falls back to a locally cached JSON copy, and hands its
 * result back through a Handler on the calling thread. Each tile's position, size and D-pad
 * neighbours come from '#'-separated strings in its HotspotItemData, scaled by screen width and
 * mapped to view ids built from the page type. A register tile and a login tile share state: when
 * logged in, the register tile grows over the login tile's area and the login tile is hidden, and
 * pageRefresh switches between the two states on resume and after a successful login.
 */
package com.selrito.androidtv.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.activity.PersonInfoActivity;
import com.selrito.androidtv.common.CommonFragment;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.HotspotItemData;
import com.selrito.androidtv.entity.HotspotListData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.JsonData;
import com.selrito.androidtv.widget.HorizontalPageFragmentLayout;
import com.selrito.androidtv.widget.PageFragmentItemView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lint's leak warning is silenced for the anonymous Handler subclass that getSpotData creates,
 * which keeps a reference to this fragment until its message is handled.
 */
@SuppressLint("HandlerLeak")
public class DiscoveryFragment extends CommonFragment implements CommonUtility.OnDialogMenuAction {

    /**
     * Root view from the layout; it stays null until onCreateView runs, which checkSpotData uses
     * to tell whether tiles can be built.
     */
    private View infoFragmentView = null;

    private HorizontalPageFragmentLayout centerLayout;
    private ImageView rightTip;
    private TextView customerInfo;

    /**
     * Tiles of this page. After initData or a fetch it is the same list object as the AppContext
     * field for the page type, not a copy.
     */
    private ArrayList<HotspotItemData> spotList = new ArrayList<>();

    /**
     * Views built or reused in the last updateSpotViews pass, in spotList order;
     * updateRegisterFocusId searches it for tiles whose up link points at the register or login
     * tile.
     */
    private ArrayList<PageFragmentItemView> itemViews = new ArrayList<>();
    /**
     * Tile of the last video spot in spotList; every video call goes through it and does nothing
     * while it is null.
     */
    private PageFragmentItemView videoView;

    /**
     * Login and register tiles found while building; the two state-switch methods act on whichever
     * is set, and updateRegisterFocusId needs both.
     */
    private PageFragmentItemView loginView;
    private PageFragmentItemView registerView;
    /**
     * Register tile size and image for the logged-out state, followed by the logged-in ones.
     * setHasLoginRegisterData fills them from raw layout values, and updateSpotViews scales the
     * sizes once so updateView can use them as they are.
     */
    private int userInfoUnLoginWidth;
    private int userInfoUnLoginHeight;
    private String userInfoUnLoginImgUrl;
    private int userInfoLoginWidth;
    private int userInfoLoginHeight;
    private String userInfoLoginImgUrl = null;
    /**
     * Replaced by the fragment argument in onCreateView, so this initial value only holds before
     * the view exists.
     */
    private int g_pageType = Constant.REC_PAGE_TYPE_DISCOVER;
    private final String TAG = "DiscoveryFragment";
    /**
     * Screen width divided by 1280, set in onCreateView; a 1920-pixel-wide screen gives 1.5. Every
     * tile position and size is multiplied by it.
     */
    private double screenScale = 1.0;

    /**
     * Report type sent with each tile click, chosen in initData to match the page type.
     */
    private int g_reportDataType = Constant.REPORT_TYPE_ID_HOT;
    /**
     * Last value passed to setUserVisibleHint; it is only read for the pause log and by
     * setLoginOrRegisterResult.
     */
    private boolean isVisible = false;

    /**
     * Stores the page type in the arguments so onCreateView can read it back, including after the
     * framework re-creates the fragment.
     */
    public static DiscoveryFragment newInstance(int pageType) {

        Bundle args = new Bundle();
        args.putInt("fragment_main_page_type", pageType);
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getPageType() {
        return g_pageType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument falls back to the hot page.
        g_pageType = getArguments().getInt("fragment_main_page_type", Constant.REC_PAGE_TYPE_HOT);
        Log.d(TAG, "onCreateView " + g_pageType);
        infoFragmentView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_discovery_layout);

        centerLayout = infoFragmentView.findViewById(R.id.discovery_fragment_center);
        rightTip = infoFragmentView.findViewById(R.id.right_more_tip);

        customerInfo = infoFragmentView.findViewById(R.id.customer_info);
        // The scale must be set before initData, because updateSpotViews may run inside it and
        // multiplies every coordinate by screenScale.
        double width = getResources().getDisplayMetrics().widthPixels;
        screenScale = width / 1280;

        initData();

        return infoFragmentView;
    }

    private void initData() {
        // Takes the shared cached list for the page type and sets the page's extras: the hot page
        // shows the right arrow tip and the person page shows the info line. A page type that
        // matches none keeps the empty initial list and goes straight to a fetch.
        if (g_pageType == Constant.REC_PAGE_TYPE_HOT) {
            customerInfo.setVisibility(View.GONE);
            spotList = AppContext.hotspotList;
            rightTip.setVisibility(View.VISIBLE);
            g_reportDataType = Constant.REPORT_TYPE_ID_HOT;
        } else if (g_pageType == Constant.REC_PAGE_TYPE_DISCOVER) {
            spotList = AppContext.discoverspotList;
            customerInfo.setText(getResources().getText(R.string.info_customer_service_info));
            customerInfo.setVisibility(View.GONE);
            g_reportDataType = Constant.REPORT_TYPE_ID_DISCOVER;
        } else if (g_pageType == Constant.REC_PAGE_TYPE_PERSON) {
            spotList = AppContext.personspotList;
            customerInfo.setVisibility(View.GONE);
            // Shows the version name and at most the last 10 characters of the device ID; a
            // 16-character ID shows characters 6 to 15, and a shorter one is shown whole.
            customerInfo.setText("版本:" + CommonUtility.getMapVersion(mActivity).get("versionName") + "  设备ID:" + AppContext.getDeviceID().substring(AppContext.getDeviceID().length() > 10 ? AppContext.getDeviceID().length() - 10 : 0));
            customerInfo.setVisibility(View.VISIBLE);
            g_reportDataType = Constant.REPORT_TYPE_ID_PERSON;
        }
        // A non-empty cache builds the tiles at once; otherwise the fetch is told to build them
        // when its data arrives.
        if (spotList != null && spotList.size() > 0) {
            updateSpotViews(g_pageType);
        } else {
            getSpotData(g_pageType, true);
        }
    }

    /**
     * Refills the shared cache for an empty page type; a page on screen that has no tiles is
     * filled too.
     */
    public void checkSpotData(int pagetype) {
        // The view check keeps a fetch started before onCreateView from building tiles; it then
        // only refills AppContext, and initData later picks up that list.
        boolean isUpdatePage = infoFragmentView != null && (spotList == null || spotList.isEmpty());
        if (pagetype == Constant.REC_PAGE_TYPE_HOT && (AppContext.hotspotList == null || AppContext.hotspotList.isEmpty())) {
            getSpotData(pagetype, isUpdatePage);

        } else if (pagetype == Constant.REC_PAGE_TYPE_DISCOVER && (AppContext.discoverspotList == null || AppContext.discoverspotList.isEmpty())) {
            getSpotData(pagetype, isUpdatePage);

        } else if (pagetype == Constant.REC_PAGE_TYPE_PERSON && (AppContext.personspotList == null || AppContext.personspotList.isEmpty())) {
            getSpotData(pagetype, isUpdatePage);

        }
    }

    /**
     * Must be called on a thread with a Looper, usually the main thread. The Handler below binds
     * to the calling thread, so handleMessage, which changes views and fields, runs there while
     * the request runs on a new thread.
     */
    public void getSpotData(int pagetype, boolean isUpdatePage) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HotspotListData hotspotListData = null;
                // A what of 0 means the worker found items for this page type. Any other value,
                // whether from an empty result or a failed request, makes the handler try the
                // cached JSON saved for the page type.
                if (msg.what == 0) {
                    hotspotListData = (HotspotListData) msg.obj;
                } else {
                    // fall back to the locally cached hotspot list
                    JSONObject cache = JsonData.toJSONObject(ConfigUtility.readHotspotList(AppContext.getInstance(), pagetype));
                    if (cache != null) {
                        hotspotListData = HotspotListData.parseJson(cache, false, pagetype);
                    }
                }

                // A usable result, live or cached, shows no dialog; the worker's message text is
                // shown only when both are missing.
                if (hotspotListData != null) {
                    // An empty list for this page type leaves the shared cache and spotList
                    // unchanged; a page whose spotList was never loaded then stays without tiles.
                    if (pagetype == Constant.REC_PAGE_TYPE_HOT && hotspotListData.getHotItemList().size() > 0) {
                        AppContext.hotspotList = hotspotListData.getHotItemList();
                        if (isUpdatePage) {
                            spotList = AppContext.hotspotList;
                        }
                    } else if (pagetype == Constant.REC_PAGE_TYPE_DISCOVER && hotspotListData.getDiscoverItemList().size() > 0) {
                        AppContext.discoverspotList = hotspotListData.getDiscoverItemList();
                        if (isUpdatePage) {
                            spotList = AppContext.discoverspotList;
                        }
                    } else if (pagetype == Constant.REC_PAGE_TYPE_PERSON && hotspotListData.getPersonItemList().size() > 0) {
                        AppContext.personspotList = hotspotListData.getPersonItemList();
                        if (isUpdatePage) {
                            spotList = AppContext.personspotList;
                        }
                    }
                    // spotList can be empty here; updateSpotViews then adds no tiles but still
                    // runs its focus and video steps.
                    if (isUpdatePage && spotList != null) {
                        updateSpotViews(pagetype);
                    }

                } else {
                    // msg.obj holds the worker's String here, since this branch is reached only
                    // when what is nonzero.
                    CommonUtility.showAnyKeyDismissFailedDialog(mActivity, (String) msg.obj);
                }
            }
        };

        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                // Runs off the main thread. Only the Message is handed back, and every field
                // change happens later in handleMessage.
                HotspotListData hotspotListData = AppContext.getInstance().getHotspotData(pagetype);
                // A successful return code with no items for the requested page type becomes what
                // 1 with a text message, so the handler treats it like a failure and tries the
                // cache.
                if (hotspotListData.getReturnCode() == 0) {
                    msg.what = 0;
                    if (pagetype == Constant.REC_PAGE_TYPE_HOT && hotspotListData.getHotItemList().size() > 0) {
                        msg.obj = hotspotListData;
                    } else if (pagetype == Constant.REC_PAGE_TYPE_DISCOVER && hotspotListData.getDiscoverItemList().size() > 0) {
                        msg.obj = hotspotListData;
                    } else if (pagetype == Constant.REC_PAGE_TYPE_PERSON && hotspotListData.getPersonItemList().size() > 0) {
                        msg.obj = hotspotListData;
                    } else {
                        msg.what = 1;
                        msg.obj = "没有海报";
                    }
                } else {
                    // A failing call passes on its own nonzero code and message; the handler shows
                    // that message only if no cache exists.
                    msg.what = hotspotListData.getReturnCode();
                    msg.obj = hotspotListData.getReturnMsg();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Builds or reuses one PageFragmentItemView per entry of spotList and places it in
     * centerLayout; spotList must be set and infoFragmentView created before it is called.
     */
    private void updateSpotViews(int pageType) {
        Log.d(TAG, "updateSpotViews " + pageType);
        // view ids are built from the page type plus the spot priority
        int baseId = pageType * 100 + 1000;
        int size = spotList.size();
        itemViews.clear();
        for (int i = 0; i < size; ++i) {
            HotspotItemData spot = spotList.get(i);
            // For example, page type 2 and priority 3 give id 1203, so focus strings can name
            // neighbours by priority alone.
            int resourceId = baseId + spot.getPriority();
            String position = spot.getCoordinatePosition();
            int topC, leftC, layout_width, layout_height;
            // The position string is 'left#top#width#height' in unscaled units; with fewer than
            // four fields the tile goes at the origin with wrap-content size. 110 is taken off the
            // top before scaling.
            String[] position_str_list = position.split("#");
            if (position_str_list.length >= 4) {
                leftC = CommonUtility.toInteger(position_str_list[0]);
                topC = CommonUtility.toInteger(position_str_list[1]) - 110;
                layout_width = CommonUtility.toInteger(position_str_list[2]);
                layout_height = CommonUtility.toInteger(position_str_list[3]);
            } else {
                leftC = 0;
                topC = 0;
                layout_width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layout_height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            PageFragmentItemView itemView;
            // A view that already holds this id is reused as it is. Scaling, image choice, the
            // click listener and focus wiring in the branch below therefore run only the first
            // time an id is built.
            if (infoFragmentView.findViewById(resourceId) != null) {
                itemView = infoFragmentView.findViewById(resourceId);
            } else {
                String iconUrl = spot.getImageURL();
                if (spot.getHotspotType() == Constant.REC_TYPE_REGISTER) {
                    // Called before any scaling, with the raw register position, so it can be
                    // compared with the raw login position read from the same spotList.
                    setHasLoginRegisterData(leftC, topC, layout_width, layout_height, iconUrl, spot.getImageVertURL());

                    // When logged in, the register tile starts with the login image and the
                    // enlarged size that also covers the login tile.
                    if ((AppContext.getsToken() != null && !AppContext.isAnon())) {
                        iconUrl = userInfoLoginImgUrl;
                        layout_width = userInfoLoginWidth;
                        layout_height = userInfoLoginHeight;
                    }
                    // The stored sizes are scaled here so later updateView calls can use them
                    // directly; e.g. 300 at 1.5 becomes 470. WRAP_CONTENT sizes stay unscaled.
                    if (userInfoUnLoginWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        userInfoUnLoginWidth = CommonUtility.toInteger(Double.valueOf(userInfoUnLoginWidth * screenScale)) + 20;
                        userInfoUnLoginHeight = CommonUtility.toInteger(Double.valueOf(userInfoUnLoginHeight * screenScale)) + 20;
                        userInfoLoginWidth = CommonUtility.toInteger(Double.valueOf(userInfoLoginWidth * screenScale)) + 20;
                        userInfoLoginHeight = CommonUtility.toInteger(Double.valueOf(userInfoLoginHeight * screenScale)) + 20;
                    }
                }
                // Width and height are scaled, then padded by 20; left and top are scaled, then
                // shifted by 10. For a raw top of 200: 200 minus 110 is 90, times 1.5 is 135,
                // minus 10 is 125.
                if (layout_width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layout_width = CommonUtility.toInteger(Double.valueOf(layout_width * screenScale)) + 20;
                }
                if (layout_height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layout_height = CommonUtility.toInteger(Double.valueOf(layout_height * screenScale)) + 20;
                }
                topC = CommonUtility.toInteger(Double.valueOf(topC * screenScale));
                topC -= 10;
                leftC = CommonUtility.toInteger(Double.valueOf(leftC * screenScale));
                leftC -= 10;
                // Video tiles get the vertical image as their first image and the icon as their
                // second; a later video spot replaces videoView.
                if (spot.isVideo()) {
                    itemView = new PageFragmentItemView(mActivity, layout_width, layout_height, spot.getImageVertURL(), iconUrl, spot.getHotspotType());
                    videoView = itemView;
                } else {

                    itemView = new PageFragmentItemView(mActivity, layout_width, layout_height, iconUrl, null, spot.getHotspotType());
                }
                itemView.setId(resourceId);
                // The tag is the index into spotList that onClickSpotView reads back.
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickSpotView(v);
                    }
                });
                // The focus string is 'up#down#left#right'. Each field is a neighbour's priority,
                // turned into an id by adding baseId; 0 means no neighbour, and for up it means
                // the activity's strip.
                String nextFocusIds_str = spot.getNextFocusIds();
                String[] nextFocusIds_list = nextFocusIds_str.split("#");
                int up, down, left, right;
                if (nextFocusIds_list.length >= 4) {
                    up = CommonUtility.toInteger(nextFocusIds_list[0]);
                    down = CommonUtility.toInteger(nextFocusIds_list[1]);
                    left = CommonUtility.toInteger(nextFocusIds_list[2]);
                    right = CommonUtility.toInteger(nextFocusIds_list[3]);
                } else {
                    up = 0;
                    down = 0;
                    left = 0;
                    right = 0;
                }
                if (up == 0) {
                    itemView.setNextFocusUpId(((MainActivity) mActivity).getStrip().getId());
                } else {
                    itemView.setNextFocusUpId(baseId + up);
                }
                // A missing down, left or right neighbour keeps the default focus search for that
                // direction.
                if (down != 0) {
                    itemView.setNextFocusDownId(baseId + down);
                }
                if (left != 0) {
                    itemView.setNextFocusLeftId(baseId + left);
                }
                if (right != 0) {
                    itemView.setNextFocusRightId(baseId + right);
                }
                // A top-row tile whose left neighbour is itself, such as priority 1 with
                // '0#4#1#2', becomes the strip's down target. A later match in the loop overwrites
                // an earlier one.
                if (up == 0 && left == spot.getPriority()) {
                    ((MainActivity) mActivity).getStrip().setNextFocusDownId(itemView.getId());
                }
            }

            // Runs for reused views too, so on every rebuild the login tile's visibility follows
            // the current token.
            if (spot.getHotspotType() == Constant.REC_TYPE_LOGIN) {
                if ((AppContext.getsToken() != null && !AppContext.isAnon())) {
                    itemView.setVisibility(View.GONE);
                }
                loginView = itemView;
            } else if (spot.getHotspotType() == Constant.REC_TYPE_REGISTER) {
                registerView = itemView;
            }
            centerLayout.addItemView(itemView, leftC, topC, layout_width, layout_height);

            // The first tile is set as leftView and defaultDownFocusView, and the last as
            // rightView, fields inherited from the superclass.
            if (i == 0) {
                leftView = itemView;
                defaultDownFocusView = itemView;
            }
            if (i == size - 1) {
                rightView = itemView;
            }
            itemViews.add(itemView);
        }
        // Runs after the loop so every neighbour has its id; the focus around the register tile is
        // then set for the current login state.
        updateRegisterFocusId((AppContext.getsToken() != null && !AppContext.isAnon()));
        // The preview starts only on the hot page, when the pager is at position 0 and
        // CommonUtility.isCouldPlayVideo is set.
        if (g_pageType == Constant.REC_PAGE_TYPE_HOT && ((MainActivity) mActivity).getCurrentPagerPosition() == 0 && CommonUtility.isCouldPlayVideo) {
            startVideoPlayer(true);
        }
    }

    /**
     * Records the register tile's raw size and images, then works out its logged-in size from the
     * first login spot in spotList. The logged-in image is the register spot's vertical image URL.
     */
    private void setHasLoginRegisterData(int left, int top, int width, int height, String imgUrl, String loginImgUrl) {
        userInfoUnLoginWidth = width;
        userInfoUnLoginHeight = height;
        userInfoUnLoginImgUrl = imgUrl;
        userInfoLoginWidth = userInfoUnLoginWidth;
        userInfoLoginHeight = userInfoUnLoginHeight;
        userInfoLoginImgUrl = loginImgUrl;
        int loginSpotLeft = 0;
        int loginSpotTop, loginSpotWidth, loginSpotHeight;
        loginSpotTop = 0;
        loginSpotWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        loginSpotHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int index = 0; index < spotList.size(); ++index) {
            HotspotItemData spot = spotList.get(index);
            if (spot.getHotspotType() == Constant.REC_TYPE_LOGIN) {
                String position = spot.getCoordinatePosition();
                String[] position_str_list = position.split("#");
                if (position_str_list.length >= 4) {
                    loginSpotLeft = CommonUtility.toInteger(position_str_list[0]);
                    loginSpotTop = CommonUtility.toInteger(position_str_list[1]) - 110;
                    loginSpotWidth = CommonUtility.toInteger(position_str_list[2]);
                    loginSpotHeight = CommonUtility.toInteger(position_str_list[3]);
                } else {
                    loginSpotLeft = 0;
                    loginSpotTop = 0;
                    loginSpotWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    loginSpotHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // the logged-in view spans both the register and the login area
                if (userInfoUnLoginHeight != ViewGroup.LayoutParams.WRAP_CONTENT && loginSpotHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Equal widths mean the tiles are stacked, so the height grows by the gap
                    // between their tops: register top 90, login top 200 and height 100 give 100 +
                    // 200 − 90 = 210. Otherwise, only tiles with the same top grow in width the
                    // same way.
                    if (loginSpotWidth == userInfoUnLoginWidth) {
                        if (loginSpotTop > top) {
                            userInfoLoginHeight = loginSpotHeight + loginSpotTop - top;
                        } else {
                            userInfoLoginHeight = loginSpotHeight + top - loginSpotTop;
                        }
                    } else {
                        if (loginSpotTop == top) {
                            if (loginSpotLeft > left) {
                                userInfoLoginWidth = loginSpotWidth + loginSpotLeft - left;
                            } else {
                                userInfoLoginWidth = loginSpotWidth + left - loginSpotLeft;
                            }
                        }
                    }
                }
                // Only the first login spot is checked; with no login spot, the logged-in size
                // stays equal to the logged-out size.
                break;
            }
        }
    }

    /**
     * An index past the end of the current spotList, which can be replaced after the views were
     * built, does nothing.
     */
    private void onClickSpotView(View v) {
        int pos = (int) v.getTag();
        if (pos < spotList.size()) {
            HotspotItemData hotData = spotList.get(pos);
            int hotType = hotData.getHotspotType();
            // A register tile clicked while logged in opens the personal info screen instead of
            // the normal item action, and is reported with a fixed label instead of its extName.
            boolean isPersonInfo = hotType == Constant.REC_TYPE_REGISTER && AppContext.getsToken() != null && !AppContext.isAnon();
            HttpUtility.sendReportRecordData(g_reportDataType, hotData.getPriority(), isPersonInfo ? "点击个人信息" : hotData.getExtName());

            // Clicks on the register or login tile pass false to the preview player before the
            // next screen opens.
            if (hotType == Constant.REC_TYPE_REGISTER || hotType == Constant.REC_TYPE_LOGIN) {
                startVideoPlayer(false);
            }
            if (isPersonInfo) {
                PersonInfoActivity.actionStart(mActivity);
            } else {
                ((MainActivity) mActivity).onRecItemClick(mActivity, hotType, spotList.get(pos).getHotspotID(), "",
                        spotList.get(pos).getRecommandUrl(), spotList.get(pos).getExt2(), 1001);
            }
        }
    }

    /**
     * Logged-in state: the register tile takes the enlarged size and the login image, and the
     * login tile is hidden. The isFocusable check makes the focus rewiring run once per switch, so
     * repeated pageRefresh calls leave the links alone.
     */
    private void updateSetLoginView() {
        if (registerView != null) {
            registerView.updateView(userInfoLoginWidth, userInfoLoginHeight, userInfoLoginImgUrl);
        }
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
            if (loginView.isFocusable()) {
                updateRegisterFocusId(true);
                loginView.setFocusable(false);
            }
        }
    }

    /**
     * Logged-out state, the reverse of updateSetLoginView: original size and image, and the login
     * tile shown and made focusable, with the focus links restored once per switch.
     */
    private void updateSetUnLoginView() {
        if (registerView != null) {
            registerView.updateView(userInfoUnLoginWidth, userInfoUnLoginHeight, userInfoUnLoginImgUrl);
        }
        if (loginView != null) {
            loginView.setVisibility(View.VISIBLE);
            if (!loginView.isFocusable()) {
                updateRegisterFocusId(false);
                loginView.setFocusable(true);
            }
        }
    }

    /**
     * Moves D-pad links between the register and login tiles when the login tile is hidden or
     * shown. Equal logged-in and logged-out widths mean the tiles are stacked, so up and down
     * links change. Otherwise, with equal heights, they sit side by side and left and right links
     * change; with neither equal, nothing is rewired.
     */
    private void updateRegisterFocusId(boolean hasLoginInfo) {
        if (registerView != null && loginView != null) {
            if (userInfoLoginWidth == userInfoUnLoginWidth) {
                if (hasLoginInfo) {
                    loginView.setFocusable(false);
                    // Login below register: the register tile takes over the login tile's down
                    // link, and the first tile whose up link pointed at the login tile now points
                    // at the register tile. A login tile whose down link is itself marks the
                    // bottom edge, so the register tile points down to itself instead.
                    if (registerView.getNextFocusDownId() == loginView.getId()) {
                        if (loginView.getNextFocusDownId() == loginView.getId()) {
                            registerView.setNextFocusDownId(registerView.getId());
                            return;
                        }
                        for (PageFragmentItemView v : itemViews) {
                            if (v.getNextFocusUpId() == loginView.getId()) {
                                v.setNextFocusUpId(registerView.getId());
                                break;
                            }
                        }
                        registerView.setNextFocusDownId(loginView.getNextFocusDownId());
                    } else {
                        // Login above register: the register tile takes over the login tile's up
                        // link, or points at itself when that link was the login tile itself.
                        if (loginView.getNextFocusUpId() == loginView.getId()) {
                            registerView.setNextFocusUpId(registerView.getId());
                        } else {
                            registerView.setNextFocusUpId(loginView.getNextFocusUpId());
                        }
                    }
                } else {
                    loginView.setFocusable(true);
                    // Restoring a login tile below the register tile makes the register tile point
                    // down to it again. When the register tile's up link is the strip, the first
                    // other tile pointing up at the register tile is pointed at the login tile
                    // again, unless the login tile is a bottom edge.
                    if (loginView.getNextFocusUpId() == registerView.getId()) {
                        registerView.setNextFocusDownId(loginView.getId());
                        if (registerView.getNextFocusUpId() == ((MainActivity) mActivity).getStrip().getId()) {
                            if (loginView.getNextFocusDownId() == loginView.getId()) {
                                return;
                            }
                            for (PageFragmentItemView v : itemViews) {
                                if (v.getNextFocusUpId() == registerView.getId()) {
                                    if (v.getId() != loginView.getId()) {
                                        v.setNextFocusUpId(loginView.getId());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Login above register: the register tile points up to it again.
                        registerView.setNextFocusUpId(loginView.getId());
                    }
                }
            } else if (userInfoLoginHeight == userInfoUnLoginHeight) {
                if (hasLoginInfo) {
                    loginView.setFocusable(false);
                    // Side by side: the register tile takes the login tile's right or left link,
                    // or points at itself at an edge, depending on which side the login tile is
                    // on.
                    if (registerView.getNextFocusRightId() == loginView.getId()) {
                        if (loginView.getNextFocusRightId() == loginView.getId()) {
                            registerView.setNextFocusRightId(registerView.getId());
                        } else {
                            registerView.setNextFocusRightId(loginView.getNextFocusRightId());
                        }
                    } else {
                        if (loginView.getNextFocusLeftId() == loginView.getId()) {
                            registerView.setNextFocusLeftId(registerView.getId());
                        } else {
                            registerView.setNextFocusLeftId(loginView.getNextFocusLeftId());
                        }
                    }
                } else {
                    loginView.setFocusable(true);
                    // When the login tile is shown again, its left link tells which side it is on,
                    // and the register tile points right or left to it.
                    if (loginView.getNextFocusLeftId() == registerView.getId()) {
                        registerView.setNextFocusRightId(loginView.getId());
                    } else {
                        registerView.setNextFocusLeftId(loginView.getId());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Brings the register and login tiles in line with the current token each time the
        // fragment resumes, before the tip animation restarts.
        pageRefresh();
        if (rightTip != null) {
            CommonUtility.startTipAnimation(rightTip, true);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        setVideoDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, isVisible + " onPause " + g_pageType);
        // The video tile is destroyed, not just paused, and onResume does not restart it;
        // startVideoPlayer has to be called again.
        setVideoDestroy();
        if (rightTip != null) {
            rightTip.clearAnimation();
        }
        super.onPause();
    }

    @Override
    public void pageRefresh() {
        // Logged in means a non-null token in a session that is not anonymous, the same test used
        // when building and clicking tiles.
        if (AppContext.getsToken() != null && !AppContext.isAnon()) {
            updateSetLoginView();
        } else {
            updateSetUnLoginView();
        }
    }

    /**
     * 开启预览视频
     */
    public void startVideoPlayer(boolean isStart) {
        Log.d(TAG, g_pageType + " startVideoPlayer isStart " + isStart);
        // Does nothing unless AppContext.isVideoSupportScreenChange is set; isStart is passed to
        // the video tile as it is.
        if (!AppContext.isVideoSupportScreenChange) {
            return;
        }
        if (videoView != null) {
            videoView.startRecommendPlayer(isStart);
        }
    }

    /**
     * 销毁视频控件
     */
    private void setVideoDestroy() {
        if (videoView != null) {
            videoView.setVideoDestroy();
        }
    }

    /**
     * 暂停视频
     */
    public void pauseVideoPlayer() {
        Log.d(TAG, g_pageType + " pauseVideoPlayer");

        if (videoView != null) {
            Log.d(TAG, g_pageType + " pauseVideoPlayer videoView id = " + videoView.getId());
            videoView.pauseVideoPlayer();
        }
    }

    /**
     * 让视频控件获取焦点
     */
    public void refreshVideoView() {
        if (videoView != null) {
            // Only moves focus to the video tile; playback is not started here.
            videoView.requestFocus();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept for setLoginOrRegisterResult and the pause log.
        isVisible = isVisibleToUser;
    }

    @Override
    public void orderSuccess(boolean needrefresh) {
    }

    @Override
    public void setLoginOrRegisterResult(boolean result) {
        // A true result switches the register and login tiles to the logged-in state through
        // pageRefresh.
        if (result) {
            pageRefresh();
        } else {
            // A failed or cancelled login resumes the preview only while isVisible is set.
            if (isVisible) {
                startVideoPlayer(true);
            }
        }
    }

}
