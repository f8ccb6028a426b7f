/*
 * Shows the message history of one IM conversation and pages in older messages on pull-to-refresh.
 * onCreateView builds the list and adapter but leaves refresh disabled until setConversation
 * supplies a conversation. That call loads the latest messages, registers a notification tag and
 * decides whether sender names are shown. onResume and onPause add and remove the same tag while a
 * conversation is set, and every query callback passes its error through handleException, which
 * logs it, shows it and reports whether to continue.
 */
package com.lorvenia.dotgether.business.main.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.chatkit.adapter.LCIMChatAdapter;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMAudioHelper;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMLogUtils;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMNotificationUtils;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.List;

public class ConversationRecordFragment extends Fragment implements View.OnClickListener{

    protected AVIMConversation conversation;
    protected RecyclerView recyclerView;
    protected LCIMChatAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_record, container, false);
        //初始化返回按钮
        ((ImageTextView)view.findViewById(R.id.itv_conversation_back)).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv_chat);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_chat_srl_pullrefresh);
        // Pull-to-refresh needs a conversation to query, so it stays off until setConversation
        // turns it on.
        refreshLayout.setEnabled(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.resetRecycledViewPoolSize(recyclerView);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Older messages are fetched relative to the first message the adapter holds; with
                // none loaded there is no anchor, so the spinner is simply stopped.
                AVIMMessage message = adapter.getFirstMessage();
                if (null == message) {
                    refreshLayout.setRefreshing(false);
                } else {
                        // Asks for up to 20 messages before the anchor's id and timestamp; after
                        // the adapter takes them, the read marks are applied again over the longer
                        // list.
                        conversation.queryMessages(message.getMessageId(), message.getTimestamp(), 20, new AVIMMessagesQueryCallback() {
                            @Override
                            public void done(final List<AVIMMessage> messages, AVIMException e) {
                                refreshLayout.setRefreshing(false);
                                if (handleException(e) && null != messages && messages.size() > 0) {
                                    adapter.addMessageList(messages);
                                    adapter.setDeliveredAndReadMark(conversation.getLastDeliveredAt(), conversation.getLastReadAt());
                                    adapter.notifyDataSetChanged();
                                    // Puts index messages.size() - 1 at the top edge (position 19
                                    // after a full batch of 20), so the view stays at the end of
                                    // the fetched batch instead of jumping to the first item.
                                    layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
                                }
                            }
                        });
                    }
            }
        });
    }

    protected LCIMChatAdapter createAdapter() {
        return new LCIMChatAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != conversation) {
            // Adds back the tag that onPause removed when the screen returns with a conversation
            // already set.
            LCIMNotificationUtils.addTag(conversation.getConversationId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any audio message that is still playing when the screen leaves the foreground.
        LCIMAudioHelper.getInstance().stopPlayer();
        if (null != conversation) {
            LCIMNotificationUtils.removeTag(conversation.getConversationId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.itv_conversation_back:
                getActivity().finish();
                break;
            default:break;
        }
    }

    //初始化会话
    public void setConversation(final AVIMConversation conversation) {
        // Needs onCreateView to have run first, because it uses refreshLayout and adapter
        // directly.
        this.conversation = conversation;
        refreshLayout.setEnabled(true);
        loadMessages();
        LCIMNotificationUtils.addTag(conversation.getConversationId());
        // Sender names are shown for transient conversations and for ones with more than two
        // members: three members gives true and a two-person chat gives false. An empty member
        // list means the details have not been fetched yet, so the choice waits for
        // fetchInfoInBackground. Its callback decides even after an error, using whatever member
        // list is present then.
        if (!conversation.isTransient()) {
            if (conversation.getMembers().size() == 0) {
                conversation.fetchInfoInBackground(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (null != e) {
                            LCIMLogUtils.logException(e);
                        }
                        adapter.showUserName(conversation.getMembers().size() > 2 ? true : false);
                    }
                });
            } else {
                adapter.showUserName(conversation.getMembers().size() > 2 ? true : false);
            }
        } else {
            adapter.showUserName(true);
        }
    }

    //加载消息
    private void loadMessages() {
            // Queries the most recent messages with the library's default count. On success the
            // result replaces the adapter's list and the adapter is set on the view again. Read
            // marks then come from the conversation's delivered and read times before the redraw,
            // and only after that does the list scroll to the last item and mark unread messages
            // read.
            conversation.queryMessages(new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> messages, AVIMException e) {
                    if (handleException(e)) {
                        adapter.setMessageList(messages);
                        recyclerView.setAdapter(adapter);
                        adapter.setDeliveredAndReadMark(conversation.getLastDeliveredAt(), conversation.getLastReadAt());
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                        markAsRead();
                    }
                }
            });
    }

    private void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    /**
     * Returns true when there is no error, so callers continue only on success; an error is logged
     * and its message shown as a toast.
     */
    private boolean handleException(Exception e) {
        if (null != e) {
            LCIMLogUtils.logException(e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null == e;
    }

    private void markAsRead() {
        // read() is only sent when the conversation reports unread messages, so an already-read
        // chat causes no call.
        if (conversation.getUnreadMessagesCount() > 0) {
            conversation.read();
        }
    }
}
