/*
 * Robolectric tests that drive party creation through the main screen's "+" popup into
 * AddPartyActivity and its address, introduction, map and time sub-screens. Each test then checks
 * the result through the list adapter, the backend over plain HTTP, or the IM conversation. The
 * private helpers share the flow: choose opens a form from the menu, pickTime sets the time
 * wheels, row lays out a RecyclerView so a row can be clicked, and get reads a backend page. Some
 * tests change system properties that the app reads and restore them in finally blocks.
 */
package com.lorvenia.dotgether.business.main.party.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.mine.MyPartyActivity;
import com.lorvenia.dotgether.business.main.mine.personal.AuthenticationActivity;
import com.lorvenia.dotgether.business.main.mine.task.MyTaskActivity;
import com.lorvenia.dotgether.business.main.party.PartyListAdapter;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.support.bean.PartyListBean;
import com.lorvenia.dotgether.view.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Scanner;

import javax.imageio.ImageIO;

import backend.Members;

/**
 * Creating a party from the "+" menu (online, and offline with a venue from the map) and the
 * identity verification that offline parties need.
 */
public class CreatePartyTest extends AppTestCase {

    @Test
    public void onlinePartyWithEveryFieldShowsInMyParties() throws Exception {
        // The member's code is kept because the IM client is looked up by it later, and the group
        // conversation's creator must equal it.
        String token = Members.create("13800000001", "小明", "1"), code = Members.code(token);
        AddPartyActivity add = choose(launchAs(token), R.id.tv_popupwindow_add_party_online, AddPartyActivity.class);
        ((EditText) add.findViewById(R.id.edt_add_party_title)).setText("周末读书会");
        // The final assertion expects this seventh type tag to be stored as type read.
        add.findViewById(R.id.tv_add_party_type_7).performClick();
        add.findViewById(R.id.ll_add_party_address).performClick();
        // The address is typed on its own screen; the saved text comes back as the party's
        // location.
        OnlineAddressActivity address = next(add, OnlineAddressActivity.class);
        ((EditText) address.findViewById(R.id.edt_online_address_content)).setText("https://meet.example/r/1");
        address.findViewById(R.id.tv_online_address_save).performClick();
        // Months and days are 1-based here. The form shows them unpadded and pads the time, so the
        // start reads 2030-2-10 09:30.
        pickTime(add, R.id.tv_add_party_start_time, 2030, 2, 10, 9, 30);
        pickTime(add, R.id.tv_add_party_end_time, 2030, 3, 1, 12, 5);
        assertEquals("2030-2-10 09:30", text(add, R.id.tv_add_party_start_time));
        ((EditText) add.findViewById(R.id.edt_add_party_member)).setText("6");
        // The joined assertion below expects the fee stored as all, the phone status as none and
        // the sign-up way as needed for the second option of each row.
        add.findViewById(R.id.tv_add_party_cost_2).performClick();
        add.findViewById(R.id.ll_add_party_introduction).performClick();
        AddPartyIntroductionActivity intro = next(add, AddPartyIntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edt_add_party_introduction_content)).setText("每人带一本书");
        intro.findViewById(R.id.tv_add_party_introduction_save).performClick();
        ((EditText) add.findViewById(R.id.edt_add_party_phone)).setText("13800000001");
        add.findViewById(R.id.tv_add_party_phone_2).performClick();
        add.findViewById(R.id.tv_add_party_sign_2).performClick();

