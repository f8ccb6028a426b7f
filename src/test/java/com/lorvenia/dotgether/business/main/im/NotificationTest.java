/*
 * Drives the notification list under Robolectric: what each kind of row shows and opens, accepting
 * an invitation or a join request, deleting a row, rows rebound in one holder, and paging. Server
 * state is seeded through the backend helpers and the screens are reached with ChatTest's static
 * helpers. Each acceptance is checked both on screen, through the confirm button's text, and on
 * the server or in the party's IM conversation, read by the member's own client.
 */
package com.lorvenia.dotgether.business.main.im;

import static com.lorvenia.dotgether.business.main.im.ChatTest.bottomLoads;
import static com.lorvenia.dotgether.business.main.im.ChatTest.chatTab;
import static com.lorvenia.dotgether.business.main.im.ChatTest.groupChat;
import static com.lorvenia.dotgether.business.main.im.ChatTest.row;
import static com.lorvenia.dotgether.business.main.im.ChatTest.shows;
import static com.lorvenia.dotgether.business.main.im.ChatTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.google.gson.JsonObject;
import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.group.GroupChatDetailActivity;
import com.lorvenia.dotgether.business.main.mine.moments.MomentsDetailActivity;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.business.main.party.PartyDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Members;
import backend.PartyData;

/**
 * The notifications: what each row opens, accepting an invitation or a join request (the party
 * and its group chat gain the member), deleting one.
 */
public class NotificationTest extends AppTestCase {

    @Test
    public void rowsOpenWhatTheyPointTo() {
        String a = Members.create("13800000001", "小明", "1");
        String b = Members.create("13800000002", "小红", "0");
        // The moment id is read from the creation response, so the like and comment target it.
        String moment = Members.json(Members.call(a, "POST", "moment/moments", "{\"content\":\"今天天气好\",\"photos\":[]}")).get("id").getAsString();
        Members.call(b, "POST", "member/members/" + Members.code(a) + "/follow", "");
        Members.call(b, "POST", "moment/moments/" + moment + "/like", "");
        Members.call(b, "POST", "moment/moments/" + moment + "/comment", "{\"content\":\"真好\"}");
        String party = PartyData.create(b, "周末桌游", "noneed", 5, false);
        Members.call(b, "POST", "activity/activity-main/" + party + "/invite", "{\"invite_codes\":[\"" + Members.code(a) + "\"]}");

        NotificationListActivity notes = notifications(a);
        RecyclerView rows = (RecyclerView) notes.findViewById(R.id.rv_notification_list);
        // Rows come newest first: the invitation, the comment, the like and then the follow, the
        // reverse of the order they were made.
        waitFor(count(rows, 4));
        assertEquals("邀请你参加活动", text(row(rows, 0), R.id.tv_item_notification_list_event));
        assertEquals("周末桌游", text(row(rows, 0), R.id.tv_item_notification_list_content));
        assertEquals("评论了你的动态", text(row(rows, 1), R.id.tv_item_notification_list_event));
        assertEquals("点赞了你的动态", text(row(rows, 2), R.id.tv_item_notification_list_event));
        assertEquals("关注了你", text(row(rows, 3), R.id.tv_item_notification_list_event));
        assertEquals("小红", text(row(rows, 3), R.id.tv_item_notification_list_name));
        // The follow was made moments before, so its time reads in seconds.
        assertTrue(text(row(rows, 3), R.id.tv_item_notification_list_time).endsWith("秒前"));

        // ids and screens run parallel to the rows: row i must start screens[i] with ids[i] as its
        // "id" extra.
        String[] ids = {party, moment, moment, Members.code(b)};
        Class<?>[] screens = {PartyDetailActivity.class, MomentsDetailActivity.class, MomentsDetailActivity.class, PersonalHomepageActivity.class};
        for (int i = 0; i < 4; i++) {
            row(rows, i).performClick();
            // Each click's intent is taken off the started queue, so every loop pass checks its
            // own row's intent.
            Intent opened = shadowOf(notes).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(ids[i], opened.getStringExtra("id"));
        }
    }

