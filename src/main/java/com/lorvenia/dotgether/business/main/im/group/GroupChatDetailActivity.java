/*
 * Shows a settings screen for one group conversation, with a four-column grid of member avatars, a
 * chat-record link, a pin switch and a mute switch. handleIntent supplies conversationId and
 * partyId. initData builds the grid and calls loadConversation, which opens the IM client for the
 * current user, finds the conversation by objectId, and stores it. Only after that does it fetch
 * the first page of members over HTTP. The mute switch and the creator-only add and remove tiles
 * both read that stored conversation. Member pages are tracked through nextPageUrl and
 * currentPage.
 */
package com.lorvenia.dotgether.business.main.im.group;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.business.main.im.ConversationRecordActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.PartyMemberListBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;
import java.util.List;

public class GroupChatDetailActivity extends BaseActivity {
    /**
     * This stays null until the query in loadConversation returns a match; the mute handling and
     * the creator check both read it.
     */
    private AVIMConversation conversation;
    private String conversationId;
    private String partyId;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GroupChatAvatarAdapter adapter;
    private Switch topChatSwitch;
    private Switch noticeSwitch;

    /**
     * nextPageUrl is a server-relative path that gets appended to the host. currentPage is the
     * page label already applied, and a response carrying the same label is dropped. Both are
     * reset to empty strings for a first load.
     */
    private String nextPageUrl;
    private String currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat_detail;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = findViewById(R.id.itv_group_chat_back);
        recyclerView = findViewById(R.id.rv_group_chat);
        LinearLayout llChatRecord = findViewById(R.id.ll_group_chat_chat_record);
        LinearLayout llTopChat = findViewById(R.id.ll_group_chat_top_chat);
        topChatSwitch = findViewById(R.id.swi_group_chat_top_chat);
        LinearLayout llNoticeChat = findViewById(R.id.ll_group_chat_no_notice);
        noticeSwitch = findViewById(R.id.swi_group_chat_no_notice);

