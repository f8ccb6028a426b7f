/*
 * Lists the user's group conversations from the chat kit's locally cached, sorted ids. It keeps
 * only conversations that have a "group" attribute and no "system" attribute. For each kept
 * conversation, it posts the member ids to a bulk-profile endpoint. Once the number of collected
 * responses equals the number of requests, it registers every member's id, nickname and avatar
 * with CustomUserProvider. The list is rebuilt in initData, on every onResume, and on each of
 * three EventBus events. One of those is a long-press, which first deletes that conversation from
 * the cache.
 */
package com.lorvenia.dotgether.business.main.im.group;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKitUser;
import com.lorvenia.dotgether.business.main.im.chatkit.adapter.LCIMCommonListAdapter;
import com.lorvenia.dotgether.business.main.im.chatkit.cache.LCIMConversationItemCache;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMConversationItemLongClickEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMIMTypeMessageEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMOfflineMessageCountChangeEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.business.main.im.chatkit.viewholder.LCIMGroupConversationItemHolder;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.MemberBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatListActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected LCIMCommonListAdapter<AVIMConversation> adapter;
    protected LinearLayoutManager layoutManager;

    /**
     * Each inner list holds the members from one profile response, added in the order the
     * responses arrive.
     */
    private ArrayList<ArrayList<MemberBean>> memberGroups = new ArrayList<>();
    /**
     * One is added per profile request, so the provider is filled once every response is in.
     */
    private int expectedGroupCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat_list;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = findViewById(R.id.itv_group_chat_list_back);
        recyclerView = findViewById(R.id.fragment_conversation_srl_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Rows are built by LCIMGroupConversationItemHolder from the AVIMConversation items set
        // below.
        adapter = new LCIMCommonListAdapter<AVIMConversation>(LCIMGroupConversationItemHolder.class);
        recyclerView.setAdapter(adapter);

        // This registration is paired with the unregister in onDestroy, and it is what lets the
        // @Subscribe methods receive events.
        EventBus.getDefault().register(this);
        
        itvBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        reloadConversations();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_group_chat_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadConversations();
    }

    @Subscribe
    public void onEvent(LCIMIMTypeMessageEvent messageEvent) {
        reloadConversations();
    }

    @Subscribe
    public void onEvent(LCIMConversationItemLongClickEvent event) {
        if (event.conversation != null) {
            String conversationId = event.conversation.getConversationId();
            // The id is removed from the local cache, so the reload that follows no longer lists
            // that conversation.
            LCIMConversationItemCache.getInstance().deleteConversation(conversationId);
            this.reloadConversations();
        }
    }

    private void reloadConversations() {
        List<String> sortedConversationList = LCIMConversationItemCache.getInstance().getSortedConversationList();
        List<AVIMConversation> conversationList = new ArrayList<>();// 只显示群聊
        for (String conversationId : sortedConversationList) {
            // The conversation object is taken from the chat kit's client, and its attributes are
            // read from that object.
            AVIMConversation conversation = LCChatKit.getInstance().getClient().getConversation(conversationId);
            Object isSystemConversation = conversation.getAttribute("system");
            Object isGroupConversation = conversation.getAttribute("group");// 是否是群
            // Only conversations with a "group" attribute and no "system" attribute are listed and
            // have their member profiles fetched.
            if (isSystemConversation == null && isGroupConversation != null) {
                conversationList.add(conversation);
                // One profile request is sent per listed group, and the counter is raised by one
                // to match.
                fetchConversationMembers(conversation);
                expectedGroupCount++;
            }
        }
        adapter.setDataList(conversationList);
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEvent(LCIMOfflineMessageCountChangeEvent messageCountChangeEvent) {
        this.reloadConversations();
    }

    private void fetchConversationMembers(AVIMConversation conversation) {
        List<String> members = conversation.getMembers();
        JSONArray membersArray = new JSONArray();
        // The member ids are copied into the JSON array in the same order.
        for (int index = 0; index < members.size(); index++) {
            try {
                membersArray.put(index, members.get(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fetchMemberProfiles(membersArray);
    }

    private void fetchMemberProfiles(JSONArray membersArray) {
        JSONObject obj = new JSONObject();
        try {
            // The request body has the form {"members":[id, ...]}.
            obj.put("members", membersArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson("https://staging.server.example/api/v1/member/members/bulk-profiles", obj.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String data) {
                LogUtil.debug(data);
                // Only a 200 response adds a group to memberGroups; any other code does nothing
                // here.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the UI thread, which is also where memberGroups is
                            // read.
                            memberGroups.add(MemberBean.getBeans(data));
                            // For example, with two groups, expectedGroupCount is 2. The first
                            // response makes the size 1 and nothing is registered. The second
                            // makes it 2, and the members of both groups are registered.
                            if (memberGroups.size() == expectedGroupCount) {
                                for (ArrayList<MemberBean> memberGroup : memberGroups) {
                                    for (MemberBean member : memberGroup) {
                                        // Each member is registered under its invite_code with its
                                        // nickname and avatar.
                                        CustomUserProvider.getInstance().setPartUser(new LCChatKitUser(member.invite_code, member.profile.nickname, member.profile.avatar));
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
