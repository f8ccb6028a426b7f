/*
 * Robolectric tests that drive the real MainActivity and the screens under its fourth bottom tab
 * against a test server reached through the "dotgether.server" system property. Each test seeds
 * members and data through the backend helpers (Members, MineData, PartyData) or through raw HTTP
 * with call, then launches the app as one member's token. It clicks views found by id, waits on
 * Callable conditions with waitFor or on settle, and checks which activity was started, what the
 * views show, and what the server now holds. openMine sets the shared fields me and main, so every
 * test that uses them must call it first. replied reads HttpRequest's private static executor so
 * that a test can let replies queue up before the looper delivers them, which is how the
 * stale-reply tests make a late answer arrive after the user has moved on.
 */
package com.lorvenia.dotgether.business.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.AddMomentsActivity;
import com.lorvenia.dotgether.business.main.mine.friends.FriendsListActivity;
import com.lorvenia.dotgether.business.main.mine.friends.FriendsListAdapter;
import com.lorvenia.dotgether.business.main.mine.master.MyMasterActivity;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalInformationActivity;
import com.lorvenia.dotgether.business.main.mine.present.MyPresentActivity;
import com.lorvenia.dotgether.business.main.mine.present.StoreActivity;
import com.lorvenia.dotgether.business.main.mine.setting.SettingActivity;
import com.lorvenia.dotgether.business.main.mine.task.MyTaskActivity;
import com.lorvenia.dotgether.business.main.party.PartyListAdapter;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.event.FriendsChangeBean;
import com.lorvenia.dotgether.util.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Members;
import backend.MineData;
import backend.PartyData;

/** The Mine tab and the screens it opens: counts, follows, hearts, tasks, charm, masters, invite. */
public class MineTest extends AppTestCase {

    /**
     * Token of the member that openMine creates and signs in as. It is sent as the Authorization
     * token, and tests turn it into a member id with Members.code.
     */
    private String me;
    /**
     * The activity launched by openMine. Tests pass it to next and shadowOf to read the activities
     * it starts.
     */
    private MainActivity main;

