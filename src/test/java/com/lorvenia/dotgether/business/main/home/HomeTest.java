/*
 * Checks the home fragment's map. A location fix, given through the amap.location property, makes
 * the fragment show the city, centre the camera and upload the position. It then loads nearby
 * members of the chosen gender as markers and runs an update check answered according to
 * backend.version. Marker taps go to the screen point the map projection gives and repeat until
 * the expected popup shows. They lead to a cluster list, a member card and NearbyDetailActivity
 * with its follow, homepage and chat buttons. Two tests hold the backend's lock to time its
 * replies.
 */
package com.lorvenia.dotgether.business.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.service.DownloadService;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.HomeData;
import backend.Members;

/** The home map: the fix, nearby members as clustered markers, a member's card and detail. */
public class HomeTest extends AppTestCase {

    /**
     * Other members are placed at small offsets from this fix: 0.0003° and 0.0007° of latitude are
     * about 33 m and 78 m.
     */
    private static final double LAT = 39.9087, LNG = 116.3975;

    @After
    public void clearSettings() {
        // Both properties are process-wide, so clearing them after each test stops a fix or
        // version from reaching the next test.
        System.clearProperty("amap.location");
        System.clearProperty("backend.version");
    }

    private static boolean popupShows(int viewId) {
        PopupWindow popup = popup();
        // Checking for the view inside the content tells apart the update, cluster and card
        // popups.
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(viewId) != null;
    }

