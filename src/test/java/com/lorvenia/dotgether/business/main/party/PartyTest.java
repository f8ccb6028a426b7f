/*
 * Drives the party screens through Robolectric against the backend named by "dotgether.server".
 * Each test seeds members and parties with Members and PartyData, then checks both the screens and
 * the backend's records. members() makes an organiser and a guest. openList launches MainActivity
 * as one of them, switches to the second tab and keeps that tab's RecyclerView in list, so later
 * checks can reuse main and list after a detail screen closes. Loading is asynchronous, so
 * waitCount and waitText poll for the expected state, and row lays a list out so its view holders
 * exist before a tap. menu covers the common pattern of tapping a button and then an entry in the
 * popup it opens.
 */
package com.lorvenia.dotgether.business.main.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.mine.MyPartyActivity;
import com.lorvenia.dotgether.business.main.party.add.AddPartyIntroductionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import backend.Members;
import backend.PartyData;

/**
 * The parties: the list (second tab), a party's detail, joining, favourites, sharing, the
 * organiser's changes, quitting, deleting, the member list and my parties.
 */
public class PartyTest extends AppTestCase {

    /**
     * Tokens set by members(); most tests call it first.
     */
    private String owner, guest;
    /**
     * Both set by openList and overwritten each time it runs, so after a second openFromList they
     * refer to the newly launched screen.
     */
    private MainActivity main;
    private RecyclerView list;

    private void members() {
        owner = Members.create("13800000001", "小红", "0");
        guest = Members.create("13800000002", "小明", "1");
    }

    /** The item at position, after a layout of the list, for a tap. */
    private static View row(RecyclerView rv, int position) {
        // Measures the list at exactly 1080 by 800 pixels and lays it out so that view holders
        // exist for the rows that fit. Without this, findViewHolderForAdapterPosition returns null
        // and the tap throws a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitCount(RecyclerView rv, int count) {
        // A list is disabled while its request runs: a count reached early (a refresh clears it) is not the reply.
        waitFor(() -> rv.isEnabled() && rv.getAdapter().getItemCount() == count);
    }

    private static void waitText(Activity a, int id, String text) {
        waitFor(() -> text(a, id).equals(text));
    }

    /**
     * Taps the button that opens a popup, then taps the entry with the given id in whichever popup
     * is showing.
     */
    private static void menu(Activity a, int button, int entry) {
        a.findViewById(button).performClick();
        popup().getContentView().findViewById(entry).performClick();
    }

    /** Launches as the member and opens the parties tab. */
    private void openList(String token) {
        main = launchAs(token);
        main.findViewById(R.id.bottom_tap_2).performClick();
        settle();
        list = (RecyclerView) main.findViewById(R.id.rv_party);
    }

    /** Launches as the member, opens the parties tab and the party at position of the list. */
    private PartyDetailActivity openFromList(String token, int position) {
        openList(token);
        // Waits until the row exists before laying out and tapping it.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        row(list, position).performClick();
        PartyDetailActivity detail = next(main, PartyDetailActivity.class);
        // A non-empty title marks that the detail request has been answered.
        waitFor(() -> text(detail, R.id.tv_party_detail_title).length() > 0);
        return detail;
    }

    @Test
    public void listFiltersAndOpensDetailWithRecommendations() {
        members();
        String man = Members.create("13800000003", "大刘", "1");
        PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        PartyData.create(owner, "读书会", "noneed", 5, false);
        PartyData.create(man, "羽毛球", "noneed", 5, false);
        // Position 0 holds the party created last, so the list shows newer parties first here.
        PartyDetailActivity first = openFromList(guest, 0);
        assertEquals("读书会", text(first, R.id.tv_party_detail_title));
        // Finishing the detail leaves main in front with list still loaded.
        first.finish();
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The counts follow the filters. At first the list shows the organiser's two parties. The
        // male choice leaves the one party of the member made with "1". The concerned filter
        // leaves none, the value filter brings that one back, and the female choice returns to the
        // organiser's two.
        assertEquals(2, list.getAdapter().getItemCount());
        tab.findViewById(R.id.tv_party_choose_male).performClick();
        waitCount(list, 1);
        menu(main, R.id.itv_party_filter, R.id.ll_party_filter_concerned);
        waitCount(list, 0);
        menu(main, R.id.itv_party_filter, R.id.ll_party_filter_value);
        waitCount(list, 1);
        tab.findViewById(R.id.tv_party_choose_female).performClick();
        waitCount(list, 2);

        row(list, 1).performClick();
        PartyDetailActivity detail = next(main, PartyDetailActivity.class);
        waitText(detail, R.id.tv_party_detail_title, "周末烧烤");
        assertEquals("招募中", text(detail, R.id.tv_party_detail_status));
        assertEquals("小红", text(detail, R.id.tv_party_detail_name));
        // Only the organiser has joined so far, and the total text carries the capacity of 5 given
        // to PartyData.create.
        assertEquals("1", text(detail, R.id.tv_party_detail_joined));
        assertEquals("/5)", text(detail, R.id.tv_party_detail_total));
        assertEquals("一起来玩", text(detail, R.id.tv_party_detail_introduction));
        assertEquals("立即加入", text(detail, R.id.tv_party_detail_submit));
        RecyclerView recommend = (RecyclerView) detail.findViewById(R.id.rv_party_detail_recommend);
        // The two recommendations are the other two parties. Opening one finishes the current
        // detail instead of stacking another screen.
        waitCount(recommend, 2);
        row(recommend, 0).performClick();
        PartyDetailActivity other = next(detail, PartyDetailActivity.class);
        assertTrue(detail.isFinishing());
        waitText(other, R.id.tv_party_detail_title, "羽毛球");
    }

