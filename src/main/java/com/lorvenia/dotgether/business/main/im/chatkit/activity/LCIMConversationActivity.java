/*
 * Shows and sends the text messages of one conversation. handleIntent reads the two extras, and
 * initViews sets up the list and registers for EventBus. initData then resolves the conversation
 * through LCChatKit's open client. showConversation stores it, loads its history and fetches the
 * member names. Sent messages, and LCIMIMTypeMessageEvent for this conversation, are appended to
 * the adapter and go through showNewMessages. conversation stays null until it is resolved, and
 * sendText and openDetail return early while it is null.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.SingleChatDetailActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKitUser;
import com.lorvenia.dotgether.business.main.im.chatkit.adapter.LCIMChatAdapter;
import com.lorvenia.dotgether.business.main.im.chatkit.cache.LCIMConversationItemCache;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMIMTypeMessageEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.business.main.im.group.GroupChatDetailActivity;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.event.TextBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.List;

/**
 * The chat screen, opened by the open client (LCChatKit) with PEER_ID for a one-to-one chat or
 * CONVERSATION_ID for an existing conversation such as a party's group chat. Text messages only.
 */
public class LCIMConversationActivity extends BaseActivity {

    /**
     * When PEER_ID is present, initData uses it and ignores conversationId.
     */
    private String peerId;
    private String conversationId;
    /**
     * Null until initData's creation or lookup has finished; the title, sending, the detail screen
     * and incoming events all read it.
     */
    private AVIMConversation conversation;

    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LCIMChatAdapter adapter;
    private EditText inputEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.lcim_conversation_activity;
    }

    @Override
    protected void handleIntent(Intent intent) {
        peerId = intent.getStringExtra(LCIMConstants.PEER_ID);
        conversationId = intent.getStringExtra(LCIMConstants.CONVERSATION_ID);
    }

    @Override
    protected void initViews() {
        TextView back = (TextView) findViewById(R.id.tv_conversation_back);
        titleView = (TextView) findViewById(R.id.tv_conversation_title);
        TextView detail = (TextView) findViewById(R.id.tv_conversation_detail);
        recyclerView = (RecyclerView) findViewById(R.id.rv_conversation_messages);
        inputEdit = (EditText) findViewById(R.id.et_conversation_input);
        Button send = (Button) findViewById(R.id.btn_conversation_send);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LCIMChatAdapter();
        // Sets the recycled-view pool of both row types before the adapter is attached.
        adapter.resetRecycledViewPoolSize(recyclerView);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        detail.setOnClickListener(this);
        send.setOnClickListener(this);

        // Unregistered in onDestroy. Events that arrive before the conversation is set are ignored
        // by onEvent's null check.
        EventBus.getDefault().register(this);
    }

    /**
     * A peer gets the one unique conversation of the two members, created by the open client the
     * first time; a conversation id is looked up as it is.
     */
    @Override
    protected void initData() {
        if (peerId != null) {
            // No attributes are passed, so the conversation has no "group" attribute and isGroup
            // treats it as one-to-one.
            LCChatKit.getInstance().getClient().createConversation(Arrays.asList(peerId), "", null, false, true, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    if (e == null) {
                        showConversation(avimConversation);
                    } else {
                        // On failure conversation stays null, so the list stays empty and the send
                        // and detail taps do nothing.
                        Toast.makeText(LCIMConversationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // This branch has no error check of its own; a failed history query is reported by the
            // toast in showConversation.
            showConversation(LCChatKit.getInstance().getClient().getConversation(conversationId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_conversation_back:
                finish();
                break;
            case R.id.tv_conversation_detail:
                openDetail();
                break;
            case R.id.btn_conversation_send:
                sendText();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showConversation(AVIMConversation avimConversation) {
        conversation = avimConversation;
        // Whether the left rows show sender names is fixed once per conversation, from the group
        // attribute.
        adapter.showUserName(isGroup());
        // The first title may show only the peer's id. It is set again in fetchUsers's callback,
        // once the nickname may be known.
        showTitle();
        conversation.queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                if (e == null) {
                    // Replaces the adapter's list with the queried history, then scrolls and marks
                    // the conversation read.
                    adapter.setMessageList(messages);
                    showNewMessages();
                } else {
                    Toast.makeText(LCIMConversationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The names and avatars of the members, for the title and the message rows.
        CustomUserProvider.getInstance().fetchUsers(conversation.getMembers(), new Runnable() {
            @Override
            public void run() {
                showTitle();
                // Rebinds every row so that the fetched avatars and names appear.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private boolean isGroup() {
        // Any non-null "group" attribute makes this a group; openDetail passes its value as the
        // party id.
        return conversation.getAttribute("group") != null;
    }

    /** A group shows its name; a one-to-one chat the other member's nickname. */
    private void showTitle() {
        if (isGroup()) {
            titleView.setText(conversation.getName());
        } else {
            String peerId = LCChatKit.getInstance().getPeerId(conversation);
            // peer is null while CustomUserProvider does not yet hold this member, so the raw id
            // is shown until showTitle runs again.
            LCChatKitUser peer = CustomUserProvider.getInstance().getUser(peerId);
            titleView.setText(peer == null ? peerId : peer.getUserName());
        }
    }

    /** Refreshes the marks, scrolls to the newest message and marks the conversation read. */
    private void showNewMessages() {
        // The delivered and read times are reread from the conversation on every refresh, so the
        // marks follow the latest state.
        adapter.setDeliveredAndReadMark(conversation.getLastDeliveredAt(), conversation.getLastReadAt());
        adapter.notifyDataSetChanged();
        // With 5 messages this scrolls to position 4, the newest.
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
        // Called on every refresh, so incoming messages seen on this screen are counted as read at
        // once.
        conversation.read();
    }

    private void sendText() {
        // The text is not trimmed, so only an empty field is refused; a message of only spaces is
        // still sent.
        String text = inputEdit.getText().toString();
        if (conversation == null || TextUtils.isEmpty(text)) {
            return;
        }
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        // The field is cleared and the message appended only after the send succeeds, so a failed
        // send keeps the typed text and only shows a toast.
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    inputEdit.setText("");
                    adapter.addMessage(message);
                    showNewMessages();
                    // Puts the conversation back into the message tab's list. LCChatKit's handler
                    // does this for incoming messages only, not for sent ones.
                    LCIMConversationItemCache.getInstance().insertConversation(conversation.getConversationId());
                } else {
                    Toast.makeText(LCIMConversationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The settings of a party group (its party id is the conversation's "group" attribute) or of a one-to-one chat. */
    private void openDetail() {
        if (conversation == null) {
            return;
        }
        Intent intent;
        if (isGroup()) {
            intent = new Intent(this, GroupChatDetailActivity.class);
            intent.putExtra("conversationId", conversation.getConversationId());
            // String.valueOf turns the attribute into a string whatever its stored type.
            intent.putExtra("partyId", String.valueOf(conversation.getAttribute("group")));
        } else {
            intent = new Intent(this, SingleChatDetailActivity.class);
            // A one-to-one chat passes only the conversation id, under the key "id".
            intent.putExtra("id", conversation.getConversationId());
        }
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(LCIMIMTypeMessageEvent event) {
        // Only messages of the shown conversation are appended; messages for other conversations
        // are ignored here.
        if (conversation != null && event.conversation.getConversationId().equals(conversation.getConversationId())) {
            adapter.addMessage(event.message);
            showNewMessages();
        }
    }

    /** The chat background picked in SingleChatDetailActivity, shown behind the messages. */
    @Subscribe
    public void onEvent(TextBean event) {
        // Any TextBean that arrives while this screen is registered is taken as an image file
        // path. It is decoded each time the event arrives.
        recyclerView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(event.text)));
    }
}
