/*
 * Holds the message list that the chat screen feeds it and draws each message as a left or right
 * row. getItemViewType compares the sender with the open client's id. onBindViewHolder fills the
 * avatar and the text, then either the sender's name or a status chosen by comparing the message
 * time with the two mark times. The setters never notify the view, so callers call
 * notifyDataSetChanged after changing the list or the marks.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKitUser;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The text messages of a conversation, oldest first: the open client's own on the right with
 * their delivered/read mark, the others' on the left with their sender's name when shown.
 */
public class LCIMChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_LEFT = 0;
    private static final int ITEM_RIGHT = 1;

    /**
     * setMessageList replaces this list with a copy, so later changes to the caller's list do not
     * reach it.
     */
    private List<AVIMMessage> messageList = new ArrayList<>();
    /**
     * Only affects the name on left rows.
     */
    private boolean isShowUserName;
    /**
     * Both times start at 0, so before setDeliveredAndReadMark every own message has an empty
     * status.
     */
    private long lastDeliveredAt;
    private long lastReadAt;

    public void resetRecycledViewPoolSize(RecyclerView recyclerView) {
        // Each of the two row types may keep up to 25 recycled holders.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_LEFT, 25);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_RIGHT, 25);
    }

    public void setMessageList(List<AVIMMessage> messages) {
        messageList = new ArrayList<>(messages);
    }

    /** Older messages, put before the loaded ones. */
    public void addMessageList(List<AVIMMessage> messages) {
        // Inserting at index 0 keeps the list oldest first, provided the given messages are
        // themselves oldest first.
        messageList.addAll(0, messages);
    }

    public void addMessage(AVIMMessage message) {
        messageList.add(message);
    }

    public AVIMMessage getFirstMessage() {
        // Null for an empty list.
        return messageList.isEmpty() ? null : messageList.get(0);
    }

    /** Own messages up to deliveredAt are marked delivered, up to readAt read. */
    public void setDeliveredAndReadMark(long deliveredAt, long readAt) {
        lastDeliveredAt = deliveredAt;
        lastReadAt = readAt;
    }

    public void showUserName(boolean isShow) {
        isShowUserName = isShow;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        String myId = LCChatKit.getInstance().getClient().getClientId();
        // Needs LCChatKit's client to be open; a message from the client's own id gets the
        // right-hand row.
        return messageList.get(position).getFrom().equals(myId) ? ITEM_RIGHT : ITEM_LEFT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == ITEM_RIGHT ? R.layout.lcim_chat_item_right : R.layout.lcim_chat_item_left;
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolder messageHolder = (MessageHolder) holder;
        AVIMMessage message = messageList.get(position);
        LCChatKitUser sender = CustomUserProvider.getInstance().getUser(message.getFrom());

        ImageLoader.loadAvatar(holder.itemView.getContext(), sender == null ? null : sender.getAvatarUrl(), messageHolder.avatarView);
        // Every message is cast to AVIMTextMessage, since this screen only shows text messages.
        messageHolder.contentView.setText(((AVIMTextMessage) message).getText());
        if (getItemViewType(position) == ITEM_LEFT) {
            messageHolder.nameView.setText(sender == null ? message.getFrom() : sender.getUserName());
            // Visibility is set on every bind, because holders are reused across rows.
            messageHolder.nameView.setVisibility(isShowUserName ? View.VISIBLE : View.GONE);
        } else if (message.getTimestamp() <= lastReadAt) {
            messageHolder.statusView.setText("已读");
        } else if (message.getTimestamp() <= lastDeliveredAt) {
            messageHolder.statusView.setText("已送达");
        } else {
            // Cleared for newer messages, so a reused holder does not keep an older mark.
            messageHolder.statusView.setText("");
        }
    }

    /** nameView exists in the left row only, statusView in the right row only. */
    static class MessageHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView statusView;

        MessageHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_chat_item_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_chat_item_content);
            statusView = (TextView) itemView.findViewById(R.id.tv_chat_item_status);
        }
    }
}