    /** Taps the map where a marker at that place is drawn (its icon stands above the point). */
    private static void tapMap(TextureMapView map, double latitude, double longitude) {
        Point point = map.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        // Only an ACTION_UP is sent to the map's onTouchEvent, two pixels above the projected
        // point.
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y - 2, 0));
    }

    private static void tapUntil(final TextureMapView map, final double latitude, final double longitude, final int popupViewId) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tap happens on every check, so a tap that lands before the markers exist is
                // followed by another.
                tapMap(map, latitude, longitude);
                return popupShows(popupViewId);
            }
        });
    }

    @Test
    public void fixPostsLocationAndMapShowsNearbyMembersOfChosenGender() {
        final String me = Members.create("13800000001", "小明", "1");
        String anna = Members.create("13800000002", "安娜", "0");
        HomeData.locate(anna, LAT + 0.0003, LNG + 0.0003);
        String lily = Members.create("13800000003", "莉莉", "0");
        HomeData.locate(lily, LAT + 0.0007, LNG);
        String hidden = Members.create("13800000004", "隐身", "0");
        HomeData.locate(hidden, LAT + 0.0007, LNG);
        HomeData.sharing(hidden, "disable");
        Members.create("13800000005", "无位置", "0");
        String tom = Members.create("13800000006", "大壮", "1");
        // 隐身 has a location but sharing disabled, 无位置 has no location, and 大壮 is a man 0.0003°
        // south of the fix.
        HomeData.locate(tom, LAT - 0.0003, LNG);

        // No fix: nothing is shown or posted.
        MainActivity main = launchAs(me);
        settle();
        final View home = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        final TextureMapView map = (TextureMapView) home.findViewById(R.id.mv_home_map);
        assertEquals("", text(home, R.id.tv_home_city));
        // Without the amap.location property no city is shown and no position is uploaded.
        assertNull(HomeData.latitude(me));

        // "Locate me" with a fix: city, camera, upload, then the women nearby (a male member's default).
        System.setProperty("amap.location", LAT + "," + LNG + ",北京市");
        // The property set just above gives latitude, longitude and city separated by commas, and
        // supplies the fix this tap asks for.
        home.findViewById(R.id.itv_home_self).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(home, R.id.tv_home_city).equals("北京市") && HomeData.latitude(me) != null;
            }
        });
        // The uploaded latitude must equal the fix to within 1e-9.
        assertEquals(LAT, HomeData.latitude(me), 1e-9);
        assertTrue(home.findViewById(R.id.tv_home_choose_female).isSelected());
        Point centre = map.getMap().getProjection().toScreenLocation(new LatLng(LAT, LNG));
        // The camera is centred on the fix when the fix projects to the exact middle of the map
        // view.
        assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), centre);

        // After the markers the update check offers the newer version; confirming downloads it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popupShows(R.id.tv_popupwindow_update_confirm);
            }
        });
        popup().getContentView().findViewById(R.id.tv_popupwindow_update_confirm).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Only the end of the download URL is checked.
        assertTrue(download.getStringExtra("url").endsWith("/download/dotgether.apk"));

        // The two women near each other share one marker; the hidden one and the one without a location are left out.
        tapUntil(map, LAT + 0.0003, LNG + 0.0003, R.id.rv_popupwindow_nearby_members);
        // 安娜 (+0.0003, +0.0003) and 莉莉 (+0.0007, +0) are close enough to share a marker, so the
        // count reads 2.
        assertEquals("2", text(popup().getContentView(), R.id.tv_popupwindow_nearby_members_count));
        popup().dismiss();

        // The male filter reloads: only the other man, alone (I am left out), with his card.
        home.findViewById(R.id.tv_home_choose_male).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reloading for the male filter brings the update popup up again, and it is
                // cancelled before the marker tap.
                return popupShows(R.id.tv_popupwindow_update_cancel);
            }
        });
        popup().getContentView().findViewById(R.id.tv_popupwindow_update_cancel).performClick();
        tapUntil(map, LAT - 0.0003, LNG, R.id.ll_nearby_detail_container);
        // The single-member card uses the game card's ids, such as tv_game_name.
        assertEquals("大壮", text(popup().getContentView(), R.id.tv_game_name));
    }

    @Test
    public void markerListsClusterMembersAndCardOpensDetail() {
        String me = Members.create("13800000001", "小明", "1");
        String anna = Members.create("13800000002", "安娜", "0");
        HomeData.locate(anna, LAT + 0.0003, LNG + 0.0003);
        final String lily = Members.create("13800000003", "莉莉", "0");
        HomeData.locate(lily, LAT + 0.0007, LNG);
        HomeData.set(lily, "age", "24");
        HomeData.set(lily, "province", "广东省");
        HomeData.set(lily, "star_sign", "天秤座");
        HomeData.set(lily, "job", "设计师");
        HomeData.set(lily, "slogan", "你好");
        System.setProperty("amap.location", LAT + "," + LNG + ",北京市");
        System.setProperty("backend.version", "1.0.0");

        MainActivity main = launchAs(me);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        tapUntil((TextureMapView) home.findViewById(R.id.mv_home_map), LAT + 0.0003, LNG + 0.0003, R.id.rv_popupwindow_nearby_members);
        RecyclerView list = (RecyclerView) popup().getContentView().findViewById(R.id.rv_popupwindow_nearby_members);
        NearbyMembersAdapter adapter = (NearbyMembersAdapter) list.getAdapter();
        // Two rows back the marker; row 1 is bound to check 莉莉.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("莉莉", text(row.itemView, R.id.tv_item_nearby_members_list_name));
        row.itemView.findViewById(R.id.ll_item_nearby_members_list_container).performClick();

        View card = popup().getContentView();
        assertEquals("莉莉", text(card, R.id.tv_game_name));
        // 莉莉 is 0.0007° north, about 78 m, shown as 0.1km.
        assertEquals("0.1km", text(card, R.id.tv_game_distance));
        assertEquals("广东省", text(card, R.id.tv_game_tag_2));
        card.findViewById(R.id.ll_nearby_detail_container).performClick();
        final NearbyDetailActivity detail = next(main, NearbyDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail.getWindow().getDecorView(), R.id.tv_nearby_detail_name).equals("莉莉");
            }
        });
        View root = detail.getWindow().getDecorView();
        assertEquals("K1", text(root, R.id.tv_nearby_detail_rank));
        assertEquals("0.1km", text(root, R.id.tv_nearby_detail_distance));
        // Here age is shown bare, 24, while the game result card shows 25岁.
        assertEquals("24|广东省|天秤座|设计师", text(root, R.id.tv_nearby_detail_tag_1) + "|" + text(root, R.id.tv_nearby_detail_tag_2)
                + "|" + text(root, R.id.tv_nearby_detail_tag_3) + "|" + text(root, R.id.tv_nearby_detail_tag_4));
        assertEquals("个性签名:你好", text(root, R.id.tv_nearby_detail_slogan));

        root.findViewById(R.id.ll_nearby_detail_follow).performClick();
        final TextView follow = (TextView) root.findViewById(R.id.tv_nearby_detail_follow);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.getText().toString().equals("已关注");
            }
        });
        assertTrue(HomeData.follows(me, lily));
        // Following also raises the cached profile's followee count to 1.
        assertEquals("1", BaseApplication.getInstance().getProfile().followees_count);

        root.findViewById(R.id.ll_nearby_detail_container).performClick();
        Intent homepage = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(Members.code(lily), homepage.getStringExtra("id"));

        root.findViewById(R.id.ll_nearby_detail_sms).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The chat button finishes the page and starts a conversation with 莉莉's code as the peer
        // id.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(LCIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Members.code(lily), chat.getStringExtra(LCIMConstants.PEER_ID));
    }

    private static View home(MainActivity main) {
        // Returns the view of whichever fragment fills the container, which is the home fragment
        // only while the first tab is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static void leaveHome(MainActivity main) {
        main.findViewById(R.id.bottom_tap_4).performClick();
        // Executing the pending transaction at once makes the home fragment leave before any
        // pending reply is handled.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** The replacement server answers under its store's lock: while it is held, replies wait. */
    private static Object serverLock() throws Exception {
        // Synchronizing on the returned Class object holds that class's monitor for the whole
        // block.
        return Class.forName("backend.Store");
    }

    @Test
    public void detailButtonsWorkBeforeTheProfileArrives() throws Exception {
        String me = Members.create("13800000001", "小明", "1");
        String lily = Members.create("13800000003", "莉莉", "0");
        MainActivity main = launchAs(me);
        // Homepage, follow and chat are tapped while the server still holds the profile back.
        final View root;
        // While the lock is held the server cannot answer, so every button is tapped with the
        // profile not yet loaded.
        synchronized (serverLock()) {
            ActivityNavigator.openNearbyDetail(main, Members.code(lily));
            NearbyDetailActivity detail = next(main, NearbyDetailActivity.class);
            root = detail.getWindow().getDecorView();
            root.findViewById(R.id.ll_nearby_detail_container).performClick();
            assertEquals(Members.code(lily), shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
            root.findViewById(R.id.ll_nearby_detail_follow).performClick();
            root.findViewById(R.id.ll_nearby_detail_sms).performClick();
            // Idling the main looper runs what the chat button posted, so the page is finishing
            // before the lock is released.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(detail.isFinishing());
            assertEquals(Members.code(lily), shadowOf(detail).getNextStartedActivity().getStringExtra(LCIMConstants.PEER_ID));
        }
        // After release, the held follow completes and the label turns to 已关注.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, R.id.tv_nearby_detail_follow).equals("已关注");
            }
        });
        assertTrue(HomeData.follows(me, lily));
    }

    @Test
    public void repliesAfterLeavingHomeAreDropped() throws Exception {
        MainActivity main = launchAs(Members.create("13800000001", "小明", "1"));
        // Launch requests finish first, so the steps below start with nothing pending.
        finishBackgroundWork();
        // The nearby members answer once another tab is open.
        home(main).findViewById(R.id.itv_home_refresh).performClick();
        // The tab is left right after the refresh, so the members reply arrives with home gone.
        leaveHome(main);
        finishBackgroundWork();

        // They answer on the home tab, and the update check once another tab is open.
        main.findViewById(R.id.bottom_tap_1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        finishBackgroundWork();
        // HttpRequest's private static executor is read by reflection. answered is its
        // completed-task count before the second refresh.
        Field executor = HttpRequest.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
        long answered = requests.getCompletedTaskCount();
        home(main).findViewById(R.id.itv_home_refresh).performClick();
        // The loop sleeps in 5 ms steps until one more task completes, which means the members
        // request has been answered off the main thread.
        while (requests.getCompletedTaskCount() == answered) {
            Thread.sleep(5);
        }
        // The members' reply is queued; it runs and sends the update check, which waits.
        synchronized (serverLock()) {
            // Under the lock, idling runs the queued reply on the main thread, and the tab is left
            // while the update check it sent is still held.
            shadowOf(Looper.getMainLooper()).idle();
            leaveHome(main);
        }
        // After release the update reply arrives after home is gone; the test needs only that
        // handling it raises nothing.
        finishBackgroundWork();
    }

    @Test
    public void updateCheckSendsTheInstalledVersion() {
        // An older install than the offered 1.0.0 is offered the update.
        System.setProperty("backend.version", "1.0.0");
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionName is set to 0.9 before launch, so the check sends 0.9 against
        // the offered 1.0.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity main = launchAs(Members.create("13800000001", "小明", "1"));
        home(main).findViewById(R.id.itv_home_refresh).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The confirm button appearing shows the update was offered for 0.9.
                return popupShows(R.id.tv_popupwindow_update_confirm);
            }
        });
    }
}