    @Test
    public void listLoadsTheNextPageAtItsBottom() {
        members();
        for (int i = 1; i <= 11; i++) {
            PartyData.create(owner, "派对" + i, "noneed", 5, false);
        }
        openList(guest);
        waitCount(list, 10);
        // Lays the list out first so the scrolls below have rows to move.
        row(list, 0);
        // A 30-pixel scroll stays mid-list and fetches nothing; a scroll far past the end reaches
        // the bottom and loads the eleventh party.
        list.smoothScrollBy(0, 30);
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollBy(0, 100000);
        waitCount(list, 11);
    }

    @Test
    public void listRecoversFromAFailedRequestAndIgnoresAReplyOnceLeft() {
        members();
        PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        openList(guest);
        waitCount(list, 1);
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        String server = System.getProperty("dotgether.server");
        // Nothing listens on port 1 of the loopback address, so the next request fails. The list
        // must show the failure toast and be enabled again so a later filter can still load.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        tab.findViewById(R.id.tv_party_choose_male).performClick();
        waitForToast("加载失败");
        assertTrue(list.isEnabled());
        System.setProperty("dotgether.server", server);
        tab.findViewById(R.id.tv_party_choose_female).performClick();
        waitCount(list, 1);

        // the member leaves the tab before the list's reply arrives
        tab.findViewById(R.id.tv_party_choose_male).performClick();
        main.findViewById(R.id.bottom_tap_4).performClick();
        // Runs the pending fragment transaction at once, so the tab is gone before the filter's
        // reply comes back. The activity must still be running once that reply is handled.
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void detailThatFailedToLoadIgnoresProfileShareAndMore() {
        members();
        PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        openList(guest);
        waitCount(list, 1);
        // From here every request fails, so the detail screen never gets its data.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        row(list, 0).performClick();
        PartyDetailActivity detail = next(main, PartyDetailActivity.class);
        settle();
        detail.findViewById(R.id.ll_party_detail_profile).performClick();
        detail.findViewById(R.id.itv_party_detail_share).performClick();
        detail.findViewById(R.id.itv_party_detail_more).performClick();
        // With no data loaded, none of the three taps starts an activity, and the title stays
        // empty.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("", text(detail, R.id.tv_party_detail_title));
    }

    @Test
    public void joinAddsMemberToPartyAndGroupChatOrAsksTheOrganiser() {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 2, false);
        PartyData.create(owner, "读书会", "needed", 5, false);
        // Position 1 is the older party, the one with capacity 2.
        PartyDetailActivity detail = openFromList(guest, 1);
        detail.findViewById(R.id.tv_party_detail_submit).performClick();
        // the second member fills the party: it is full
        waitText(detail, R.id.tv_party_detail_submit, "已满员");
        assertEquals("已满员", text(detail, R.id.tv_party_detail_status));
        // Two member views, for the organiser and the guest. Joining also enables the group chat
        // entry.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_party_detail_members)).getChildCount());
        assertTrue(detail.findViewById(R.id.ll_party_detail_conversation).isEnabled());
        // Reads the party's conversation id from the backend, then checks through the organiser's
        // IM client that the guest's code was added to that conversation.
        String conversation = PartyData.detail(owner, id).get("conversation").getAsString();
        assertTrue(AVIMClient.getInstance(Members.code(owner)).getConversation(conversation).getMembers().contains(Members.code(guest)));

        // The only recommendation left is the party that needs approval.
        RecyclerView recommend = (RecyclerView) detail.findViewById(R.id.rv_party_detail_recommend);
        waitCount(recommend, 1);
        row(recommend, 0).performClick();
        PartyDetailActivity needed = next(detail, PartyDetailActivity.class);
        waitText(needed, R.id.tv_party_detail_title, "读书会");
        // Joining that party sends a request to the organiser instead of adding the guest. The
        // button is disabled, and the organiser's notifications hold a pending join request.
        needed.findViewById(R.id.tv_party_detail_submit).performClick();
        waitFor(() -> "已发送加入申请,请等待组织者审批".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(needed.findViewById(R.id.tv_party_detail_submit).isEnabled());
        String notes = Members.call(owner, "GET", "member/notifications", null);
        assertTrue(notes, notes.contains("\"target_type\":\"activity_join\"") && notes.contains("\"state\":\"pending\""));
    }

    @Test
    public void favouriteTogglesAndShareSendsTheServedPage() throws Exception {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        PartyDetailActivity detail = openFromList(guest, 0);
        TextView label = (TextView) detail.findViewById(R.id.tv_party_detail_collection);
        detail.findViewById(R.id.ll_party_detail_collection).performClick();
        // The label's text colour flips between two values with each tap, and the backend's
        // is_collection flag follows.
        waitFor(() -> label.getCurrentTextColor() == 0xFF2EA8E7);
        assertTrue(PartyData.detail(guest, id).get("is_collection").getAsBoolean());
        detail.findViewById(R.id.ll_party_detail_collection).performClick();
        waitFor(() -> label.getCurrentTextColor() == 0xFF9B9B9B);
        assertFalse(PartyData.detail(guest, id).get("is_collection").getAsBoolean());

        // no WeChat app here: the SDK declines the request, and the popup closes
        menu(detail, R.id.itv_party_detail_share, R.id.ll_wx_share_WXSceneSession);
        assertFalse(popup().isShowing());
        // Downloads the whole page at share_url; it must carry the party's title.
        String page = new Scanner(new URL(PartyData.detail(guest, id).get("share_url").getAsString()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("周末烧烤"));
    }

    @Test
    public void organiserEditsIntroductionAndStatus() {
        members();
        PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        PartyDetailActivity detail = openFromList(owner, 0);
        detail.findViewById(R.id.tv_party_detail_introduction_setting).performClick();
        AddPartyIntroductionActivity edit = next(detail, AddPartyIntroductionActivity.class);
        EditText content = (EditText) edit.findViewById(R.id.edt_add_party_introduction_content);
        // The edit screen opens with the current introduction already filled in, and saving
        // updates the detail screen.
        assertEquals("一起来玩", content.getText().toString());
        content.setText("自带零食");
        edit.findViewById(R.id.tv_add_party_introduction_save).performClick();
        waitText(detail, R.id.tv_party_detail_introduction, "自带零食");

        // The status entry toggles the party to full. The same entry then offers to set it back to
        // recruiting, and a second tap does so.
        menu(detail, R.id.itv_party_detail_more, R.id.tv_party_detail_more_status);
        waitText(detail, R.id.tv_party_detail_status, "已满员");
        detail.findViewById(R.id.itv_party_detail_more).performClick();
        assertEquals("设为招募中", ((TextView) popup().getContentView().findViewById(R.id.tv_party_detail_more_status)).getText().toString());
        popup().getContentView().findViewById(R.id.tv_party_detail_more_status).performClick();
        waitText(detail, R.id.tv_party_detail_status, "招募中");
    }

    @Test
    public void organiserUploadsSetsCoverAndDeletesPhotos() throws Exception {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        Intent picked = new Intent().setData(Uri.fromFile(picture()));
        PartyDetailActivity detail = openFromList(owner, 0);
        assertEquals("(0)", text(detail, R.id.tv_party_detail_image_count));

        menu(detail, R.id.tv_party_detail_image_setting, R.id.tv_party_detail_image_upload);
        UploadImageActivity upload = next(detail, UploadImageActivity.class);
        upload.findViewById(R.id.ll_upload_image_album).performClick();
        // The album tap starts an activity for a result. The test answers it through Robolectric
        // with RESULT_OK and the picked file's Uri, after which the upload screen finishes.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitFor(upload::isFinishing);
        waitText(detail, R.id.tv_party_detail_image_count, "(1)");
        String image = PartyData.detail(owner, id).getAsJsonArray("image").get(0).getAsJsonObject().get("image").getAsString();
        assertTrue(image, image.startsWith("file://"));

        menu(detail, R.id.tv_party_detail_image_setting, R.id.tv_party_detail_image_cover);
        // The cover picker is started from the detail screen itself, so the result is delivered
        // there.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitFor(() -> PartyData.detail(owner, id).get("cover").getAsString().startsWith("file://"));

        menu(detail, R.id.tv_party_detail_image_setting, R.id.tv_party_detail_image_delete);
        ImageChooseActivity choose = next(detail, ImageChooseActivity.class);
        // Choosing the only photo and saving deletes it, both on the screen and in the backend.
        row((RecyclerView) choose.findViewById(R.id.rv_image_choose), 0).performClick();
        choose.findViewById(R.id.tv_image_choose_save).performClick();
        waitText(detail, R.id.tv_party_detail_image_count, "(0)");
        assertEquals(0, PartyData.detail(owner, id).getAsJsonArray("image").size());
    }

    @Test
    public void memberQuitsPartyAndGroupChatAndTheListReloads() {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        // The guest joins through the backend before any screen opens, so the list row already
        // shows two members.
        Members.call(guest, "POST", "activity/activity-main/" + id + "/join", "");
        PartyDetailActivity detail = openFromList(guest, 0);
        assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.ll_item_party_list_members)).getChildCount());
        menu(detail, R.id.itv_party_detail_more, R.id.tv_party_detail_more_quit);
        waitFor(detail::isFinishing);
        assertFalse(PartyData.detail(guest, id).get("is_join").getAsBoolean());
        String conversation = PartyData.detail(owner, id).get("conversation").getAsString();
        assertFalse(AVIMClient.getInstance(Members.code(owner)).getConversation(conversation).getMembers().contains(Members.code(guest)));
        // After quitting, the list reloads and its row shows one member again.
        waitFor(() -> list.getAdapter().getItemCount() == 1
                && ((ViewGroup) row(list, 0).findViewById(R.id.ll_item_party_list_members)).getChildCount() == 1);
    }

    @Test
    public void failedUploadsLeaveTheAlbumAndTheCover() throws Exception {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        Intent picked = new Intent().setData(Uri.fromFile(picture()));
        PartyDetailActivity detail = openFromList(owner, 0);
        // the file store can't write: a file stands where its folder goes
        File store = Files.createTempDirectory("store").toFile();
        // The file takes the place of the dotgether-avfiles folder under the temporary dir, so the
        // backend's file store can't create that folder. The temporary-dir property points there
        // only until the finally block.
        new File(store, "dotgether-avfiles").createNewFile();
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", store.getPath());
        try {
            menu(detail, R.id.tv_party_detail_image_setting, R.id.tv_party_detail_image_upload);
            UploadImageActivity upload = next(detail, UploadImageActivity.class);
            upload.findViewById(R.id.ll_upload_image_album).performClick();
            shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
            waitForToast("上传失败");
            assertFalse(upload.isFinishing());
            // Clearing the toast record stops the second wait from matching the first failure
            // toast.
            ShadowToast.reset();
            menu(detail, R.id.tv_party_detail_image_setting, R.id.tv_party_detail_image_cover);
            shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
            waitForToast("上传失败");
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        // Neither failed upload stored a photo, and the count on screen stays at zero.
        settle();
        assertEquals(0, PartyData.detail(owner, id).getAsJsonArray("image").size());
        assertEquals("(0)", text(detail, R.id.tv_party_detail_image_count));
    }

    @Test
    public void cameraPictureUploadsAfterTheScreenWasRecreated() throws Exception {
        members();
        PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        PartyDetailActivity detail = openFromList(owner, 0);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(detail, R.id.tv_party_detail_image_setting, R.id.tv_party_detail_image_upload);
        // Built through an ActivityController from the started intent, so the test can recreate
        // this screen later.
        ActivityController<UploadImageActivity> upload = Robolectric.buildActivity(UploadImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        upload.get().findViewById(R.id.ll_upload_image_camera).performClick();
        // The camera tap hands the camera an output Uri; the test writes the picture to that path
        // itself.
        Uri output = shadowOf(upload.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app saves the picture while the system recreates the screen
        File photo = new File(output.getPath());
        photo.getParentFile().mkdirs();
        Files.copy(picture().toPath(), photo.toPath());
        upload.recreate();
        // The result is delivered to the recreated instance with no data, so the upload only works
        // if that instance still knows where the picture was saved.
        upload.get().onActivityResult(UploadImageActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
        waitText(detail, R.id.tv_party_detail_image_count, "(1)");
    }

    private static File picture() throws Exception {
        // A small temporary file with a .png name, deleted when the JVM exits; its bytes are all
        // the uploads need.
        File picture = File.createTempFile("party", ".png");
        picture.deleteOnExit();
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        return picture;
    }

    @Test
    public void organiserDeletesAFinishedParty() {
        members();
        // The last argument creates the party as finished, which the screen shows as completed.
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, true);
        PartyDetailActivity detail = openFromList(owner, 0);
        assertEquals("已完成", text(detail, R.id.tv_party_detail_status));
        menu(detail, R.id.itv_party_detail_more, R.id.tv_party_detail_more_delete);
        waitFor(detail::isFinishing);
        // Deleting removes the party on the backend, whose detail then answers that it does not
        // exist, and the list reloads empty.
        assertTrue(Members.call(owner, "GET", "activity/activity-main/" + id + "/detail", null).contains("活动不存在"));
        waitCount(list, 0);
    }

    @Test
    public void organiserCannotQuitAndMemberCannotDelete() {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        PartyDetailActivity detail = openFromList(owner, 0);
        // The organiser's quit is refused with a toast, and the detail stays open.
        menu(detail, R.id.itv_party_detail_more, R.id.tv_party_detail_more_quit);
        waitFor(() -> "发起人不能退出活动".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());

        Members.call(guest, "POST", "activity/activity-main/" + id + "/join", "");
        PartyData.end(id);
        // Relaunches as the guest, which replaces main and list. The guest's delete on the
        // finished party leaves the screen open, and the backend still has the guest joined.
        detail = openFromList(guest, 0);
        assertEquals("已完成", text(detail, R.id.tv_party_detail_status));
        menu(detail, R.id.itv_party_detail_more, R.id.tv_party_detail_more_delete);
        settle();
        assertFalse(detail.isFinishing());
        assertTrue(PartyData.detail(owner, id).get("is_join").getAsBoolean());
    }

    @Test
    public void memberListShowsEveryMember() {
        members();
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        Members.call(guest, "POST", "activity/activity-main/" + id + "/join", "");
        PartyDetailActivity detail = openFromList(guest, 0);
        detail.findViewById(R.id.ll_party_detail_members_list).performClick();
        MemberActivity members = next(detail, MemberActivity.class);
        RecyclerView rv = (RecyclerView) members.findViewById(R.id.rv_member);
        waitCount(rv, 2);
        // The organiser is listed first and the guest second, with a charm of 0.
        assertEquals("小红", ((TextView) row(rv, 0).findViewById(R.id.tv_item_party_member_name)).getText().toString());
        assertEquals("小明", ((TextView) row(rv, 1).findViewById(R.id.tv_item_party_member_name)).getText().toString());
        assertEquals("0", ((TextView) row(rv, 1).findViewById(R.id.tv_item_party_member_charm)).getText().toString());
    }

    @Test
    public void myPartiesPageAndFilterOrganisedAndJoined() {
        members();
        // The guest organises ten parties and joins an eleventh, so the first page holds 10 and
        // scrolling to the bottom brings in the eleventh.
        for (int i = 1; i <= 10; i++) {
            PartyData.create(guest, "我的派对" + i, "noneed", 5, false);
        }
        String id = PartyData.create(owner, "周末烧烤", "noneed", 5, false);
        Members.call(guest, "POST", "activity/activity-main/" + id + "/join", "");
        main = launchAs(guest);
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        main.findViewById(R.id.ll_mine_party).performClick();
        MyPartyActivity mine = next(main, MyPartyActivity.class);
        RecyclerView rv = (RecyclerView) mine.findViewById(R.id.rv_my_party);
        waitCount(rv, 10);
        row(rv, 0);
        rv.smoothScrollBy(0, 10000);
        waitCount(rv, 11);

        // The joined filter leaves the one party joined as a guest, and tapping it opens its
        // detail. The organised filter then returns the guest's ten parties.
        menu(mine, R.id.itv_my_party_filter, R.id.tv_my_party_filter_join);
        waitCount(rv, 1);
        row(rv, 0).performClick();
        waitText(next(mine, PartyDetailActivity.class), R.id.tv_party_detail_title, "周末烧烤");
        menu(mine, R.id.itv_my_party_filter, R.id.tv_my_party_filter_organized);
        waitCount(rv, 10);
    }
}