    @Test
    public void invitedFriendAcceptsAndJoinsTheGroup() {
        String owner = Members.create("13800000001", "小红", "0");
        String friend = Members.create("13800000002", "小明", "1");
        Members.call(owner, "POST", "member/members/" + Members.code(friend) + "/follow", "");
        Members.call(friend, "POST", "member/members/" + Members.code(owner) + "/follow", "");
        JsonObject party = PartyData.detail(owner, PartyData.create(owner, "周末桌游", "noneed", 5, false));

        // The owner: the group's settings -> "+" -> choose the friend -> invite.
        LCIMConversationActivity chat = groupChat(owner);
        chat.findViewById(R.id.tv_conversation_detail).performClick();
        GroupChatDetailActivity detail = next(chat, GroupChatDetailActivity.class);
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rv_group_chat);
        // Three cells for a party with only its owner: the owner, then add and remove; row 1 is
        // the add cell.
        waitFor(count(grid, 3));
        row(grid, 1).performClick();
        InviteActivity invite = next(detail, InviteActivity.class);
        RecyclerView friends = (RecyclerView) invite.findViewById(R.id.rv_friends_choose_list);
        waitFor(count(friends, 1));
        row(friends, 0).performClick();
        invite.findViewById(R.id.tv_friends_choose_list_submit).performClick();
        waitFor(toast("邀请已发送"));
        assertTrue(invite.isFinishing());