        itvBack.setOnClickListener(this);
        llChatRecord.setOnClickListener(this);
        llTopChat.setOnClickListener(this);
        llNoticeChat.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        conversationId = intent.getStringExtra("conversationId");
        partyId = intent.getStringExtra("partyId");
    }

    @Override
    protected void initData() {
        // This is an opaque ARGB color; the leading ff is full alpha.
        applyStatusBarColor(0xfff6f5f8);

        layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupChatAvatarAdapter(this);
        recyclerView.setAdapter(adapter);

        loadConversation();

        adapter.setOnItemClickListener(new GroupChatAvatarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos is the tag set in onBindViewHolder, so it indexes the same list the grid
                // displays.
                PartyMemberListBean.Results member = adapter.results.get(pos);
                if (member.isAdd) {
                    // The add tile opens the invite screen for the party. The remove tile opens
                    // the kick screen with both ids. Any other tile opens that member's homepage
                    // by invite_code.
                    ActivityNavigator.openInvite(GroupChatDetailActivity.this, partyId);
                } else if (member.isSubtract) {
                    ActivityNavigator.openKick(GroupChatDetailActivity.this, conversationId, partyId);
                } else {
                    ActivityNavigator.openPersonalHomepage(GroupChatDetailActivity.this, member.invite_code);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_group_chat_back:
                finish();
                break;
            case R.id.ll_group_chat_chat_record:
                openChatRecord();
                break;
            case R.id.ll_group_chat_top_chat:
                // Tapping the row only flips the pin switch's checked state; no request is made
                // here.
                if (topChatSwitch.isChecked()) {
                    topChatSwitch.setChecked(false);
                } else {
                    topChatSwitch.setChecked(true);
                }
                break;
            case R.id.ll_group_chat_no_notice:
                // The switch is flipped first and the mute call follows; if the call fails, the
                // switch and the server can disagree. A tap before the conversation is found does
                // nothing.
                if (conversation == null) {
                    break;
                }
                if (noticeSwitch.isChecked()) {
                    noticeSwitch.setChecked(false);
                    unmuteConversation();
                } else {
                    noticeSwitch.setChecked(true);
                    muteConversation();
                }
                break;
        }
    }

    private void loadConversation() {
        // The client is keyed by the current user's invite_code. The mute and unmute calls use the
        // same id.
        final AVIMClient avimClient = AVIMClient.getInstance(BaseApplication.getInstance().getProfile().invite_code);
        avimClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    AVIMConversationsQuery query = avimClient.getConversationsQuery();
                    // The first match is used. If the query fails or finds nothing, conversation
                    // stays null and the members never load.
                    query.whereEqualTo("objectId", conversationId);
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> list, AVIMException e) {
                            if (e == null && list != null && !list.isEmpty()) {
                                conversation = list.get(0);
                                // Members are loaded only after this point because the response
                                // handler calls conversation.getCreator().
                                loadMembers(true);
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadMembers(boolean isFirstPage) {
        // The grid is disabled while a request is in flight. It is re-enabled in the success
        // handler, or right away when there is no next page.
        recyclerView.setEnabled(false);
        String url;
        if (isFirstPage) {
            // A first load empties the grid and clears the paging state, so any page label in the
            // response counts as new.
            adapter.clearResults();
            nextPageUrl = "";
            currentPage = "";
            url = "https://staging.server.example/api/v1/activity/activity-main/" + partyId + "/members";
        } else {
            // For a later page with no next link, the method returns without making a request.
            if (TextUtils.isEmpty(nextPageUrl)) {
                recyclerView.setEnabled(true);
                return;
            } else {
                url = "https://staging.server.example" + nextPageUrl;
            }
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String data) {
                LogUtil.debug(data);
                // The adapter and the views are changed only inside this runnable, on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PartyMemberListBean bean = PartyMemberListBean.getBean(data);
                        // This check stops the same page from being applied twice. For example, if
                        // page "2" is current and another response for page "2" arrives, it is
                        // ignored.
                        if (!bean.page.equals(currentPage)) {
                            // bean.next becomes the next path. When it is empty, the next call to
                            // loadMembers(false) stops at the isEmpty check.
                            nextPageUrl = bean.next;
                            currentPage = bean.page;
                            ArrayList<PartyMemberListBean.Results> results = new ArrayList<>();
                            for (int i = 0; i < bean.results.size(); i++) {
                                results.add(bean.results.get(i));
                            }

                            // The conversation creator also gets the add and remove member buttons
                            if (BaseApplication.getInstance().getProfile().invite_code.equals(conversation.getCreator())) {
                                // Results is an inner class, so it is built from an outer
                                // PartyMemberListBean instance. The two tiles carry only their
                                // flag.
                                PartyMemberListBean m = new PartyMemberListBean();
                                PartyMemberListBean.Results add = m.new Results();
                                add.isAdd = true;
                                PartyMemberListBean.Results subtract = m.new Results();
                                subtract.isSubtract = true;
                                results.add(add);
                                results.add(subtract);
                            }

                            // addResults skips rows that are already present and refreshes the
                            // whole grid.
                            adapter.addResults(results);
                        }

                        recyclerView.setEnabled(true);
                    }
                });
            }
        });
    }

    private void openChatRecord() {
        // LCChatKit opens its own session for the user before the record screen starts. On
        // failure, the exception text is shown in a toast.
        LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    Intent intent = new Intent(GroupChatDetailActivity.this, ConversationRecordActivity.class);
                    // The id is passed under the chat kit's own constant key, which is the key
                    // ConversationRecordActivity receives it by.
                    intent.putExtra(LCIMConstants.CONVERSATION_ID, conversationId);
                    startActivity(intent);
                } else {
                    Toast.makeText(GroupChatDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void unmuteConversation() {
        // The client is reopened before each unmute. The request is sent only if that open
        // succeeds, and a failure produces no log or message.
        AVIMClient avimClient = AVIMClient.getInstance(BaseApplication.getInstance().getProfile().invite_code);
        avimClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    // This uses the conversation found by loadConversation; onClick calls it only
                    // after that query has found it.
                    conversation.unmute(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                LogUtil.debug("关闭静音");
                            }
                        }
                    });
                }
            }
        });
    }

    private void muteConversation() {
        AVIMClient avimClient = AVIMClient.getInstance(BaseApplication.getInstance().getProfile().invite_code);
        avimClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    // As with unmute, the request is sent only after the client opens; only
                    // success is logged.
                    conversation.mute(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                LogUtil.debug("开启静音");
                            }
                        }
                    });
                }
            }
        });
    }

    public void applyStatusBarColor(int color) {
        // On Lollipop and newer, the translucent flags are cleared and the
        // draws-system-bar-backgrounds flag is added, which setStatusBarColor needs to take
        // effect. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