        // A real 2x2 PNG is written so the picked image has bytes; the stored image's file must
        // later be non-empty.
        File png = File.createTempFile("pick", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The first row of the image list is the picker cell; clicking it starts an activity for
        // result.
        row((RecyclerView) add.findViewById(R.id.rv_add_party), 0).findViewById(R.id.iv_item_add_party_image).performClick();
        // Robolectric records the pick intent instead of starting a gallery, and receiveResult
        // returns the file's URI as if one had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Submitting is asynchronous, so the test waits until the result popup shows its confirm
        // button.
        add.findViewById(R.id.tv_add_party_submit).performClick();
        waitFor(() -> popup().getContentView().findViewById(R.id.tv_popupwindow_result_confirm) != null);
        popup().getContentView().findViewById(R.id.tv_popupwindow_result_confirm).performClick();
        assertTrue(add.isFinishing());
        // Confirming finishes the form and is expected to open the member's party list.
        MyPartyActivity mine = next(add, MyPartyActivity.class);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.rv_my_party);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The adapter's parties field is read directly, so the full bean can be checked and not
        // just the rendered text.
        PartyDetailBean party = ((PartyListAdapter) list.getAdapter()).parties.get(0);
        // All fields are joined with | so a single assertion shows every mismatch at once.
        assertEquals("周末读书会|read|https://meet.example/r/1|all|6|每人带一本书|13800000001|none|needed|online",
                party.title + "|" + party.type + "|" + party.location + "|" + party.fee + "|" + party.total_count + "|" + party.info
                        + "|" + party.tel + "|" + party.tel_status + "|" + party.way + "|" + party.line_way);
        // Times are compared as epoch seconds in the JVM's default time zone, which is the zone
        // seconds() uses.
        assertEquals(seconds("2030-02-10 09:30"), party.start_time);
        assertEquals(seconds("2030-03-01 12:05"), party.end_time);
        assertEquals(1, party.image.size());
        assertTrue(new File(Uri.parse(party.image.get(0).image).getPath()).length() > 0);
        // The creator must have authority over the party and count as joined.
        assertTrue(party.is_authority && party.is_join);
        // The party's group conversation carries the party id in its group attribute and has no
        // system attribute.
        AVIMConversation group = AVIMClient.getInstance(code).getConversation(party.conversation);
        assertEquals(code, group.getCreator());
        assertEquals(party.id, group.getAttribute("group"));
        assertNull(group.getAttribute("system"));
    }

    @Test
    public void offlineWaitsForIdentityVerifiedOnTheProvidersPage() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        // An unverified member who picks offline gets the verification screen, not the form.
        final AuthenticationActivity auth = choose(launchAs(token), R.id.tv_popupwindow_add_party_offline, AuthenticationActivity.class);

        // Without the provider's app the popup offers its site in the browser.
        waitFor(() -> {
            // The button is pressed again on each poll until the popup offering the provider's
            // site appears.
            auth.findViewById(R.id.tv_authentication_button).performClick();
            return popup().getContentView().findViewById(R.id.tv_popupwindow_zhifubao_confirm) != null;
        });
        popup().getContentView().findViewById(R.id.tv_popupwindow_zhifubao_confirm).performClick();
        assertEquals("https://m.alipay.com", shadowOf(auth).getNextStartedActivity().getDataString());

        // Registering an activity for alipays VIEW intents makes the provider's app look installed
        // to the package manager.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "provider.app";
        app.activityInfo.name = "provider.app.Main";
        shadowOf(auth.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), app);
        auth.findViewById(R.id.tv_authentication_button).performClick();
        // The deep link carries a url query parameter. Opening it without a token must answer 200
        // with the success text.
        Uri link = shadowOf(auth).getNextStartedActivity().getData();
        assertEquals("alipays", link.getScheme());
        assertTrue(get(link.getQueryParameter("url"), null).contains("认证成功"));

        // After verification the same menu choice opens the form itself, marked as offline.
        AddPartyActivity add = choose(launchAs(token), R.id.tv_popupwindow_add_party_offline, AddPartyActivity.class);
        assertEquals("offline", add.getIntent().getStringExtra("type"));
    }

    @Test
    public void offlinePartyAtAVenuePickedOnTheMap() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        String server = System.getProperty("dotgether.server");
        get(new JSONObject(get(server + "/api/v1/member/members/zhima-certify?platform=android", token)).getString("url"), null);
        // The fake location is read as latitude, longitude, city. It is cleared in finally so it
        // cannot leak into other tests if an assertion fails.
        System.setProperty("amap.location", "22.5431,114.0579,深圳市");
        try {
            AddPartyActivity add = choose(launchAs(token), R.id.tv_popupwindow_add_party_offline, AddPartyActivity.class);
            ((EditText) add.findViewById(R.id.edt_add_party_title)).setText("桌游夜");
            add.findViewById(R.id.ll_add_party_address).performClick();
            AddressChooseActivity map = next(add, AddressChooseActivity.class);
            final RecyclerView list = (RecyclerView) map.findViewById(R.id.rv_address_choose);
            final PoiAddressAdapter pois = (PoiAddressAdapter) list.getAdapter();
            // The first page of nearby places holds 10 entries.
            waitFor(() -> pois.getItemCount() == 10);
            assertEquals("云杉咖啡", pois.pois.get(0).getTitle());
            // Saving with nothing selected shows a toast and keeps the map screen open.
            map.findViewById(R.id.tv_address_choose_save).performClick();
            assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());
            assertFalse(map.isFinishing());

            row(list, 2).performClick();
            assertEquals(2, pois.getSelectedPosition());
            // Selecting a place must centre the map on it: its projected screen point lies within
            // one pixel of the view's centre.
            TextureMapView mapView = (TextureMapView) map.findViewById(R.id.mv_address_choose_map);
            PoiItem tapped = pois.pois.get(2);
            Point at = mapView.getMap().getProjection().toScreenLocation(
                    new LatLng(tapped.getLatLonPoint().getLatitude(), tapped.getLatLonPoint().getLongitude()));
            assertTrue(Math.abs(at.x - mapView.getWidth() / 2) <= 1 && Math.abs(at.y - mapView.getHeight() / 2) <= 1);

            // 12 places: a stop mid-list loads nothing, the bottom loads the second page, whose
            // first place is shown and chosen
            EditText search = (EditText) map.findViewById(R.id.edt_address_choose_content);
            // A new search replaces the list with its own first page and selects its first place.
            search.setText("福田区");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> pois.getItemCount() == 10 && pois.getSelectedPosition() == 0);
            // Laying the list out only 300 px high makes it scrollable. A 30 px scroll stays
            // mid-list, so no further page is loaded and the count stays 10.
            row(list, 0, 300);
            list.smoothScrollBy(0, 30);
            settle();
            assertEquals(10, pois.getItemCount());
            // A very large scroll reaches the bottom. The second page brings 12 places in total,
            // and the selection moves to index 10, the first of that page.
            list.smoothScrollBy(0, 100000);
            waitFor(() -> pois.getItemCount() == 12);
            assertEquals(10, pois.getSelectedPosition());

            search.setText("书店");
            // The same search is sent twice, and each time the list must hold exactly one place,
            // so repeating a search does not add duplicates.
            for (int i = 0; i < 2; i++) {
                search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                waitFor(() -> pois.getItemCount() == 1 && pois.getSelectedPosition() == 0);
            }
            map.findViewById(R.id.tv_address_choose_save).performClick();
            assertTrue(map.isFinishing());
            // The chosen place's title becomes the form's address text.
            assertEquals("南风书店", text(add, R.id.tv_add_party_address));

            pickTime(add, R.id.tv_add_party_start_time, 2030, 5, 1, 19, 0);
            pickTime(add, R.id.tv_add_party_end_time, 2030, 5, 1, 23, 0);
            ((EditText) add.findViewById(R.id.edt_add_party_member)).setText("4");
            add.findViewById(R.id.tv_add_party_submit).performClick();
            waitFor(() -> popup().getContentView().findViewById(R.id.tv_popupwindow_result_confirm) != null);
        } finally {
            System.clearProperty("amap.location");
        }
        // The party is read back from the backend's participation list. Its coordinates must be
        // the venue's, not the fake location's.
        PartyDetailBean party = PartyListBean.getBean(get(server + "/api/v1/activity/activity-participate/my-participate?status=1", token)).results.get(0);
        // No type or cost was tapped in this test, so the form is expected to send other and aa.
        assertEquals("桌游夜|南风书店|offline|22.5452|114.0561|other|aa",
                party.title + "|" + party.location + "|" + party.line_way + "|" + party.latitude + "|" + party.longitude + "|" + party.type + "|" + party.fee);
    }

    @Test
    public void taskShortcutOpensTheOnlineFormWhichShowsItsErrors() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        MainActivity main = launchAs(token);
        // The fourth bottom tab holds the task entry; settle lets the tab switch finish before it
        // is clicked.
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        main.findViewById(R.id.ll_mine_task).performClick();
        MyTaskActivity tasks = next(main, MyTaskActivity.class);
        final RecyclerView weekly = (RecyclerView) tasks.findViewById(R.id.rv_my_task_weekly);
        waitFor(() -> weekly.getAdapter().getItemCount() > 0);
        // A weekly task's row opens the party form, the same one the menu opens.
        row(weekly, 0).findViewById(R.id.ll_item_task_list_container).performClick();
        final AddPartyActivity add = next(tasks, AddPartyActivity.class);

        // An empty title is rejected at once on submit, so no wait is needed for the toast.
        add.findViewById(R.id.tv_add_party_submit).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_add_party_title)).setText("线上电影");
        add.findViewById(R.id.ll_add_party_address).performClick();
        OnlineAddressActivity address = next(add, OnlineAddressActivity.class);
        ((EditText) address.findViewById(R.id.edt_online_address_content)).setText("https://meet.example/r/2");
        address.findViewById(R.id.tv_online_address_save).performClick();
        pickTime(add, R.id.tv_add_party_start_time, 2030, 2, 10, 21, 0);
        // An end time before the start is rejected and the form stays open.
        pickTime(add, R.id.tv_add_party_end_time, 2030, 2, 10, 20, 0);
        ((EditText) add.findViewById(R.id.edt_add_party_member)).setText("3");
        add.findViewById(R.id.tv_add_party_submit).performClick();
        waitFor(() -> "结束时间须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!add.isFinishing());

        // a picture that can't be stored (a file stands where the store's folder goes), then no network
        pickTime(add, R.id.tv_add_party_end_time, 2030, 2, 10, 23, 0);
        File png = File.createTempFile("pick", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        row((RecyclerView) add.findViewById(R.id.rv_add_party), 0).findViewById(R.id.iv_item_add_party_image).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A plain file named like the store's folder is placed in a fresh temp dir. java.io.tmpdir
        // is pointed there, so the image cannot be stored and the upload fails.
        File store = Files.createTempDirectory("store").toFile();
        new File(store, "dotgether-avfiles").createNewFile();
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", store.getPath());
        try {
            add.findViewById(R.id.tv_add_party_submit).performClick();
            waitForToast("图片上传失败");
        } finally {
            // The temp dir setting is restored even if the toast never comes.
            System.setProperty("java.io.tmpdir", tmp);
        }
        // After each failure the progress dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing listens on port 1 of the loopback address, so the next submit fails at the
        // network level.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        add.findViewById(R.id.tv_add_party_submit).performClick();
        waitForToast("未知错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither failed submit may have created a party for the member.
        assertTrue(Members.call(token, "GET", "activity/activity-participate/my-participate?status=1", null).contains("\"results\":[]"));
    }

    /** The "+" menu's party choice: online or offline. */
    private static <T extends Activity> T choose(MainActivity main, int choice, Class<T> screen) {
        // popup() is read again after each click because each click is expected to show a new
        // popup: the menu, then the online/offline choice.
        main.findViewById(R.id.bottom_tv_add).performClick();
        popup().getContentView().findViewById(R.id.ll_add_party).performClick();
        popup().getContentView().findViewById(choice).performClick();
        return next(main, screen);
    }

    /** Turns the wheels of the time popup and confirms. */
    private static void pickTime(AddPartyActivity add, int field, int year, int month, int day, int hour, int minute) {
        add.findViewById(field).performClick();
        // Wheel positions are indexes: the year wheel starts at 1970, months and days are 1-based,
        // and hour and minute equal their index. For example, 2030-2-10 gives items 60, 1 and 9.
        View popup = popup().getContentView();
        ((WheelView) popup.findViewById(R.id.wv_year)).setCurrentItem(year - 1970);
        ((WheelView) popup.findViewById(R.id.wv_month)).setCurrentItem(month - 1);
        ((WheelView) popup.findViewById(R.id.wv_day)).setCurrentItem(day - 1);
        ((WheelView) popup.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        ((WheelView) popup.findViewById(R.id.wv_minute)).setCurrentItem(minute);
        popup.findViewById(R.id.tv_datepicker_confirm).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // 1920 px is tall enough that the rows the tests click are laid out.
        return row(list, position, 1920);
    }

    private static View row(RecyclerView list, int position, int height) {
        // The list is measured and laid out 1080 wide before the lookup, because
        // findViewHolderForAdapterPosition finds only laid-out rows. A row outside the height
        // gives null, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    private static String seconds(String time) throws Exception {
        // The time is parsed in the default time zone and milliseconds are divided by 1000,
        // matching the party's start_time and end_time strings.
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000);
    }

    /** A GET (with the member's token if given) that must answer 200; returns the body. */
    private static String get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            // The backend expects the scheme word Token before the member's token.
            c.setRequestProperty("Authorization", "Token " + token);
        }
        // A status other than 200 fails the test before any body is read.
        assertEquals(200, c.getResponseCode());
        // The \A delimiter makes the whole body one token; an empty body would make next() throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
