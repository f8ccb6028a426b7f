/*
 * Builds the message tab from LCIMConversationItemCache. onResume opens the member's IM client
 * through LCChatKit. After that, LCIMOfflineMessageCountChangeEvent, LCIMIMTypeMessageEvent and
 * long-press deletions all lead to reloadConversations. That method turns the cached ids into the
 * open client's conversations and shows them. The members' names and avatars are fetched
 * afterwards and trigger a second redraw.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.NotificationListActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.adapter.LCIMCommonListAdapter;
import com.lorvenia.dotgether.business.main.im.chatkit.cache.LCIMConversationItemCache;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMConversationItemLongClickEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMIMTypeMessageEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMOfflineMessageCountChangeEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.business.main.im.chatkit.viewholder.LCIMConversationItemHolder;
import com.lorvenia.dotgether.business.main.im.group.GroupChatListActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.util.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The message tab: entries to the notifications and the group chats, then the member's
 * conversations, newest first.
 */
public class LCIMConversationListFragment extends Fragment implements View.OnClickListener {

    protected RecyclerView recyclerView;
    protected LCIMCommonListAdapter<AVIMConversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lcim_conversation_list_fragment, container, false);
        TextView notification = (TextView) view.findViewById(R.id.tv_conversation_list_notification);
        TextView groupChat = (TextView) view.findViewById(R.id.tv_conversation_list_group);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_conversation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given LCIMConversationItemHolder as its row class.
        adapter = new LCIMCommonListAdapter<AVIMConversation>(LCIMConversationItemHolder.class);
        recyclerView.setAdapter(adapter);

        notification.setOnClickListener(this);
        groupChat.setOnClickListener(this);

        // Registered with the view and unregistered in onDestroyView, so events only rebuild a
        // list whose view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Opens the member's client on every return to the tab. Once its conversations are synced,
     * open posts LCIMOfflineMessageCountChangeEvent, which rebuilds the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The invite_code is the IM client id, so getProfile() must already hold the member's
        // profile by the time the tab resumes.
        LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                // Only failures are reported. A failed conversation query inside open also reaches
                // this callback with its exception.
                if (e != null) {
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_conversation_list_notification:
                ActivityNavigator.startActivity(getActivity(), NotificationListActivity.class);
                break;
            case R.id.tv_conversation_list_group:
                ActivityNavigator.startActivity(getActivity(), GroupChatListActivity.class);
                break;
        }
    }

    @Subscribe
    public void onEvent(LCIMOfflineMessageCountChangeEvent event) {
        reloadConversations();
    }

    @Subscribe
    public void onEvent(LCIMIMTypeMessageEvent event) {
        // Every incoming message rebuilds the whole list, so its conversation takes the place the
        // cache's sort gives it.
        reloadConversations();
    }

    /** A long press removes the conversation from this device's list only. */
    @Subscribe
    public void onEvent(LCIMConversationItemLongClickEvent event) {
        // Only the cache entry is removed. A later incoming message puts the conversation back
        // through LCChatKit's message handler.
        LCIMConversationItemCache.getInstance().deleteConversation(event.conversation.getConversationId());
        reloadConversations();
    }

    /** Shows the list at once, then again once the members' names and avatars have been fetched. */
    private void reloadConversations() {
        List<AVIMConversation> conversations = new ArrayList<>();
        // The set keeps each member id once even when it appears in several conversations, such as
        // the member's own id, so each is fetched once.
        Set<String> memberIds = new LinkedHashSet<>();
        // The cache's order becomes the row order. Each id is resolved through the open client, so
        // this needs open to have succeeded first.
        for (String conversationId : LCIMConversationItemCache.getInstance().getSortedConversationList()) {
            AVIMConversation conversation = LCChatKit.getInstance().getClient().getConversation(conversationId);
            conversations.add(conversation);
            memberIds.addAll(conversation.getMembers());
        }
        // This first redraw uses whatever users CustomUserProvider already holds; rows for unknown
        // members are filled in by the callback below.
        adapter.setDataList(conversations);
        adapter.notifyDataSetChanged();

        CustomUserProvider.getInstance().fetchUsers(memberIds, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
