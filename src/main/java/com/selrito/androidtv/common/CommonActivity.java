/*
 * Base activity that the app's screens extend. On create it adds itself to a static list, keeps
 * the screen on, hides the soft keyboard and registers two receivers: one for the forced-logout
 * broadcast and one for connectivity changes. isForeground is set in onResume and cleared in
 * onPause, and it decides whether this screen shows the disconnect dialog or the forced-logout
 * dialog. The static list lets hasForeground and finishAll act on every live screen at once. The
 * class also owns one reusable loading dialog, downloads a shared background image once into
 * AppContext.bgDrawable, and routes recommendation clicks by action code to a screen, web page,
 * video, order flow or account dialog.
 */
package com.selrito.androidtv.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.activity.AccountInfoActivity;
import com.selrito.androidtv.activity.CardListActivity;
import com.selrito.androidtv.activity.CommonWebviewActivity;
import com.selrito.androidtv.activity.FavoriteActivity;
import com.selrito.androidtv.activity.FullScreenVideoActivity;
import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.activity.OrderActivity;
import com.selrito.androidtv.activity.OrderHistoryActivity;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.activity.ProgramListActivity;
import com.selrito.androidtv.activity.RecentHistoryActivity;
import com.selrito.androidtv.baidu.NearActivity;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.FreshExpressData;
import com.selrito.androidtv.entity.FreshExpressItemData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.LoginOrRegisterUtility;
import com.selrito.androidtv.util.OrderUtility;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog menu callbacks so helper utilities can drive the loading dialog and report
 * login or order results back. pageRefresh and orderSuccess are empty hooks for subclasses to
 * override.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CommonActivity extends FragmentActivity implements
        CommonUtility.OnDialogMenuAction {

    public static final int ORDER_LIST_RESULT_CODE = 10002;
    public static final int TO_PLAZA_RESULT_CODE = 10002;
    private static final String TAG = "CommonActivity";
    // Holds every created, not yet destroyed instance: added in onCreate, removed in onDestroy.
    // Only CommonActivity instances add themselves, which is what lets hasForeground cast each
    // entry.
    private static List<Activity> activities = new ArrayList<Activity>();
    public MessageReceiver mMessageReceiver;
    // Set by onConnectionChanged so a repeated disconnect broadcast does not stack a second
    // dialog, and so a reconnect can dismiss the one already shown.
    public Dialog conDialog;
    public ConnectionChangeReceiver connectionReceiver;
    // Built lazily by showProgess and set back to null when dismissed, so the next show after a
    // dismiss builds a fresh dialog.
    private Dialog mProgressDialog = null;
    // True only between onResume and onPause; only a screen in this state shows the disconnect or
    // forced-logout dialog.
    public boolean isForeground = false;
    // When true, onResume redirects to MainActivity until app start has succeeded; a subclass can
    // set it false before onResume to skip that check.
    public boolean needCheckStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects delivery order when the broadcast is sent as an ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Constant.MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);

        IntentFilter filterConn = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The anonymous subclass still runs the base onReceive, then forwards connectivity changes
        // to onConnectionChanged, which subclasses may override.
        connectionReceiver = new ConnectionChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                if (ConnectivityManager.CONNECTIVITY_ACTION
                        .equals(intent.getAction())) {
                    CommonActivity.this.onConnectionChanged();
                }
            }
        };
        registerReceiver(connectionReceiver, filterConn);
    }

    // On reconnect it dismisses and forgets any disconnect dialog. On disconnect it shows one only
    // if this screen is in front and none is already showing. A screen in the background therefore
    // gets no dialog, and none appears when it comes forward until the next connectivity broadcast
    // arrives.
    protected void onConnectionChanged() {
        if (AppContext.getInstance().isNetworkConnected()) {
            if (conDialog != null && conDialog.isShowing()) {
                conDialog.dismiss();
                conDialog = null;
            }
        } else {
            if (isForeground
                    && (conDialog == null || !conDialog.isShowing())) {
                conDialog = CommonUtility
                        .showAnyKeyDismissFailedDialog(this,
                                Constant.ERROR_NETWORK_DISCONNECT);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing before the activity is torn down keeps the dialog window from outliving it.
        dismissProgess();
        activities.remove(this);
        // Both receivers were registered in onCreate, so every create/destroy pair stays balanced.
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(connectionReceiver);
        // Re-opens the global click gate so the next screen is not left ignoring recommendation
        // clicks.
        AppContext.clickable = true;
        super.onDestroy();

        // If AppContext names this class as the exit activity, destroying it finishes every
        // registered screen. For example, exitActivityName "MainActivity" makes leaving
        // MainActivity close the rest of the stack.
        String exitActivityName = AppContext.getInstance().exitActivityName;
        if (TextUtils.isEmpty(exitActivityName)) {
        } else {
            if (exitActivityName.equals(this.getClass().getSimpleName())) {
                finishAll();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is also passed to OrderUtility, so an order flow started from any screen
        // receives its answer.
        OrderUtility.onActivityResultForOrder(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        Log.d(TAG, "onPause " + getClass().getName());
        // Pending runnables in the order and login helpers are dropped once the screen leaves the
        // foreground.
        OrderUtility.removeRunnabel();
        LoginOrRegisterUtility.removeRunnabel();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        // Channel-specific page-end tracking, paired with recordPageStart in onResume.
        if (Constant.CHANNEL_XIAOMI == AppContext.getChannelID()) {
            MiStatInterface.recordPageEnd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // If app start has not succeeded, it restarts at MainActivity in a cleared task and skips
        // everything else. super.onResume is still called before returning because the framework
        // requires it.
        if (needCheckStart) {
            if (!AppContext.getInstance().isStartSuccess) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                super.onResume();
                return;
            }
        }
        // Handles a forced logout that was flagged earlier: it logs out, shows the dialog, then
        // clears the flag so the dialog appears only once.
        if (AppContext.hasNotifyToShow) {
            LoginOrRegisterUtility.accountLogout(this, this);
            LoginOrRegisterUtility.showForceLogoutDialog(this, this);
            AppContext.hasNotifyToShow = false;
        }
        isForeground = true;
        Log.d(TAG, "onResume " + getClass().getName());
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        super.onResume();
        if (Constant.CHANNEL_XIAOMI == AppContext.getChannelID()) {
            MiStatInterface.recordPageStart(this, getClass().getName());
        }
        // Clears the order helper's second pending runnable each time the screen returns.
        OrderUtility.removeRunnable2();
    }

    @Override
    public void showProgess() {
        try {

            // Calling this while the dialog is already showing does nothing. The dialog is built
            // once, full-screen and not closable by touching outside, then reused until dismissed.
            // Any exception is logged and ignored.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }
            if (null == mProgressDialog) {
                mProgressDialog = new Dialog(this, R.style.MyDialog);
                mProgressDialog.setContentView(R.layout.loading);
                WindowManager.LayoutParams params = mProgressDialog.getWindow()
                        .getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                mProgressDialog.getWindow().setAttributes(params);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();

        } catch (Exception e) {
            Log.e("showProgess", e.toString());
        }
    }

    @Override
    public void dismissProgess() {
        // Clicks are re-enabled even when no dialog was showing, because onRecItemClick returns
        // early while AppContext.clickable is false.
        AppContext.clickable = true;
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isProgessShow() {
        try {
            // Returns false when no dialog exists or when isShowing throws.
            if (mProgressDialog != null) {
                return mProgressDialog.isShowing();
            }
        } catch (Exception e) {

        }
        return false;
    }

    /*
     * 修改标题LOGO
     */
    public void setApplicationLogo() {
        // Only layouts that contain the logo view get the image; other screens return silently.
        ImageView logoView = (ImageView) findViewById(R.id.application_logo);
        if (logoView != null) {
            logoView.setImageResource(R.drawable.top_logo);
        }
    }

    /**
     * 设置背景，首次从网络加载背景图片
     */
    @SuppressLint("NewApi")
    public void setBackground() {

        final RelativeLayout container = (RelativeLayout) this
                .findViewById(R.id.activity_container);
        // Screens without the container view are left unchanged.
        if (null == container) {
            return;
        }
        // Created here on the calling UI thread so the download thread's result is applied to
        // views on that thread. A message with the success code and a non-null bitmap sets and
        // caches the background. Any other message, including the empty one sent after a failed or
        // skipped download, falls back to the default image.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0x2b67) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (null != bitmap) {
                        AppContext.bgDrawable = new BitmapDrawable(
                                getResources(), bitmap);
                        // setBackgroundDrawable is the older call; setBackground takes over from
                        // Jelly Bean.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            container.setBackgroundDrawable(AppContext.bgDrawable);
                        } else {

                            container.setBackground(AppContext.bgDrawable);
                        }

                    } else {
                        container.setBackgroundResource(R.drawable.default_main_bg);
                    }
                } else {
                    container.setBackgroundResource(R.drawable.default_main_bg);
                }

            }

        };
        // Only the first screen downloads; later screens reuse the cached drawable. If no URL is
        // known or the request throws IOException, msg keeps what 0 and the default image is
        // shown. Nothing is cached in that case, so the next screen tries the download again.
        if (AppContext.bgDrawable == null) {

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    if (null != AppContext.appEnterData && null != AppContext.appEnterData.getMainBgImage()) {
                        HttpURLConnection conn;
                        try {
                            conn = (HttpURLConnection) new URL(
                                    AppContext.appEnterData.getMainBgImage())
                                    .openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            msg.what = 0x2b67;
                            // decodeStream yields null for data it cannot decode, and the handler
                            // treats that as a failure too.
                            msg.obj = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    handler.sendMessage(msg);

                };
            }.start();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                container.setBackgroundDrawable(AppContext.bgDrawable);
            } else {

                container.setBackground(AppContext.bgDrawable);
            }

        }

    }

    public void onRecItemClick(Context context, int action, String programId,
            String programTitle, String url, String subtitle) {
        // The short form passes a default requestCode of 1001 to the order flows.
        onRecItemClick(context, action, programId, programTitle, url, subtitle, 1001);
    }
    
    public void onRecItemClick (Context context, int action, String programId,
            String programTitle, String url, String subtitle, int requestCode) {
        // Clicks are dropped while AppContext.clickable is false, and with no network a disconnect
        // dialog is shown instead of navigating.
        if (!AppContext.clickable) {
            return;
        }
        if (!AppContext.getInstance()
                .isNetworkConnected()) {
            CommonUtility.showAnyKeyDismissFailedDialog(context,
                    Constant.ERROR_NETWORK_DISCONNECT);
            return;
        }
        // Each recommendation action code selects one destination. The ALL_TOPIC branch casts
        // context to MainActivity, so that action works only when the context is MainActivity.
        if (action == Constant.REC_TYPE_PRG) {
            ProgramDetailActivity.actionStart(context, programId, programTitle);
        } else if (action == Constant.REC_TYPE_TOPIC) {
            ProgramListActivity.actionStart(context, programId, subtitle);
        } else if (action == Constant.REC_TYPE_ALL_TOPIC) {
            ((MainActivity) context).fragmentSwitch(0x01, programId);
        } else if (action == Constant.REC_TYPE_ALL_THEME || action == Constant.REC_TYPE_PROGRAM_THEME_LIST || action == Constant.REC_TYPE_LINK) {
            CommonWebviewActivity.actionStart(context, url);
        } else if (action == Constant.REC_TYPE_FRESH) {
            getNewInfoData(context);
        } else if (action == Constant.REC_TYPE_VIDEO) {
            FullScreenVideoActivity.actionStart(context, url);
        } else if (action == Constant.REC_TYPE_RORDER) {
            // For order items, subtitle holds a number. A value above zero, such as "2", goes to
            // showOrderForSale with that subtitle. A null subtitle, or one that converts to zero
            // or less, goes to orderProduct instead.
            CommonUtility.isCouldPlayVideo = false;
            if (null != subtitle  && CommonUtility.toInteger(subtitle) > 0) {
                OrderUtility.showOrderForSale(context, this, programId + "", subtitle,
                        this.getClass().getSimpleName(), requestCode);
            } else {
                OrderUtility.orderProduct(context, this, null, null, programId,
                        true, true, this.getClass().getSimpleName(), requestCode);
            }
        } else if (action == Constant.REC_TYPE_NEAR_FIND) {
            NearActivity.actionStart(context);
        } else if (action == Constant.REC_TYPE_RECENT_WATCH) {
            RecentHistoryActivity.actionStart(context);
        } else if (action == Constant.REC_TYPE_MY_COLLECTION) {
            FavoriteActivity.actionStart(context);
        } else if (action == Constant.REC_TYPE_REGISTER) {
            LoginOrRegisterUtility.showAccountOptDialog(context, this, 2, null);
        } else if (action == Constant.REC_TYPE_LOGIN) {
            LoginOrRegisterUtility.showAccountOptDialog(context, this, 1, null);
        } else if (action == Constant.REC_TYPE_ACCOUNT_INFO) {
            AccountInfoActivity.actionStart(context);
        } else if (action == Constant.REC_TYPE_ORDER_HISTORY) {
            // Both order screens are started for a result, and the answer returns through
            // onActivityResult to OrderUtility.
            OrderHistoryActivity.actionStartForResult(context, ORDER_LIST_RESULT_CODE);
        } else if (action == Constant.REC_TYPE_ORDER) {
            OrderActivity.actionStartForResult(context, false, ORDER_LIST_RESULT_CODE, 1001);
        } else if (action == Constant.REC_TYPE_card_exchange) {
            CardListActivity.actionStart(context);
        }
    }

    // Shows the loading dialog, then fetches the fresh-express list. On success it plays the
    // content of the last item, because each loop pass overwrites url: items with contents A, B, C
    // play C. An empty list or blank content shows a not-found dialog. A non-zero what shows the
    // server's return message.
    private void getNewInfoData(final Context context) {
        showProgess();
        HttpUtility.sendRequest(new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Dismissed first on every outcome, so the loading overlay never stays up after
                // the reply.
                dismissProgess();
                if (msg.what == 0) {
                    FreshExpressData data = (FreshExpressData) msg.obj;
                    ArrayList<FreshExpressItemData> list = data.getFreshList();
                    String url = null;
                    for (int i = 0; i < list.size(); i++) {
                        FreshExpressItemData itemData = list.get(i);
                        url = itemData.getContent();
                    }

                    if (CommonUtility.strNotNull(url)) {
                        FullScreenVideoActivity.actionStart(context, url);
                    } else {
                        CommonUtility.showAnyKeyDismissFailedDialog(context,
                                "未发现相关内容！");
                    }
                } else {
                    CommonEntity entity = (CommonEntity) msg.obj;
                    CommonUtility.showAnyKeyDismissFailedDialog(context,
                            entity.getReturnMsg());
                }
            };
        }, HttpURL.FRESH_EXPRESS_URL, null, new FreshExpressData());
    }

    /**
     * 注销、登录成功的设置
     */
    @Override
    public void setLoginOrRegisterResult(boolean isOK) {
        // Only a successful login or logout calls pageRefresh, which subclasses override to reload
        // their data.
        if (isOK) {
            pageRefresh();
        }
    }

    /**
     * 自定义广播接收
     *
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // Every live screen has its own receiver, but only the foreground one acts, so one
                // broadcast causes a single logout and a single dialog.
                if (isForeground) {
                    LoginOrRegisterUtility.accountLogout(CommonActivity.this, CommonActivity.this);
                    LoginOrRegisterUtility.showForceLogoutDialog(CommonActivity.this, CommonActivity.this);
                }
            }
        }
    }

    public Dialog getConDialog() {
        return conDialog;
    }

    // True when any registered screen is between onResume and onPause.
    public static boolean hasForeground() {
        for (Activity activity : activities) {
            if (((CommonActivity) activity).isForeground) {
                return true;
            }
        }
        return false;
    }

    // finish only requests destruction, so entries leave the list later in their own onDestroy,
    // not during this loop.
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    // Empty hooks from the callback interface for subclasses to override.
    @Override
    public void pageRefresh() {}

    @Override
    public void orderSuccess(boolean isOK) {}
}
