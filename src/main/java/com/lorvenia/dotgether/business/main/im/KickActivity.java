/*
 * Lets the user pick one member of a party and remove them, first on the app server and then from
 * the party's IM conversation. The intent supplies the party id, used by the member-list and kick
 * endpoints, and the conversation id. The member list pages like the friends list, with nextUrl
 * and pageToken as a shared cursor, and each tap stores a single invite code in the adapter.
 * kickMember chains the server kick, opening the IM client, joining the conversation and the IM
 * kick, and each step starts in the previous step's callback.
 */
package com.lorvenia.dotgether.business.main.im;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.PartyMemberListBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class KickActivity extends BaseActivity {

    private RecyclerView membersList;
    private String pageToken;
    private String nextUrl;
    private PartyMemberChooseAdapter adapter;
    /**
     * IM conversation id from the intent, looked up on the opened client after the server kick
     * succeeds.
     */
    private String conversationId;
    //派对id
    private String partyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kick;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_kick_back);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_kick_submit);
        membersList = (RecyclerView) findViewById(R.id.rv_kick);
        membersList.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));
        itvBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        conversationId = intent.getStringExtra("conversationId");
        partyId = intent.getStringExtra("partyId");
    }

    @Override
    protected void initData() {
        adapter = new PartyMemberChooseAdapter(this);
        membersList.setAdapter(adapter);
        membersList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Same paging trigger as the friends list: any scroll-state change once the list
                // can scroll no further down.
                if (!membersList.canScrollVertically(1)) loadMembers(false);
            }
        });
        adapter.setListener(new PartyMemberChooseAdapter.PartyMemberClickListener() {
            @Override
            public void onItemClick(PartyMemberListBean.Results member, int position) {
                // Only one code is held at a time; a new tap replaces the previous choice.
                adapter.setSelectedCode(member.invite_code);
            }
        });
        loadMembers(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_kick_back:
                finish();
                break;
            case R.id.tv_kick_submit:
                // With no member chosen, the submit button does nothing.
                if (!TextUtils.isEmpty(adapter.selectedCode)) {
                    kickMember(adapter.selectedCode);
                }
                break;
            default:
                break;
        }
    }

    private void loadMembers(boolean isRefresh) {
        membersList.setEnabled(false);
        String url;
        if (isRefresh) {
            adapter.clear();
            nextUrl = "";
            pageToken = "";
            // The first page carries exclude_me=1, which asks the server to leave the current user
            // out of the candidates.
            url = "https://api.server.example/api/v1/activity/activity-main/" + partyId + "/members?exclude_me=1";
        } else {
            // An empty nextUrl means the last page was already applied, so only the list's enabled
            // state is restored.
            if (TextUtils.isEmpty(nextUrl)) {
                membersList.setEnabled(true);
                return;
            }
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PartyMemberListBean partyMemberListBean = PartyMemberListBean.getBean(data);
                        // Same guard as in InviteActivity: a response whose page marker equals the
                        // last applied one is skipped.
                        if (!partyMemberListBean.page.equals(pageToken)) {
                            nextUrl = partyMemberListBean.next;
                            pageToken = partyMemberListBean.page;
                            adapter.appendMembers(partyMemberListBean.results);
                        }
                        membersList.setEnabled(true);
                    }
                });
            }
        });
    }

    private void kickMember(final String inviteCode) {
        String url = "https://api.server.example/api/v1/activity/activity-main/" + partyId + "/kick";
        JSONObject bodyJson = new JSONObject();
        try {
            // The body is {"invite_code": code}; the same code is later passed to the IM kick, so
            // the server and chat membership identify a member by one id.
            bodyJson.put("invite_code", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson(url, bodyJson.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
                // Only a 403 reaches the user, through the detail field of its JSON body; on any
                // error the IM steps never start.
                if (code == 403) {
                    try {
                        JSONObject errorJson = new JSONObject(error);
                        Toast.makeText(KickActivity.this, errorJson.getString("detail"), Toast.LENGTH_SHORT).show();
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
                        // IM client ids are profile invite codes: the current user's code opens
                        // their own client here, just as a member's code identifies them in
                        // kickMembers.
                        AVIMClient client = AVIMClient.getInstance(BaseApplication.getInstance().getProfile().invite_code);
                        client.open(new AVIMClientCallback() {
                            @Override
                            public void done(AVIMClient avimClient, AVIMException e) {
                                // Only a successful open continues; on an error the screen stays
                                // open and no message appears.
                                if (null == e) {
                                    final AVIMConversation conversation = avimClient.getConversation(conversationId);
                                    // The join comes before the kick, and the kick is sent from
                                    // the join callback without checking its error, so it is
                                    // attempted in either case.
                                    conversation.join(new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVIMException e) {
                                            // Kicks the member the server kicked, whatever is
                                            // selected by now.
                                            conversation.kickMembers(Arrays.asList(inviteCode), new AVIMConversationCallback() {
                                                @Override
                                                public void done(AVIMException e) {
                                                    // The toast and finish are posted to the UI thread
                                                    // from the IM callback, and they run once the kick
                                                    // reports back, whatever its result.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(KickActivity.this, "踢出成功", Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
