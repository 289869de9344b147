/*
 * Shows the user's recent viewing history as a horizontal list fetched from the server, and lets
 * the user open a program's detail screen or delete an entry. onCreate fills the user label, wires
 * the adapter and both click listeners to onItemClick, then calls getRecentHistory, whose reply
 * handler replaces recentList and lets initRecentData switch between the list and the
 * empty-history image. deleteRecentRecord removes an entry locally only after the server confirms
 * the delete. The shared AppContext.clickable flag serializes taps: it is cleared while a launch
 * or delete is pending and set back once that work ends.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.adapter.RecentItemAdapter;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.CommonResultData;
import com.selrito.androidtv.entity.RecentItemData;
import com.selrito.androidtv.entity.RecentRecordData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.widget.ZoneRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * recent history 页面
 */
@SuppressLint("HandlerLeak")
public class RecentHistoryActivity extends CommonActivity {

    private final String TAG = "RecentHistoryActivity";
    private RelativeLayout recordsContainer;
    private RecentItemAdapter adapter;
    private ZoneRecyclerView recyclerView;
    /**
     * Starts empty so the adapter has a list when it is built; each successful fetch replaces it
     * with the list from the reply.
     */
    private ArrayList<RecentItemData> recentList = new ArrayList<>();
    private TextView userNameViewRecent;

    private ImageView noRecords;

    /**
     * Ignores the call while AppContext.clickable is false, so repeated key presses open one
     * screen; the flag is cleared here and set back at the end of onCreate.
     */
    public static void actionStart(Context context) {
        if (!AppContext.clickable) {
            return;
        }
        AppContext.clickable = false;
        Intent intent = new Intent(context, RecentHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_layout);
        setBackground();
        noRecords = (ImageView) findViewById(R.id.no_recent_history);
        recordsContainer = (RelativeLayout) findViewById(R.id.recent_history_container);
        userNameViewRecent = (TextView) findViewById(R.id.person_recent_user_name);
        // When isNeedOTTLogin is false the label shows the value of AppContext.getsToken instead
        // of an account name.
        if (!AppContext.isNeedOTTLogin()) {
            userNameViewRecent.setText(AppContext.getsToken());
        } else {
            String userName = null;
            AccountData account = AppContext.getInstance().getAccountData();
            if (account != null) {
                userName = account.getUserName();
            }
            // Only an 11-character user name is shown; an anonymous session, a missing account or
            // a name of any other length falls back to the fixed anonymous label.
            if (AppContext.isAnon() || userName == null || userName.length() != 11) {
                userName = "匿名用户";
            }
            userNameViewRecent.setText(userName);
        }

        recyclerView = (ZoneRecyclerView) findViewById(R.id.recent_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentItemAdapter(this, recentList);
        // Both the container listener and the recycler view's item listener lead to onItemClick,
        // so a click is handled the same way whichever path reports it.
        adapter.setOnItemContainerListener(new ZoneRecyclerView.onZoneRecyclerItemContainerClickListener() {
            @Override
            public void onContainerClicked(View view, boolean isDeleteImageClick) {
                super.onContainerClicked(view, isDeleteImageClick);
                onItemClick(view, isDeleteImageClick);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new ZoneRecyclerView.onItemClickListener() {
            @Override
            public void onItemClicked(View view, boolean isDeleteImageClick) {
                super.onItemClicked(view, isDeleteImageClick);
                onItemClick(view, isDeleteImageClick);
            }
        });

        // The flag cleared by actionStart is restored only after the first request has been sent.
        getRecentHistory();
        AppContext.clickable = true;
    }

    /**
     * Reads the program ID and source column stored as view tags; a delete-image click starts a
     * server delete, and any other click opens ProgramDetailActivity.
     */
    private void onItemClick(View view, boolean deleteImageClick) {
        if (!AppContext.clickable) {
            return;
        }
        try {
            // A missing tag makes this unboxing cast throw; the catch below sets clickable back so
            // the screen does not stay locked.
            int programID = (int) view.getTag(R.id.program_id);
            String origin = (String) view.getTag(R.id.from_column_id);
            // Cleared before branching; on the delete path it stays false until the delete reply
            // handler restores it.
            AppContext.clickable = false;
            if (deleteImageClick) {
                // Maps the program ID to its position in recentList, so the same index can be
                // removed from the list and reported to the adapter once the server confirms.
                int listIndex = 0;
                for (int k = 0; k < recentList.size(); k++) {
                    if (programID == recentList.get(k).getProgramID()) {
                        listIndex = k;
                        break;
                    }
                }
                deleteRecentRecord(listIndex, programID, view);
            } else {
                // Restored before opening the detail screen, since this path leaves no request
                // pending.
                AppContext.clickable = true;
                ProgramDetailActivity.actionStart(RecentHistoryActivity.this, programID, origin);
            }
        } catch (Exception e) {
            AppContext.clickable = true;
            Log.e(TAG, "====onItemClick====" + e);
        }
    }

    /**
     * With entries, shows the list and passes recentList to the adapter, because the fetch
     * replaced the list object the adapter was built with; with none, only the empty-history image
     * is visible.
     */
    protected void initRecentData() {
        if (recentList.size() > 0) {
            noRecords.setVisibility(View.GONE);
            recordsContainer.setVisibility(View.VISIBLE);
            adapter.setRecentList(recentList);
            adapter.notifyDataSetChanged();
            recyclerView.setForceFocused(false);
        } else {
            recordsContainer.setVisibility(View.GONE);
            noRecords.setVisibility(View.VISIBLE);
        }
    }

    private void getRecentHistory() {

        // The handler dismisses this progress indicator first, on success and on failure alike.
        showProgess();
        sendGetRecentRecordDataRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgess();
                // A what of 0 marks a parsed RecentRecordData; otherwise obj carries a
                // CommonEntity whose message is shown in a dialog that any key closes.
                if (msg.what == 0) {
                    recentList.clear();
                    recentList = ((RecentRecordData) msg.obj).getRecentList();
                    initRecentData();
                } else {
                    CommonUtility.showAnyKeyDismissFailedDialog(RecentHistoryActivity.this,
                            ((CommonEntity) msg.obj).getReturnMsg());
                }
            }
        });
    }

