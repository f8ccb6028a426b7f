/*
 * Binds one conversation to a list row built from lcim_conversation_item. Group conversations show
 * their own name with the default avatar; one-to-one conversations look up the peer in
 * CustomUserProvider and fall back to the raw peer id while its profile is unknown. The row then
 * shows the last message's text and an unread badge. Both listeners read the conversation last
 * bound, so a recycled row always acts on what it currently shows.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKitUser;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMConversationItemLongClickEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * A conversation row: the party group's name, or the peer's avatar and nickname, then the last
 * message and the unread count. A tap opens the chat; a long press posts
 * LCIMConversationItemLongClickEvent.
 */
public class LCIMConversationItemHolder extends LCIMCommonViewHolder<AVIMConversation> {

    private ImageView avatarView;
    private TextView nameView;
    private TextView messageView;
    private TextView unreadView;
    /**
     * Set in bindData and read by the click listeners; it is null until the first bind.
     */
    private AVIMConversation conversation;

    public LCIMConversationItemHolder(ViewGroup parent) {
        super(parent, R.layout.lcim_conversation_item);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_conversation_item_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_conversation_item_name);
        messageView = (TextView) itemView.findViewById(R.id.tv_conversation_item_message);
        unreadView = (TextView) itemView.findViewById(R.id.tv_conversation_item_unread);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LCIMConversationActivity.class);
                intent.putExtra(LCIMConstants.CONVERSATION_ID, conversation.getConversationId());
                v.getContext().startActivity(intent);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new LCIMConversationItemLongClickEvent(conversation));
                return true;
            }
        });
    }

    @Override
    public void bindData(AVIMConversation conversation) {
        this.conversation = conversation;
        // Any non-null "group" attribute marks a party group, which is named by the conversation
        // itself rather than by a member.
        if (conversation.getAttribute("group") != null) {
            nameView.setText(conversation.getName());
            ImageLoader.loadAvatar(itemView.getContext(), null, avatarView);
        } else {
            // A null peer means its profile has not been fetched yet; the id is shown instead, and
            // the avatar loads with a null url.
            String peerId = LCChatKit.getInstance().getPeerId(conversation);
            LCChatKitUser peer = CustomUserProvider.getInstance().getUser(peerId);
            nameView.setText(peer == null ? peerId : peer.getUserName());
            ImageLoader.loadAvatar(itemView.getContext(), peer == null ? null : peer.getAvatarUrl(), avatarView);
        }

        AVIMMessage lastMessage = conversation.getLastMessage();
        // A conversation with no message yet shows an empty line.
        messageView.setText(lastMessage == null ? "" : ((AVIMTextMessage) lastMessage).getText());

        int unreadCount = conversation.getUnreadMessagesCount();
        unreadView.setText(String.valueOf(unreadCount));
        // The badge is hidden at zero rather than showing "0".
        unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }
}
