/*
 * Runs the splash sequence, which also makes the app's "enter" login call and returns its outcome
 * to the launching activity as the result code. On the first pre-draw the first image is shown and
 * loadFinalAnimImage sends the gateway request; its handler starts the fade-out of the first image
 * whether or not the reply succeeded. When the fade-out ends, either the ad helper's start ad is
 * shown or startSecondImage fades in the image from the reply, and the activity then finishes with
 * enterStatus. Every key is swallowed, and while offline a full-screen dialog blocks progress
 * until it is dismissed.
 */
package com.selrito.androidtv.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.adutil.AdDangBeiUtil;
import com.selrito.androidtv.adutil.AdListener;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppEnterData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.LoginOrRegisterUtility;

import java.util.HashMap;
import java.util.Map;

public class StartupActivity extends CommonActivity {

    private final String TAG = "ATV_StartupActivity";
    /**
     * Result codes passed to setResult; enterStatus holds one of them and becomes
     * DATA_REQUEST_SUCCESS only when the enter reply parses.
     */
    public static final int DATA_REQUEST_SUCCESS = 10001;
    public static final int DATA_REQUEST_FAILED = 10002;
    private int enterStatus;
    private BitmapUtils bitmapUtils;
    private Animation mAnimationFadeIn;
    private Animation mAnimationFadeout;
    private ImageView firstImageView = null;
    private ImageView finalImageView = null;
    /**
     * getFinalImage is set once the reply supplies a second image URL; showSecondImage keeps the
     * fade-in from starting twice; isStartAnimationOut records that the first image's fade-out has
     * ended, and the dialog's dismiss handling uses it to pick the next step.
     */
    private boolean getFinalImage = false;
    private boolean showSecondImage = false;
    private boolean isStartAnimationOut = false;
    private Dialog networkDisconnectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees this value during its own
        // onCreate.
        needCheckStart = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup_layout);

        // Keeps the screen on while the splash and the network call run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Defaults to failure, so every early finish reports DATA_REQUEST_FAILED unless the enter
        // reply succeeded first.
        enterStatus = DATA_REQUEST_FAILED;
        bitmapUtils = new BitmapUtils(this);
        firstImageView = (ImageView) findViewById(R.id.first_start_image);
        finalImageView = (ImageView) findViewById(R.id.second_start_image);
        // The listener removes itself so it runs once; returning false cancels this drawing pass,
        // and the first image and the network request start only when the view is about to be
        // drawn.
        firstImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                firstImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                firstImageView.setImageResource(R.drawable.start_animation_first);
                loadFinalAnimImage();
                return false;
            }
        });

        mAnimationFadeIn = AnimationUtils.loadAnimation(this, R.anim.start_animation_in);
        mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // appEnterData here is the stored reply, because the fade-in only starts after the
                // success branch has set getFinalImage; its delay is how long the second image
                // stays before the activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        setResult(enterStatus, intent);
                        finish();
                    }
                }, AppContext.appEnterData.getStartImageDelay());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimationFadeout = AnimationUtils.loadAnimation(this, R.anim.start_animation_out);
        mAnimationFadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the ad settings that the success branch saved through saveAdKey.
                AppEnterData startUpData = ConfigUtility.readAdData(StartupActivity.this);
                // Marked before branching, so a later dialog dismissal goes straight to
                // startSecondImage instead of replaying the fade-out.
                isStartAnimationOut = true;
                if (startUpData.isShowDangbeiAd()) {
                    firstImageView.setVisibility(View.GONE);
                    // On this path the second image is skipped, and the activity finishes only
                    // when the ad reports that it was closed.
                    AdDangBeiUtil.showStartAd(StartupActivity.this, new AdListener() {
                        @Override
                        public void onClose() {
                            Intent intent = new Intent();
                            setResult(enterStatus, intent);
                            finish();
                        }
                    });
                } else {
                    startSecondImage();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Offline, it shows the dialog and returns, and a later dismissal resumes the sequence. The
     * second image fades in at most once, and only if the reply supplied an image whose drawable
     * is already set; otherwise, for example while the download is still running, the activity
     * finishes at once.
     */
    private void startSecondImage() {
        boolean isNetworkConnected = AppContext.getInstance().isNetworkConnected();
        if (!isNetworkConnected) {
            showNetworkDisconnectDialog();
            return;
        }

        if (getFinalImage && !showSecondImage && finalImageView.getDrawable() != null) {
            showSecondImage = true;
            finalImageView.setVisibility(View.VISIBLE);
            finalImageView.startAnimation(mAnimationFadeIn);
        } else {
            Intent intent = new Intent();
            setResult(enterStatus, intent);
            finish();
        }
        // Hidden in both branches, because its fade-out has always ended by the time this method
        // runs.
        firstImageView.setVisibility(View.GONE);
    }

    /**
     * Sends the enter request and handles its reply; it runs on the first pre-draw and again from
     * each dialog dismissal until a reply succeeds.
     */
    private void loadFinalAnimImage() {
        boolean isNetworkConnected = AppContext.getInstance().isNetworkConnected();
        if (!isNetworkConnected) {
            showNetworkDisconnectDialog();
            return;
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On what 0 the reply is stored globally and its login result is saved with the
                // current account's name and password; a non-anonymous user with sign-in points
                // above zero also sees a toast, which names the consecutive-day count when that
                // count is above zero.
                if (msg.what == 0) {
                    AppEnterData entity = (AppEnterData) msg.obj;
                    AppContext.appEnterData = entity;
                    if (entity.getLoginResult() != null) {
                        LoginOrRegisterUtility.saveUserInfoToAccountNoPWMD5(StartupActivity.this, AppContext.getInstance().getAccountData().getUserName(),
                                AppContext.getInstance().getAccountData().getPassword(), entity.getLoginResult().getToken(), entity.getLoginResult().getUserID(), entity.getLoginResult().getAvailablePoints());
                        if (!AppContext.isAnon() && entity.getLoginResult().getSignPoint() > 0) {
                            if (entity.getLoginResult().getSignCount() > 0) {
                                Toast.makeText(getApplicationContext(), "恭喜你，连续登录" + entity.getLoginResult().getSignCount() + "天，获得" + entity.getLoginResult().getSignPoint() + "积分", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "恭喜你，今日签到获得" + entity.getLoginResult().getSignPoint() + "积分", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // The URL is handed to bitmapUtils for finalImageView; startSecondImage later
                    // checks that a drawable is actually set before showing it.
                    String url = entity.getSecondStartImage();
                    bitmapUtils.display(finalImageView, url);
                    getFinalImage = true;
                    enterStatus = DATA_REQUEST_SUCCESS;
                    ConfigUtility.saveAdKey(StartupActivity.this, entity);
                }
                // Runs for failures too, so a failed or unparsed reply still moves the splash on,
                // with enterStatus left at DATA_REQUEST_FAILED.
                startAnimationFadeout();
            }
        };
        AccountData account = ConfigUtility.readCurrentUserAccount(this);
        // Without a saved auto-login account whose name has 11 characters, the request logs in
        // anonymously with the device ID and the MD5 of the default password, and that account
        // becomes the current one.
        if (account == null || !account.isAutoLogin() || account.getUserName().length() != 11) {
            account = new AccountData();
            account.setUserName(AppContext.getDeviceID());
            account.setPassword(CommonUtility.generateMd5(Constant.USER_DEFAULT_PASSWORD));
            AppContext.getInstance().setAccountData(account);
            AppContext.setAnon(true);
        }
        Map<String, String> map = new HashMap<>();
        map.put("event", "enter");
        map.put("user_name", account.getUserName());
        map.put("password",account.getPassword());
        HttpUtility.sendGatewayRequest(handler, map, new AppEnterData());
    }

    /**
     * Called from both the reply handler and the dialog dismissal, either of which can start the
     * fade-out.
     */
    private void startAnimationFadeout() {
        firstImageView.startAnimation(mAnimationFadeout);
        setBackground();
    }

    /**
     * Back presses are ignored so the splash cannot be left early.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returning true without calling super consumes every key event, so no key reaches the views
     * or onBackPressed while the splash runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Before the enter reply succeeds, connectivity changes only show or hide the blocking dialog;
     * after success the base handling runs as well and the dialog is hidden.
     */
    @Override
    protected void onConnectionChanged() {
        if(enterStatus == DATA_REQUEST_SUCCESS) {
            super.onConnectionChanged();
            hideNetworkDisconnectDialog();
        } else {
            if(AppContext.getInstance().isNetworkConnected()) {
                hideNetworkDisconnectDialog();
            } else {
                showNetworkDisconnectDialog();
            }
        }
    }

    /**
     * Dismissing fires the dismiss listener, so hiding the dialog also resumes the startup
     * sequence; the field is cleared so that a later loss of network creates a new dialog.
     */
    private void hideNetworkDisconnectDialog() {
        if(networkDisconnectDialog != null && networkDisconnectDialog.isShowing()) {
            networkDisconnectDialog.dismiss();
            networkDisconnectDialog = null;
        }
    }

    /**
     * Does nothing when online or when the dialog is already showing, so repeated checks do not
     * stack dialogs.
     */
    private void showNetworkDisconnectDialog() {
        boolean isNetworkConnected = AppContext.getInstance().isNetworkConnected();
        if(isNetworkConnected) return;
        if (networkDisconnectDialog != null && networkDisconnectDialog.isShowing()) {
            return;
        }
        try {
            final Dialog dialog = new Dialog(this, R.style.MyDialog);
            dialog.setContentView(R.layout.dialog_network_dissconect_layout);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(attributes);
            // Not cancelable, so only its two buttons or hideNetworkDisconnectDialog can close it.
            dialog.setCancelable(false);
            dialog.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload only dismisses; the dismiss listener decides what runs next.
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit calls finishAll from the base class instead of continuing startup.
                    finishAll();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every dismissal retries the enter request until it succeeds; after success
                    // it starts the fade-out if that has not finished yet, else the second image.
                    if(enterStatus != DATA_REQUEST_SUCCESS) {
                        loadFinalAnimImage();
                    } else if(!isStartAnimationOut) {
                        startAnimationFadeout();
                    } else {
                        startSecondImage();
                    }
                }
            });
            networkDisconnectDialog = dialog;
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "showNetworkDisconnectDialog error:" + e);
        }
    }
}
