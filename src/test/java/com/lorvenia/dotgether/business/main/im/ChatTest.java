/*
 * Drives the app's chat screens end to end under Robolectric, against members and parties seeded
 * through the backend helpers and messages sent straight from IM clients. Each test first sets up
 * server state, then launches MainActivity as one member, walks from tab to screen by clicking
 * views and waiting on conditions, and finally asserts on list rows, toasts, screen finishing and
 * what the server or the IM conversation reports. The static helpers at the bottom (tab and
 * party-chat entry, send, block, paging, the Callable conditions and row lookup) are also imported
 * by the notification tests. Every row read goes through row(), because a RecyclerView has no view
 * holder for a position until it has been measured and laid out.
 */
package com.lorvenia.dotgether.business.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.JsonObject;
import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.business.main.im.group.GroupChatDetailActivity;
import com.lorvenia.dotgether.business.main.im.group.GroupChatListActivity;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.business.main.party.PartyDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Members;
import backend.PartyData;

/**
 * The chat jobs: one-to-one and party group chats between two members' clients, their settings
 * and history, kicking a member and the group-chat list.
 */
public class ChatTest extends AppTestCase {

    @Test
    public void messageReachesThePeersListWithItsUnreadCount() {
        String a = Members.create("13800000001", "小明", "1");
        String b = Members.create("13800000002", "小红", "0");
        // The follow gives A's notification list exactly one row, and that row is the way to B's
        // homepage.
        Members.call(b, "POST", "member/members/" + Members.code(a) + "/follow", "");

        // A: chat tab -> notifications -> B's follow -> B's homepage -> message.
        MainActivity main = launchAs(a);
        chatTab(main).findViewById(R.id.tv_conversation_list_notification).performClick();
        NotificationListActivity notes = next(main, NotificationListActivity.class);
        RecyclerView rows = (RecyclerView) notes.findViewById(R.id.rv_notification_list);
        // The follow notification arrives asynchronously, so the row is waited for before it is
        // clicked.
        waitFor(count(rows, 1));
        row(rows, 0).performClick();
        PersonalHomepageActivity home = next(notes, PersonalHomepageActivity.class);
        waitFor(shows(home, R.id.tv_personal_homepage_name, "小红"));
        home.findViewById(R.id.itv_personal_homepage_send_msg).performClick();
        send(next(home, LCIMConversationActivity.class), "你好");

        // B's chat tab lists the conversation with one unread message; opening it reads it.
        MainActivity mainB = launchAs(b);
        final RecyclerView list = (RecyclerView) chatTab(mainB).findViewById(R.id.rv_conversation_list);
        // Count and name are checked together, so the asserts below only run once the single row
        // carries the sender's name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.tv_conversation_item_name).equals("小明");
            }
        });
        assertEquals("你好", text(row(list, 0), R.id.tv_conversation_item_message));
        assertEquals("1", text(row(list, 0), R.id.tv_conversation_item_unread));
        row(list, 0).performClick();
        LCIMConversationActivity chatB = next(mainB, LCIMConversationActivity.class);
        RecyclerView messages = (RecyclerView) chatB.findViewById(R.id.rv_conversation_messages);
        waitFor(count(messages, 1));
        assertEquals("你好", text(row(messages, 0), R.id.tv_chat_item_content));
        assertEquals("小明", ((TextView) chatB.findViewById(R.id.tv_conversation_title)).getText().toString());
        // Rebinding the list after the chat was opened redraws the row; a hidden badge shows that
        // opening the conversation cleared the unread count.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_conversation_item_unread).getVisibility());
    }

    @Test
    public void oneToOneSettingsHistoryBlockAndBackground() throws Exception {
        String a = Members.create("13800000001", "小明", "1");
        String b = Members.create("13800000002", "小红", "0");
        // B's client has sent A 25 messages.
        final AVIMConversation[] sent = new AVIMConversation[1];
        // The callback stores the conversation in a one-slot array because an anonymous class can
        // only capture effectively final locals; settle() must run before the loop, or sent[0] is
        // still null when sendMessage is called.
        AVIMClient.getInstance(Members.code(b)).createConversation(Arrays.asList(Members.code(a)), "", null, false, true, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                sent[0] = conversation;
            }
        });
        settle();
        // 25 is more than one page of 20: the record later shows messages 5 to 24 first and adds
        // messages 0 to 4 on a pull.
        for (int i = 0; i < 25; i++) {
            AVIMTextMessage message = new AVIMTextMessage();
            message.setText("消息" + i);
            sent[0].sendMessage(message, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                }
            });
        }

        MainActivity main = launchAs(a);
        RecyclerView list = (RecyclerView) chatTab(main).findViewById(R.id.rv_conversation_list);
        waitFor(count(list, 1));
        // All 25 messages are unread for A, so the badge reads "25", not the page size.
        assertEquals("25", text(row(list, 0), R.id.tv_conversation_item_unread));
        row(list, 0).performClick();
        LCIMConversationActivity chat = next(main, LCIMConversationActivity.class);
        // The open conversation loads only the latest 20 of the 25 messages.
        waitFor(count((RecyclerView) chat.findViewById(R.id.rv_conversation_messages), 20));
        chat.findViewById(R.id.tv_conversation_detail).performClick();
        // A tap on the no-notice row before the conversation is found changes nothing.
        SingleChatDetailActivity detail = nextTapping(chat, SingleChatDetailActivity.class, R.id.ll_single_chat_no_notice);
        waitFor(shows(detail, R.id.tv_single_chat_name, "小红"));
        assertFalse(((Switch) detail.findViewById(R.id.swi_single_chat_no_notice)).isChecked());

        detail.findViewById(R.id.ll_single_chat_no_notice).performClick();

        // Blocking: 200 the first time, 403 (already blocked) the second.
        block(detail, "拉黑成功");
        block(detail, "已存在黑名单中");

        // The record: the latest 20, then the 5 older ones on a pull.
        detail.findViewById(R.id.ll_single_chat_chat_record).performClick();
        ConversationRecordActivity record = next(detail, ConversationRecordActivity.class);
        RecyclerView history = (RecyclerView) record.findViewById(R.id.fragment_chat_rv_chat);
        waitFor(count(history, 20));
        // Row 0 holds the oldest of the latest 20, which is message 5 (messages 5 to 24).
        assertEquals("消息5", text(row(history, 0), R.id.tv_chat_item_content));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) record.findViewById(R.id.fragment_chat_srl_pullrefresh);
        // No pull gesture is simulated, so the private mListener of SwipeRefreshLayout is read by
        // reflection and its onRefresh is called directly; this depends on that field name in the
        // support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor(count(history, 25));
        // The 5 older messages are put above the others, so row 0 becomes message 0 and the count
        // is 25.
        assertEquals("消息0", text(row(history, 0), R.id.tv_chat_item_content));

        // A picture from the gallery (a content:// Uri) becomes the chat's background.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A picked file that is no picture leaves the screen open.
        detail.findViewById(R.id.ll_single_chat_set_bg).performClick();
        Intent pickText = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The result carries a file Uri for an empty .txt file; the screen must stay open.
        shadowOf(detail).receiveResult(pickText, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("chat-bg", ".txt"))));
        assertFalse(detail.isFinishing());
        File picture = File.createTempFile("chat-bg", ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 20 by 20 JPEG is written so that decoding succeeds and its width can be checked
        // on the background later.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Uri picked = Uri.parse("content://gallery/images/7");
        // The content Uri is resolved through the content resolver: the cursor has one row whose
        // _data column holds the JPEG's absolute path.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_data"));
        row.setResults(new Object[][]{{picture.getAbsolutePath()}});
        shadowOf(detail.getContentResolver()).setCursor(picked, row);
        detail.findViewById(R.id.ll_single_chat_set_bg).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A picture that decodes finishes the detail screen.
        assertTrue(detail.isFinishing());
        BitmapDrawable background = (BitmapDrawable) chat.findViewById(R.id.rv_conversation_messages).getBackground();
        // The width 20 matches the bitmap written above, so the picked picture is what now backs
        // the chat's message list.
        assertEquals(20, background.getBitmap().getWidth());
    }

    @Test
    public void partyGroupChatForOwnerAndMember() {
        String owner = Members.create("13800000001", "小红", "0");
        String member = Members.create("13800000002", "小明", "1");
        // The party detail JSON supplies the party id here and, in the notification tests, the
        // conversation id.
        JsonObject party = PartyData.detail(owner, PartyData.create(owner, "周末桌游", "noneed", 5, false));
        Members.call(member, "POST", "activity/activity-main/" + party.get("id").getAsString() + "/join", "");

        // The owner: the party's chat -> its settings (members, add and remove) -> the record.
        LCIMConversationActivity chat = groupChat(owner);
        assertEquals("周末桌游", ((TextView) chat.findViewById(R.id.tv_conversation_title)).getText().toString());
        send(chat, "今晚见");
        chat.findViewById(R.id.tv_conversation_detail).performClick();
        GroupChatDetailActivity detail = next(chat, GroupChatDetailActivity.class);
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rv_group_chat);
        // Four cells for the owner: the two members plus the add and remove cells.
        waitFor(count(grid, 4));
        detail.findViewById(R.id.ll_group_chat_no_notice).performClick();
        detail.findViewById(R.id.ll_group_chat_chat_record).performClick();
        ConversationRecordActivity record = next(detail, ConversationRecordActivity.class);
        RecyclerView history = (RecyclerView) record.findViewById(R.id.fragment_chat_rv_chat);
        waitFor(count(history, 1));
        assertEquals("今晚见", text(row(history, 0), R.id.tv_chat_item_content));

        // The member finds the group in the chat tab, with the owner's message; no add or remove.
        MainActivity main = launchAs(member);
        RecyclerView list = (RecyclerView) chatTab(main).findViewById(R.id.rv_conversation_list);
        waitFor(count(list, 1));
        assertEquals("周末桌游", text(row(list, 0), R.id.tv_conversation_item_name));
        row(list, 0).performClick();
        LCIMConversationActivity chatM = next(main, LCIMConversationActivity.class);
        RecyclerView messages = (RecyclerView) chatM.findViewById(R.id.rv_conversation_messages);
        waitFor(count(messages, 1));
        // The sender's name on the message row is filled in asynchronously, so it is waited for.
        waitFor(shows(row(messages, 0), R.id.tv_chat_item_name, "小红"));
        chatM.findViewById(R.id.tv_conversation_detail).performClick();
        // A tap on the no-notice row before the conversation is found changes nothing.
        GroupChatDetailActivity detailM = nextTapping(chatM, GroupChatDetailActivity.class, R.id.ll_group_chat_no_notice);
        RecyclerView gridM = (RecyclerView) detailM.findViewById(R.id.rv_group_chat);
        // The member sees only the two members, without the owner's add and remove cells.
        waitFor(count(gridM, 2));
        assertFalse(((Switch) detailM.findViewById(R.id.swi_group_chat_no_notice)).isChecked());
    }

    @Test
    public void ownerKicksAMemberFromThePartyAndItsGroup() {
        String owner = Members.create("13800000001", "小红", "0");
        String c = Members.create("13800000003", "小刚", "1");
        String d = Members.create("13800000004", "小丽", "0");
        String partyId = PartyData.create(owner, "周末桌游", "noneed", 5, false);
        Members.call(c, "POST", "activity/activity-main/" + partyId + "/join", "");
        Members.call(d, "POST", "activity/activity-main/" + partyId + "/join", "");

        LCIMConversationActivity chat = groupChat(owner);
        chat.findViewById(R.id.tv_conversation_detail).performClick();
        GroupChatDetailActivity detail = next(chat, GroupChatDetailActivity.class);
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rv_group_chat);
        // Five cells: the owner, C, D, then add and remove; row 4 is the remove cell, which opens
        // the kick screen.
        waitFor(count(grid, 5));
        row(grid, 4).performClick();
        KickActivity kick = next(detail, KickActivity.class);
        RecyclerView members = (RecyclerView) kick.findViewById(R.id.rv_kick);
        // Only the two joined members are offered for kicking, not the owner.
        waitFor(count(members, 2));

        // Nothing chosen: nothing is sent.
        int toasts = ShadowToast.shownToastCount();
        kick.findViewById(R.id.tv_kick_submit).performClick();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // C left meanwhile: the server's 403 detail is shown.
        Members.call(c, "POST", "activity/activity-main/" + partyId + "/quit-activity", "");
        row(members, 0).performClick();
        kick.findViewById(R.id.tv_kick_submit).performClick();
        waitFor(toast("该成员不在活动中"));

        row(members, 1).performClick();
        kick.findViewById(R.id.tv_kick_submit).performClick();
        waitFor(toast("踢出成功"));
        assertTrue(kick.isFinishing());
        AVIMConversation group = LCChatKit.getInstance().getClient().getConversation(chat.getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID));
        // Only the owner remains in the conversation: C left by quitting and D was kicked.
        assertEquals(Arrays.asList(Members.code(owner)), group.getMembers());
        // The server agrees: one joined member, the owner.
        assertEquals("1", Members.json(Members.call(owner, "GET", "activity/activity-main/" + partyId + "/detail", null)).get("joined_count").getAsString());
    }

    @Test
    public void kickListPagesAtTheBottomAndKicksTheMemberSent() {
        String owner = Members.create("13800000001", "小红", "0");
        String partyId = PartyData.create(owner, "周末桌游", "noneed", 20, false);
        // Eleven joiners make the kick list need a second page, 10 rows and then 1.
        String[] joined = new String[11];
        for (int i = 0; i < 11; i++) {
            // 10 + i gives eleven distinct phone numbers, from ...110 to ...120.
            joined[i] = Members.create("138000001" + (10 + i), "成员" + i, "1");
            Members.call(joined[i], "POST", "activity/activity-main/" + partyId + "/join", "");
        }

        LCIMConversationActivity chat = groupChat(owner);
        chat.findViewById(R.id.tv_conversation_detail).performClick();
        GroupChatDetailActivity detail = next(chat, GroupChatDetailActivity.class);
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rv_group_chat);
        // Row 11, the last cell, opens the kick screen, as row 4 does in the five-cell grid.
        waitFor(count(grid, 12));
        row(grid, 11).performClick();
        KickActivity kick = next(detail, KickActivity.class);
        RecyclerView members = (RecyclerView) kick.findViewById(R.id.rv_kick);
        bottomLoads(members);

        // Another member chosen while the kick is on its way: the one sent leaves the chat.
        row(members, 0).performClick();
        kick.findViewById(R.id.tv_kick_submit).performClick();
        // The second choice lands before the kick's answer; the asserts show that only the member
        // chosen when submit was tapped is removed.
        row(members, 1).performClick();
        waitFor(toast("踢出成功"));
        List<String> left = LCChatKit.getInstance().getClient().getConversation(chat.getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID)).getMembers();
        assertFalse(left.contains(Members.code(joined[0])));
        assertTrue(left.contains(Members.code(joined[1])));
    }

    @Test
    public void groupChatListShowsPartyGroupsOnly() {
        String owner = Members.create("13800000001", "小红", "0");
        String b = Members.create("13800000002", "小明", "1");
        String c = Members.create("13800000003", "小刚", "1");
        String partyId = PartyData.create(owner, "周末桌游", "noneed", 5, false);
        // B's unique one-to-one conversation with the owner sits next to the party group, so the
        // chat tab lists two conversations.
        AVIMClient.getInstance(Members.code(b)).createConversation(Arrays.asList(Members.code(owner)), "", null, false, true, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
            }
        });

        MainActivity main = launchAs(owner);
        View tab = chatTab(main);
        waitFor(count((RecyclerView) tab.findViewById(R.id.rv_conversation_list), 2));
        // C joins after the tab has loaded: only the group list fetches his profile.
        Members.call(c, "POST", "activity/activity-main/" + partyId + "/join", "");
        tab.findViewById(R.id.tv_conversation_list_group).performClick();
        GroupChatListActivity groups = next(main, GroupChatListActivity.class);
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.fragment_conversation_srl_view);
        // The group list keeps only the party's conversation out of the two.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("周末桌游", text(row(list, 0), R.id.tv_conversation_item_name));
        // The profile of C, who joined after the tab loaded, only becomes known to the user
        // provider once the group list fetches it.
        waitFor(known(Members.code(c)));

        // A long press removes the group from this list.
        row(list, 0).performLongClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void recordNeedsAnOpenClient() throws Exception {
        // Reflection nulls the private client field of the LCChatKit singleton, so the record
        // screen finds no open client.
        Field client = LCChatKit.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(LCChatKit.getInstance(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationRecordActivity.class);
        intent.putExtra(LCIMConstants.PEER_ID, "ABC234");
        ConversationRecordActivity record = Robolectric.buildActivity(ConversationRecordActivity.class, intent).setup().get();
        // The screen refuses with this toast and finishes in its first lifecycle steps, before any
        // history is read.
        assertEquals("please login first!", ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
    }

    /** The owner's way into the party's chat: the party tab -> the party -> its conversation. */
    static LCIMConversationActivity groupChat(String token) {
        MainActivity main = launchAs(token);
        // bottom_tap_2 shows the party tab in the container fragment; settle() lets its view be
        // built before it is searched.
        main.findViewById(R.id.bottom_tap_2).performClick();
        settle();
        RecyclerView parties = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.rv_party);
        waitFor(count(parties, 1));
        row(parties, 0).performClick();
        final PartyDetailActivity party = next(main, PartyDetailActivity.class);
        // The conversation entry is disabled until the party detail has loaded, so clicking it
        // earlier would not open the chat.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return party.findViewById(R.id.ll_party_detail_conversation).isEnabled();
            }
        });
        party.findViewById(R.id.ll_party_detail_conversation).performClick();
        LCIMConversationActivity chat = next(party, LCIMConversationActivity.class);
        settle();
        return chat;
    }

    static View chatTab(MainActivity main) {
        // bottom_tap_3 is the chat tab; the fragment in R.id.container is read only after
        // settle(), so its view exists.
        main.findViewById(R.id.bottom_tap_3).performClick();
        settle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return tab.getView();
    }

    static void send(LCIMConversationActivity chat, String text) {
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.rv_conversation_messages);
        // Settling first lets earlier messages load, so before counts them and the wait is for
        // exactly the new one.
        settle();
        int before = messages.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.et_conversation_input)).setText(text);
        chat.findViewById(R.id.btn_conversation_send).performClick();
        waitFor(count(messages, before + 1));
    }

    static void block(SingleChatDetailActivity detail, String toast) {
        detail.findViewById(R.id.tv_single_chat_defriend).performClick();
        // The confirmation is a PopupWindow, taken as the latest one the application shadow
        // recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_block_confirm).performClick();
        waitFor(toast(toast));
        // Both outcomes, success and already blocked, must close the popup.
        assertFalse(popup.isShowing());
    }

    /** Like next(), with a tap on the view before the screen's first answers arrive. */
    static <T extends Activity> T nextTapping(Activity from, Class<T> expected, int id) {
        // The screen is driven by hand up to resume, without visible(), so the click below lands
        // before its first answers arrive; visible() afterwards completes the usual setup.
        ActivityController<T> screen = Robolectric.buildActivity(expected, started(from, expected)).create().start().postCreate(null).resume();
        screen.get().findViewById(id).performClick();
        return screen.visible().get();
    }

    /** The list shows its first 10 rows; moving it at its bottom brings the 11th. */
    static void bottomLoads(RecyclerView list) {
        waitFor(count(list, 10));
        // Jumping to row 9, the last of the first page, and then scrolling by 100 pixels makes the
        // list move at its bottom, which brings the next page.
        list.scrollToPosition(9);
        settle();
        list.smoothScrollBy(0, 100);
        waitFor(count(list, 11));
    }


    static Callable<Boolean> shows(final Object in, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The container may be an Activity or a View; any other type fails the cast. A
                // View whose own id matches is returned itself, so a button can be both container
                // and target.
                View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
                return ((TextView) view).getText().toString().equals(text);
            }
        };
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that was followed by
                // another one is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    static Callable<Boolean> known(final String code) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the user provider holds a profile for the code.
                return CustomUserProvider.getInstance().getUser(code) != null;
            }
        };
    }

    /** The row's view after laying the list out. */
    static View row(RecyclerView list, int position) {
        // An exact 1080 by 1920 measure and layout create holders for the rows that fit; a
        // position outside them has no holder, and itemView then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