    /**
     * The list is changed only when the reply reports success; nextFocus is the clicked item view,
     * used as the starting point for moving focus.
     */
    private void deleteRecentRecord(final int listIndex, int programID, final View nextFocus) {
        showProgess();
        sendDeleteRecentRecordDataRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dismissProgess();
                    if (msg.what == 0) {
                        recentList.remove(listIndex);
                        // Neighbours are looked up before notifyItemRemoved, while the deleted
                        // view is still in place; the right neighbour is preferred, so deleting
                        // the last item in the row moves focus leftwards.
                        View nextView = nextFocus.focusSearch(View.FOCUS_RIGHT);
                        if (nextView == null) {
                            nextView = nextFocus.focusSearch(View.FOCUS_LEFT);
                        }
                        adapter.notifyItemRemoved(listIndex);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }

                        // Deleting the last remaining entry switches to the empty-history image
                        // without another fetch.
                        if (recentList.size() <= 0) {
                            recordsContainer.setVisibility(View.GONE);
                            noRecords.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CommonUtility.showAnyKeyDismissFailedDialog(RecentHistoryActivity.this,
                                ((CommonResultData) msg.obj).getReturnMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "====deleteRecentRecord====" + e);
                }
                // Set after the try/catch, so the flag is restored on success, on a server error
                // and when handling throws.
                AppContext.clickable = true;
            }
        }, programID);
    }

    /**
     * Re-applies the name rules from onCreate and fetches the history again, so both reflect the
     * current account state.
     */
    @Override
    public void pageRefresh() {
        super.pageRefresh();
        if (!AppContext.isNeedOTTLogin()) {
            userNameViewRecent.setText(AppContext.getsToken());
        } else {
            AccountData account = AppContext.getInstance().getAccountData();
            String userName = account != null ? account.getUserName() : null;
            if (AppContext.isAnon() || userName == null || userName.length() != 11) {
                userName = "匿名用户";
            }
            userNameViewRecent.setText(userName);
        }
        getRecentHistory();
    }

    /**
     * Sends method=get_program to the recent-history URL; the reply is parsed into a
     * RecentRecordData and delivered to handler.
     */
    private void sendGetRecentRecordDataRequest(Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "get_program");
        HttpUtility.sendRequest(handler, HttpURL.RECENT_HISTORY_URL, map, new RecentRecordData());
    }

    /**
     * Static because it uses no instance state; sends method=delete_program with the program ID as
     * a decimal string and parses the reply into a CommonResultData.
     */
    private static void sendDeleteRecentRecordDataRequest(Handler handler, int programID) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "delete_program");
        map.put("program_id", programID + "");
        HttpUtility.sendRequest(handler, HttpURL.RECENT_HISTORY_URL, map, new CommonResultData());
    }
}
