/*
 * Drives MainActivity as a signed-in member. The first test walks the four bottom tabs and checks
 * which fragment fills the container. It then opens the "+" popup, checks its date and weekday
 * labels, and follows its moment entry and both party entries. The second test identifies the
 * member before launch, so the offline entry reaches party creation, and then presses back once.
 * launchAs takes the token that Members.create returns, so every member is created before the
 * activity starts.
 */
package com.lorvenia.dotgether.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.home.HomeFragment;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationListFragment;
import com.lorvenia.dotgether.business.main.mine.MineFragment;
import com.lorvenia.dotgether.business.main.mine.personal.AuthenticationActivity;
import com.lorvenia.dotgether.business.main.party.PartyFragment;
import com.lorvenia.dotgether.business.main.party.add.AddPartyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.HomeData;
import backend.Members;

/** The main shell: tabs, the "+" menu and its party routing, the exit hint. */
public class MainTest extends AppTestCase {

    @Test
    public void tabsSwapFragmentsAndPlusMenuOpensMomentAndParty() {
        // The last argument to Members.create is the gender code: the other tests pass "1" for men
        // and "0" for women.
        MainActivity main = launchAs(Members.create("13800000001", "小明", "1"));
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Tab ids and expected fragment classes are parallel arrays, paired by index. bottom_tap_1
        // comes last so the loop ends back on HomeFragment, where the activity started.
        int[] tabs = {R.id.bottom_tap_2, R.id.bottom_tap_3, R.id.bottom_tap_4, R.id.bottom_tap_1};
        Class<?>[] fragments = {PartyFragment.class, LCIMConversationListFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // settle runs before each lookup, so the lookup sees the fragment the click asked for.
            settle();
            assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        }

        main.findViewById(R.id.bottom_tv_add).performClick();
        // The expected label comes from the device clock. Calendar.MONTH is zero-based, so March 5
        // gives 2 + 1 = 3 and the text 3月5日.
        Calendar today = Calendar.getInstance();
        assertEquals((today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日",
                ((TextView) popup().getContentView().findViewById(R.id.tv_add_day)).getText().toString());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes this
        // Sunday-first array: a Wednesday, 4, picks 星期三.
        String[] week = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        assertEquals(week[today.get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) popup().getContentView().findViewById(R.id.tv_add_week)).getText().toString());
        // Choosing the moment entry must both start AddMomentsActivity and close the popup.
        popup().getContentView().findViewById(R.id.ll_add_moments).performClick();
        started(main, AddMomentsActivity.class);
        assertFalse(popup().isShowing());

        // 派对 -> online goes straight to creation; offline needs an identified profile.
        main.findViewById(R.id.bottom_tv_add).performClick();
        popup().getContentView().findViewById(R.id.ll_add_party).performClick();
        popup().getContentView().findViewById(R.id.tv_popupwindow_add_party_online).performClick();
        // The "type" extra records which choice was made: "online" here, "offline" in the next
        // test.
        assertEquals("online", started(main, AddPartyActivity.class).getStringExtra("type"));
        main.findViewById(R.id.bottom_tv_add).performClick();
        popup().getContentView().findViewById(R.id.ll_add_party).performClick();
        // This member was never passed to HomeData.identify, so the offline choice leads to
        // AuthenticationActivity instead of party creation.
        popup().getContentView().findViewById(R.id.tv_popupwindow_add_party_offline).performClick();
        started(main, AuthenticationActivity.class);
        assertFalse(popup().isShowing());
    }

    @Test
    public void offlinePartyOpensForIdentifiedMemberAndBackAsksAgain() {
        String token = Members.create("13800000001", "小明", "1");
        // Identifying the member before launch is what lets the offline choice below reach
        // AddPartyActivity.
        HomeData.identify(token);
        MainActivity main = launchAs(token);
        main.findViewById(R.id.bottom_tv_add).performClick();
        popup().getContentView().findViewById(R.id.ll_add_party).performClick();
        popup().getContentView().findViewById(R.id.tv_popupwindow_add_party_offline).performClick();
        assertEquals("offline", started(main, AddPartyActivity.class).getStringExtra("type"));

        // The first back press only warns (a second one within 2 s ends the process).
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // isFinishing staying false shows that the single press only warned and did not close the
        // activity.
        assertFalse(main.isFinishing());
    }
}