    /**
     * Creates the signed-in member, sets its charm, launches as it and switches to the fourth
     * bottom tab. The charm is set before launchAs, so the server already holds it when the app
     * first asks for the profile. Returns the fragment found in the container, which only holds
     * the Mine fragment once the tab click has been settled.
     */
    private MineFragment openMine(int charm) {
        me = Members.create("13800000001", "小明", "1");
        MineData.charm(me, charm);
        main = launchAs(me);
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        return (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void mineTabShowsMyProfileAndOpensEachEntry() {
        // Two more members without charm, so the master strip holds three entries: these two and
        // me.
        Members.create("13800000002", "小红", "0");
        Members.create("13800000003", "小刚", "1");
        MineFragment mine = openMine(150);
        final View view = mine.getView();
        assertEquals("小明", text(view, R.id.tv_mine_name));
        // A charm of 150 shows rank K2. In the task test a charm of 5 shows K1.
        assertEquals("K2", text(view, R.id.tv_mine_rank));
        assertEquals("150", BaseApplication.getInstance().getProfile().profile.charm);
        assertEquals(View.GONE, view.findViewById(R.id.iv_mine_authentication).getVisibility());
        final RecyclerView strip = (RecyclerView) view.findViewById(R.id.rv_mine_master);
        // The strip fills asynchronously. Its first row is read only once all three members are
        // in, and with a charm of 150 against 0 and 0, my row comes first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("150", ((TextView) row(strip, 0).findViewById(R.id.tv_item_master_list_value)).getText().toString());

        // ids and screens are parallel arrays: clicking ids[i] must start screens[i], so an entry
        // added to one needs its partner at the same index. getNextStartedActivity takes each
        // started intent off the shadow's queue, so each click is checked against its own intent.
        int[] ids = {R.id.iv_mine_avatar, R.id.cb_mine_charm, R.id.ll_mine_master, R.id.ll_mine_friends, R.id.ll_mine_present,
                R.id.ll_mine_task, R.id.ll_mine_setting};
        Class<?>[] screens = {PersonalInformationActivity.class, CharmActivity.class, MyMasterActivity.class,
                FriendsListActivity.class, MyPresentActivity.class, MyTaskActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The first master row is my own, so its click carries my member code as the "id" extra.
        row(strip, 0).findViewById(R.id.ll_item_master_list_container).performClick();
        assertEquals(Members.code(me), shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void friendsListFollowsBackUnfollowsAndOpensHomepage() throws Exception {
        // The other member is created before openMine, so it exists when the app loads. The follow
        // is sent afterwards, as that member's own request.
        String other = Members.create("13800000002", "小红", "0");
        MineFragment mine = openMine(0);
        // The other member's token follows me, giving me one follower whose relationship starts as
        // "follower".
        call("POST", "/api/v1/member/members/" + Members.code(me) + "/follow", other, "");
        final View mineView = mine.getView();
        mineView.findViewById(R.id.ll_mine_followers).performClick();
        final FriendsListActivity list = next(main, FriendsListActivity.class);
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_friends_list);
        final FriendsListAdapter adapter = (FriendsListAdapter) rv.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 1;
            }
        });
        assertEquals("(1)", text(list.getWindow().getDecorView(), R.id.tv_friends_list_count));
        assertEquals("follower", adapter.results.get(0).relationship);

        // row binds a fresh holder, so this click runs the follow-back listener the adapter set in
        // onBindViewHolder.
        row(rv, 0).findViewById(R.id.ll_item_friends_list_followers).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The Mine tab still sits behind the list, and its friends count moving to "1"
                // shows the follow-back reached it. After that, the row reads "friend", my
                // followed count is 1, and the other member has a member_follow notification.
                return text(mineView, R.id.tv_mine_friends).equals("1");
            }
        });
        assertEquals("friend", adapter.results.get(0).relationship);
        assertEquals("1", text(mineView, R.id.tv_mine_followed));
        assertTrue(call("GET", "/api/v1/member/notifications", other, null).contains("\"target_type\":\"member_follow\""));

        // The friends tab now lists the same member, because we follow each other.
        list.findViewById(R.id.rl_friends_list_friends).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 1;
            }
        });
        // Unfollowing from the friends tab turns the row back to "follower", since the other
        // member still follows me. The profile's friends_count drops back to "0".
        row(rv, 0).findViewById(R.id.ll_item_friends_list_friends).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.results.get(0).relationship.equals("follower");
            }
        });
        assertEquals("0", BaseApplication.getInstance().getProfile().friends_count);

        // Clicking the row's container opens that member's homepage, with their code as the "id"
        // extra.
        row(rv, 0).findViewById(R.id.ll_item_friends_list_container).performClick();
        PersonalHomepageActivity home = next(list, PersonalHomepageActivity.class);
        assertEquals(Members.code(other), home.getIntent().getStringExtra("id"));
    }

    @Test
    public void presentsShowReceivedAndOwnHeartsAndOpenTheStore() {
        String other = Members.create("13800000002", "小红", "0");
        MineFragment mine = openMine(0);
        // The other member gives me 2 hearts after the tab has loaded. The received side therefore
        // shows a count of "2" and one row with a charm of +2.
        MineData.love(me, other, 2);
        mine.getView().findViewById(R.id.ll_mine_present).performClick();
        final MyPresentActivity present = next(main, MyPresentActivity.class);
        final View root = present.getWindow().getDecorView();
        final RecyclerView rv = (RecyclerView) present.findViewById(R.id.rv_my_present);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(root, R.id.tv_my_present_count).equals("2") && rv.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("小红送给你2个爱心", text(row(rv, 0), R.id.tv_item_present_list_text));
        assertEquals("+2 魅力值", text(row(rv, 0), R.id.tv_item_present_list_charm));

        // The right-hand tab switches to my own hearts. Both the count, now "3", and the single
        // row's text change, so the wait checks the count and the row together.
        present.findViewById(R.id.tv_my_present_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(root, R.id.tv_my_present_count).equals("3") && rv.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("获得", text(row(rv, 0), R.id.tv_item_present_list_text));

        present.findViewById(R.id.tv_my_present_store).performClick();
        final StoreActivity store = next(present, StoreActivity.class);
        // The store only has to load at least one item. Its contents are not checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) store.findViewById(R.id.rv_store)).getAdapter().getItemCount() > 0;
            }
        });
    }

    @Test
    public void tasksCountMyMomentAndItsAwardShowsInCharm() throws Exception {
        // The member is made by hand instead of with openMine, because the moment has to be posted
        // before launch. Only then does the charm read at launch already include the moment's
        // award.
        String token = Members.create("13800000001", "小明", "1");
        call("POST", "/api/v1/moment/moments", token, "{\"content\":\"你好\"}");
        main = launchAs(token);
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        View mineView = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // One posted moment takes the charm from 0 to 5. The charm screen shows 5 and K1, and the
        // charm log holds a single entry with a total of 5.
        assertEquals("5", BaseApplication.getInstance().getProfile().profile.charm);

        mineView.findViewById(R.id.ll_mine_task).performClick();
        final MyTaskActivity tasks = next(main, MyTaskActivity.class);
        final RecyclerView daily = (RecyclerView) tasks.findViewById(R.id.rv_my_task_daily);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return daily.getAdapter().getItemCount() == 3;
            }
        });
        View first = row(daily, 0);
        // The first daily task is done at 1 of 1. Clicking it still starts AddMomentsActivity, the
        // screen for posting another moment.
        assertEquals("1/1", text(first, R.id.tv_item_task_list_progress));
        assertEquals("已完成", text(first, R.id.tv_item_task_list_status));
        assertEquals("2/9", text(row((RecyclerView) tasks.findViewById(R.id.rv_my_task_general), 0), R.id.tv_item_task_list_progress));
        assertEquals("去完成", text(row((RecyclerView) tasks.findViewById(R.id.rv_my_task_weekly), 0), R.id.tv_item_task_list_status));
        first.findViewById(R.id.ll_item_task_list_container).performClick();
        assertEquals(AddMomentsActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

        mineView.findViewById(R.id.cb_mine_charm).performClick();
        final CharmActivity charm = next(main, CharmActivity.class);
        assertEquals("5", text(charm.getWindow().getDecorView(), R.id.tv_charm_value));
        assertEquals("K1", text(charm.getWindow().getDecorView(), R.id.tv_charm_rank));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) charm.findViewById(R.id.rv_charm)).getAdapter().getItemCount() == 1;
            }
        });
        charm.findViewById(R.id.tv_charm_list).performClick();
        final CharmListActivity logs = next(charm, CharmListActivity.class);
        final RecyclerView rv = (RecyclerView) logs.findViewById(R.id.rv_charm_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("完成任务：发布一条动态", text(row(rv, 0), R.id.tv_item_charm_list_note));
        assertEquals("总魅力值:5", text(row(rv, 0), R.id.tv_item_charm_list_total));
    }

    @Test
    public void mastersShowTopThreeInHeaderAndTheRestInList() {
        String[] names = {"甲", "乙", "丙", "丁"};
        int[] charms = {10, 40, 30, 20};
        String[] tokens = new String[4];
        // Phone numbers are "1390000000" plus the index, giving eleven digits. The charms, in
        // creation order, are 10, 40, 30 and 20.
        for (int i = 0; i < 4; i++) {
            tokens[i] = Members.create("1390000000" + i, names[i], "0");
            MineData.charm(tokens[i], charms[i]);
        }
        MineFragment mine = openMine(0);
        mine.getView().findViewById(R.id.ll_mine_master).performClick();
        final MyMasterActivity masters = next(main, MyMasterActivity.class);
        final View root = masters.getWindow().getDecorView();
        final RecyclerView rv = (RecyclerView) masters.findViewById(R.id.rv_my_master);
        // The five members sorted by charm are 40, 30, 20, 10 and 0 (me). The header takes the top
        // three, so the list holds two rows, and the charm-10 member comes before me at 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("40", text(root, R.id.tv_my_master_no_1));
        assertEquals("30", text(root, R.id.tv_my_master_no_2));
        assertEquals("20", text(root, R.id.tv_my_master_no_3));
        assertEquals("甲", text(row(rv, 0), R.id.tv_item_my_master_list_name));

        // The first header slot is the member with charm 40, tokens[1], so its homepage opens with
        // that member's code.
        masters.findViewById(R.id.rl_my_master_no_1).performClick();
        assertEquals(Members.code(tokens[1]), next(masters, PersonalHomepageActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void inviteSharesMyServedInviteLinkToWeChat() throws Exception {
        MineFragment mine = openMine(0);
        mine.getView().findViewById(R.id.ll_mine_invite).performClick();
        // The invite entry shows a popup and dims the main window, which the alpha below 1 shows.
        // Picking the WeChat session target closes the popup and restores alpha 1.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(main.getWindow().getAttributes().alpha < 1f);
        // Without WeChat installed the SDK's sendReq returns false; the popup closes either way.
        popup.getContentView().findViewById(R.id.ll_wx_share_WXSceneSession).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0f);

        String link = BaseApplication.getInstance().getProfile().invite_link;
        // Only the path of the invite link is used, sent to the test server without a token, so
        // the link's own host does not matter. The page has to name me.
        String page = call("GET", new URL(link).getPath(), null, null);
        assertTrue(page.contains("小明"));
    }

    @Test
    public void listsLoadTheNextPageAtTheirBottomOnly() throws Exception {
        String other = Members.create("13800000002", "小红", "0");
        // A starting charm of 1, then eleven more of each item below, so every list holds more
        // than the 10 rows of a first page.
        MineFragment mine = openMine(1);
        for (int i = 0; i < 11; i++) {
            MineData.charm(me, 1);
            MineData.love(me, other, 1);
            PartyData.create(me, "派对" + i, "noneed", 5, false);
            // Each new follower gets phone "139000000" plus 10 to 20, eleven digits in all, so the
            // numbers never clash with the members above.
            call("POST", "/api/v1/member/members/" + Members.code(me) + "/follow", Members.create("139000000" + (10 + i), "粉丝" + i, "1"), "");
        }
        View mineView = mine.getView();
        mineView.findViewById(R.id.cb_mine_charm).performClick();
        CharmActivity charm = next(main, CharmActivity.class);
        charm.findViewById(R.id.tv_charm_list).performClick();
        nextPageAtTheBottom((RecyclerView) next(charm, CharmListActivity.class).findViewById(R.id.rv_charm_list));
        mineView.findViewById(R.id.ll_mine_followers).performClick();
        nextPageAtTheBottom((RecyclerView) next(main, FriendsListActivity.class).findViewById(R.id.rv_friends_list));
        mineView.findViewById(R.id.ll_mine_present).performClick();
        nextPageAtTheBottom((RecyclerView) next(main, MyPresentActivity.class).findViewById(R.id.rv_my_present));
        mineView.findViewById(R.id.ll_mine_party).performClick();
        MyPartyActivity parties = next(main, MyPartyActivity.class);
        RecyclerView grid = (RecyclerView) parties.findViewById(R.id.rv_my_party);
        nextPageAtTheBottom(grid);

        // A pull to refresh that can't reach the server stops its spinner and says so.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) parties.findViewById(R.id.srl_my_party);
        // Port 1 on the local host refuses connections, so the refresh request fails instead of
        // reaching the test server.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        refresh.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener. The private
        // mListener is therefore read by reflection and called, as a real pull would do.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        waitForToast("加载失败");
        assertFalse(refresh.isRefreshing());
        // After the failure the grid must still take input, and the spinner must be stopped.
        assertTrue(grid.isEnabled());
    }

    @Test
    public void repliesForAnEarlierTabOrFilterAreDropped() throws Exception {
        String other = Members.create("13800000002", "小红", "0");
        MineFragment mine = openMine(0);
        call("POST", "/api/v1/member/members/" + Members.code(me) + "/follow", other, "");
        MineData.love(me, other, 2);
        PartyData.create(me, "我的派对", "noneed", 5, false);
        String party = PartyData.create(other, "周末烧烤", "noneed", 5, false);
        Members.call(me, "POST", "activity/activity-main/" + party + "/join", "");
        View mineView = mine.getView();

        mineView.findViewById(R.id.ll_mine_followers).performClick();
        FriendsListActivity friends = next(main, FriendsListActivity.class);
        RecyclerView rv = (RecyclerView) friends.findViewById(R.id.rv_friends_list);
        FriendsListAdapter adapter = (FriendsListAdapter) rv.getAdapter();
        waitFor(count(rv, 1));
        // The friends-tab load is allowed to finish but is not yet delivered when the tab is
        // switched back. After settle, the single follower must still be shown, so the reply for
        // the earlier tab was dropped.
        replied(friends.findViewById(R.id.rl_friends_list_friends), 1);
        replied(friends.findViewById(R.id.rl_friends_list_followers), 1);
        settle();
        assertEquals(1, adapter.getItemCount());
        assertEquals("(1)", text(friends, R.id.tv_friends_list_count));
        // Following back, then leaving the tab before the reply.
        replied(row(rv, 0).findViewById(R.id.ll_item_friends_list_followers), 1);
        // The follow-back reply and the friends-tab load are both queued before the looper runs.
        // The row left afterwards must read "friend".
        replied(friends.findViewById(R.id.rl_friends_list_friends), 1);
        settle();
        assertEquals("friend", adapter.results.get(0).relationship);

        mineView.findViewById(R.id.ll_mine_present).performClick();
        final MyPresentActivity present = next(main, MyPresentActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(present, R.id.tv_my_present_count).equals("2") && ((RecyclerView) present.findViewById(R.id.rv_my_present)).getAdapter().getItemCount() == 1;
            }
        });
        // The two argument is the number of requests each tab click sends. The own-hearts replies
        // are queued before switching back, so the row must still be the received-hearts text.
        replied(present.findViewById(R.id.tv_my_present_right), 2);
        replied(present.findViewById(R.id.tv_my_present_left), 2);
        settle();
        assertEquals("小红送给你2个爱心", text(row((RecyclerView) present.findViewById(R.id.rv_my_present), 0), R.id.tv_item_present_list_text));

        mineView.findViewById(R.id.ll_mine_party).performClick();
        MyPartyActivity parties = next(main, MyPartyActivity.class);
        RecyclerView grid = (RecyclerView) parties.findViewById(R.id.rv_my_party);
        waitFor(count(grid, 2));
        parties.findViewById(R.id.itv_my_party_filter).performClick();
        // Filter to organized, then to joined, with both replies waiting. Only the joined party
        // survives, which shows the organized reply was discarded.
        replied(popup().getContentView().findViewById(R.id.tv_my_party_filter_organized), 1);
        parties.findViewById(R.id.itv_my_party_filter).performClick();
        replied(popup().getContentView().findViewById(R.id.tv_my_party_filter_join), 1);
        settle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("周末烧烤", ((PartyListAdapter) grid.getAdapter()).parties.get(0).title);
    }

    @Test
    public void mineTabTakesANewViewAndDropsRepliesAfterItIsLeft() {
        MineFragment mine = openMine(0);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and attaching again makes the fragment build a new view, and that new view
        // must still be filled with my name.
        fragments.beginTransaction().detach(mine).commitNow();
        fragments.beginTransaction().attach(mine).commitNow();
        assertEquals("小明", text(mine.getView(), R.id.tv_mine_name));
        // The masters and, as after a follow, the counts are asked for; the tab is left before they answer.
        EventBus.getDefault().post(new FriendsChangeBean());
        main.findViewById(R.id.bottom_tap_1).performClick();
        // Runs the tab switch now, so the fragment has left its activity before the replies the
        // event started come back.
        fragments.executePendingTransactions();
        assertNull(mine.getActivity());
        // Delivers those replies to the detached fragment. The test fails if that throws.
        settle();
    }

    /** Clicks, then waits without running the main looper until the click's requests have queued their replies on it. */
    private static void replied(View view, int requests) throws Exception {
        // executor is a private static field, so it is read with a null receiver.
        Field field = HttpRequest.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        // The target is the completed count at the time of the click plus the number of requests
        // the click starts. For example, 7 done and 2 requests means waiting for 9.
        long done = pool.getCompletedTaskCount() + requests;
        view.performClick();
        // Polls every 5 ms for at most 10 seconds, and returns either way without failing. Because
        // the looper is not run here, the replies stay queued for the caller's settle.
        for (long end = System.currentTimeMillis() + 10000; pool.getCompletedTaskCount() < done && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
    }

    /** A short scroll mid-list loads nothing; scrolling on to the last row loads the next page. */
    private static void nextPageAtTheBottom(final RecyclerView rv) {
        // The first page has to be 10 rows. A 50-pixel smooth scroll stays mid-list and must leave
        // the count at 10.
        waitFor(count(rv, 10));
        rv.smoothScrollBy(0, 50);
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        // Position 9 is the last row of the first page, and reaching it must bring more than 10
        // items.
        rv.smoothScrollToPosition(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() > 10;
            }
        });
    }

    /** The row's view as the list would bind it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A request straight to the server, as another member's app would send it. */
    public static String call(String method, String path, String token, String json) throws Exception {
        // The path is appended to the server base address as given, so it has to start with a
        // slash, as the "/api/v1/..." paths here do.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dotgether.server") + path).openConnection();
        c.setRequestMethod(method);
        // With a null token, no Authorization header is sent, which is how the invite page is
        // fetched anonymously.
        if (token != null) {
            c.setRequestProperty("Authorization", "Token " + token);
        }
        // A null body sends nothing. An empty string still opens the output and sends zero bytes,
        // which the follow POSTs use.
        if (json != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        // HttpURLConnection's getInputStream throws on error status codes. Reading the error
        // stream for any code of 300 or above returns the server's error body as text instead.
        InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            body.write(b);
        }
        return body.toString("UTF-8");
    }
}
