/*
 * Lets the user pick friends from a paged list and sends invitations for one activity, identified
 * by the intent's id extra. initData sets up the adapter and a scroll listener that asks
 * loadFriends for the next page at the bottom. Item clicks toggle an invite code in the adapter's
 * selection, and the first page is loaded last. loadFriends keeps its cursor in nextUrl and
 * pageToken across calls. submitInvites posts the selected codes and closes the screen once the
 * server accepts them.
 */
package com.lorvenia.dotgether.business.main.im;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.FriendsListBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity {
    
    private RecyclerView friendsList;
    /**
     * Page marker of the last response that was applied; a response carrying the same value is
     * ignored.
     */
    private String pageToken;
    /**
     * Server-relative path of the next page; empty means there is no further page or nothing has
     * been loaded yet.
     */
    private String nextUrl;
    private FriendsChooseAdapter adapter;
    /**
     * Activity id from the launching intent, inserted into the invite endpoint path by
     * submitInvites.
     */
    private String inviteId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_friends_choose_list_back);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_friends_choose_list_submit);
        friendsList = (RecyclerView) findViewById(R.id.rv_friends_choose_list);
        friendsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        itvBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        inviteId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        adapter = new FriendsChooseAdapter(this);
        friendsList.setAdapter(adapter);
        // Loads the next page whenever the scroll state changes once the list can scroll no
        // further down. Duplicate responses are dropped by the page check in loadFriends.
        friendsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!friendsList.canScrollVertically(1)) loadFriends(false);
            }
        });
        adapter.setListener(new FriendsChooseAdapter.FriendClickListener() {
            @Override
            public void onItemClick(FriendsListBean.Results contact, int position) {
                // Selections are keyed by invite code, not list position, and these codes are what
                // submitInvites sends.
                adapter.toggleSelection(contact.invite_code);
            }
        });
        loadFriends(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_friends_choose_list_back:
                finish();
                break;
            case R.id.tv_friends_choose_list_submit:
                submitInvites();
                break;
            default:
                break;
        }
    }

    private void loadFriends(boolean isRefresh) {
        // The list stays disabled while a request is in flight and is enabled again by the
        // response handler or by the early return for a finished list.
        friendsList.setEnabled(false);
        String url;
        // A refresh empties the adapter and resets both cursor fields before requesting the first
        // page, so the first response never matches a stale marker.
        if (isRefresh) {
            adapter.clear();
            nextUrl = "";
            pageToken = "";
            url = "https://api.server.example/api/v1/member/members/friends";
        } else {
            if (TextUtils.isEmpty(nextUrl)) {
                friendsList.setEnabled(true);
                return;
            }
            // nextUrl holds a path returned by the server, so the host is put in front of it.
            url = "https://api.server.example" + nextUrl;
        }
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String data) {
                LogUtil.debug(data);
                // Parsing and adapter updates are posted to the UI thread rather than run in the
                // HTTP callback itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FriendsListBean friendsListBean = FriendsListBean.getBean(data);
                        // For example, once page "2" has been applied, a second response for "2"
                        // leaves nextUrl and the list unchanged.
                        if (!friendsListBean.page.equals(pageToken)) {
                            nextUrl = friendsListBean.next;
                            pageToken = friendsListBean.page;
                            adapter.appendFriends(friendsListBean.results);
                        }
                        friendsList.setEnabled(true);
                    }
                });
            }
        });
    }

    private void submitInvites() {
        String url = "https://api.server.example/api/v1/activity/activity-main/" + inviteId + "/invite";
        // The body is {"invite_codes": [...]} in selection order; with nothing selected the array
        // is empty and the request is still sent.
        JSONObject bodyJson = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < adapter.selectedCodes.size(); i++) {
                array.put(adapter.selectedCodes.get(i));
            }
            bodyJson.put("invite_codes", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson(url, bodyJson.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
                // Only a 403 is shown to the user, using the detail field of its JSON body; other
                // errors are only logged.
                if (code == 403) {
                    try {
                        JSONObject errorJson = new JSONObject(error);
                        Toast.makeText(InviteActivity.this, errorJson.getString("detail"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(int code, String data) {
                LogUtil.debug(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InviteActivity.this, "邀请已发送", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }
}