        // The friend accepts (the owner's follow comes before): a party member, and in its group chat.
        NotificationListActivity notes = notifications(friend);
        RecyclerView rows = (RecyclerView) notes.findViewById(R.id.rv_notification_list);
        // Two rows for the friend: the invitation, newest, and the owner's follow.
        waitFor(count(rows, 2));
        assertEquals("邀请你参加活动", text(row(rows, 0), R.id.tv_item_notification_list_event));
        View confirm = row(rows, 0).findViewById(R.id.tv_item_notification_list_confirm);
        confirm.performClick();
        // The confirm view is both container and target, since it matches its own id.
        waitFor(shows(confirm, R.id.tv_item_notification_list_confirm, "已同意"));
        assertFalse(confirm.isEnabled());
        settle();
        String id = party.get("id").getAsString();
        assertTrue(Members.json(Members.call(friend, "GET", "activity/activity-main/" + id + "/detail", null)).get("is_join").getAsBoolean());
        // The member's own IM client must see itself in the party's conversation.
        assertTrue(members(friend, party).contains(Members.code(friend)));
    }

    @Test
    public void ownerAcceptsAJoinRequestThenDeletesIt() {
        String owner = Members.create("13800000001", "小红", "0");
        String requester = Members.create("13800000002", "小明", "1");
        JsonObject party = PartyData.detail(owner, PartyData.create(owner, "周末桌游", "needed", 5, false));
        String id = party.get("id").getAsString();
        // Under this party's setting the join answers with status "2" and leaves a request for the
        // owner.
        assertEquals("2", Members.json(Members.call(requester, "POST", "activity/activity-main/" + id + "/join", "")).get("status").getAsString());

        NotificationListActivity notes = notifications(owner);
        RecyclerView rows = (RecyclerView) notes.findViewById(R.id.rv_notification_list);
        waitFor(count(rows, 1));
        assertEquals("报名参加你的活动", text(row(rows, 0), R.id.tv_item_notification_list_event));
        View confirm = row(rows, 0).findViewById(R.id.tv_item_notification_list_confirm);
        confirm.performClick();
        waitFor(shows(confirm, R.id.tv_item_notification_list_confirm, "已同意"));
        // "2" counts the owner and the accepted requester.
        assertEquals("2", Members.json(Members.call(owner, "GET", "activity/activity-main/" + id + "/detail", null)).get("joined_count").getAsString());
        assertTrue(members(owner, party).contains(Members.code(requester)));

        // A long press offers the delete; confirming it empties the list.
        row(rows, 0).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_popupwindow_delete_confirm).performClick();
        // Confirming closes the popup before the row has gone from the list.
        assertFalse(popup.isShowing());
        waitFor(count(rows, 0));
        // The server's notification list is empty too, so the delete reached it.
        assertEquals(0, Members.json(Members.call(owner, "GET", "member/notifications", null)).get("results").getAsJsonArray().size());
    }

    @Test
    public void aRecycledRowShowsItsOwnRequest() {
        String me = Members.create("13800000001", "小明", "1");
        String other = Members.create("13800000002", "小红", "0");
        String a = Members.create("13800000003", "小刚", "1");
        String b = Members.create("13800000004", "小丽", "0");
        String[] invites = {PartyData.create(other, "桌游", "noneed", 5, false), PartyData.create(other, "爬山", "noneed", 5, false)};
        String[] joins = {PartyData.create(me, "唱歌", "needed", 5, false), PartyData.create(me, "跑步", "needed", 5, false)};
        for (String id : invites) {
            Members.call(other, "POST", "activity/activity-main/" + id + "/invite", "{\"invite_codes\":[\"" + Members.code(me) + "\"]}");
        }
        Members.call(a, "POST", "activity/activity-main/" + joins[0] + "/join", "");
        Members.call(b, "POST", "activity/activity-main/" + joins[1] + "/join", "");

        RecyclerView rows = (RecyclerView) notifications(me).findViewById(R.id.rv_notification_list);
        waitFor(count(rows, 4));
        // Two invitations and two join requests give four rows; each pair checks one kind.
        NotificationAdapter adapter = (NotificationAdapter) rows.getAdapter();
        // A holder made by hand is not attached to the list, so it is bound directly rather than
        // read with row().
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
        TextView confirm = (TextView) holder.itemView.findViewById(R.id.tv_item_notification_list_confirm);
        for (String[] pair : new String[][]{invites, joins}) {
            // One holder shows the first request and accepts it, then the second, then the first again.
            adapter.onBindViewHolder(holder, position(adapter, pair[0]));
            confirm.performClick();
            waitFor(shows(confirm, R.id.tv_item_notification_list_confirm, "已同意"));
            adapter.onBindViewHolder(holder, position(adapter, pair[1]));
            // Binding another request into the holder must reset the button to its unaccepted,
            // enabled state.
            assertEquals("同意", confirm.getText().toString());
            assertTrue(confirm.isEnabled());
            adapter.onBindViewHolder(holder, position(adapter, pair[0]));
            assertEquals("已同意", confirm.getText().toString());
            // The second click on an accepted row must send nothing; the checks after the loop
            // prove it.
            confirm.performClick();
            settle();
        }
        // The handled rows' buttons accepted nothing more.
        assertFalse(PartyData.detail(me, invites[1]).get("is_join").getAsBoolean());
        // The second join request was never accepted, so only the owner counts.
        assertEquals("1", PartyData.detail(me, joins[1]).get("joined_count").getAsString());
    }

    @Test
    public void notificationsAndFriendsPageAtTheBottom() {
        String owner = Members.create("13800000001", "小红", "0");
        // Each of the eleven friends follows the owner, giving eleven follow notifications (10
        // plus 1), and the mutual follows make them friends to invite.
        for (int i = 0; i < 11; i++) {
            String friend = Members.create("138000001" + (10 + i), "朋友" + i, "1");
            Members.call(friend, "POST", "member/members/" + Members.code(owner) + "/follow", "");
            Members.call(owner, "POST", "member/members/" + Members.code(friend) + "/follow", "");
        }
        // The party gives groupChat() the single party it waits for.
        PartyData.create(owner, "周末桌游", "noneed", 5, false);
        bottomLoads((RecyclerView) notifications(owner).findViewById(R.id.rv_notification_list));

        LCIMConversationActivity chat = groupChat(owner);
        chat.findViewById(R.id.tv_conversation_detail).performClick();
        GroupChatDetailActivity detail = next(chat, GroupChatDetailActivity.class);
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rv_group_chat);
        waitFor(count(grid, 3));
        row(grid, 1).performClick();
        bottomLoads((RecyclerView) next(detail, InviteActivity.class).findViewById(R.id.rv_friends_choose_list));
    }

    private static int position(NotificationAdapter adapter, String partyId) {
        // The first notification whose detail names the party wins; -1 comes back when none does.
        for (int i = 0; i < adapter.notifications.size(); i++) {
            if (partyId.equals(adapter.notifications.get(i).detail.activity_id)) {
                return i;
            }
        }
        return -1;
    }

    /** The member's way in: the chat tab -> notifications. */
    private static NotificationListActivity notifications(String token) {
        MainActivity main = launchAs(token);
        chatTab(main).findViewById(R.id.tv_conversation_list_notification).performClick();
        return next(main, NotificationListActivity.class);
    }

    /** The members of the party's group conversation, as the member's IM client sees them. */
    private static java.util.List<String> members(String token, JsonObject party) {
        // The conversation id comes from the party detail's "conversation" field and is looked up
        // through the member's own client.
        return AVIMClient.getInstance(Members.code(token)).getConversation(party.get("conversation").getAsString()).getMembers();
    }
}
