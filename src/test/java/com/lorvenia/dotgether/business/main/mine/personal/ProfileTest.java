/*
 * Tests a member's homepage, reached from the Mine tab's charm strip, and the personal information
 * screen, both for another member and for the logged-in member. Each test first seeds the test
 * backend through `Members`, `MineData`, `PartyData`, `MomentData` or `call()`, then logs in with
 * the returned token. `mine()` stores the launched activity in `main`, which `topHomepage()` and
 * the tests then pass to `next()`, so `mine()` must run before `topHomepage()`. Some tests point
 * the `dotgether.server` or `java.io.tmpdir` system property somewhere unusable to force a network
 * or storage failure.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import static com.lorvenia.dotgether.business.main.mine.MineTest.call;
import static com.lorvenia.dotgether.business.main.mine.MineTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.account.ChooseCityActivity;
import com.lorvenia.dotgether.business.account.ChooseJob1Activity;
import com.lorvenia.dotgether.business.account.ChooseJob2Activity;
import com.lorvenia.dotgether.business.account.ChooseProvinceActivity;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.util.ActivityNavigator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.Members;
import backend.MineData;
import backend.MomentData;
import backend.PartyData;

/** A member's homepage and information screens, and editing my own: avatar, hometown, job, tags. */
public class ProfileTest extends AppTestCase {

    /**
     * Holds the activity started by the latest `mine()` call, or by `launchAs` directly in one
     * test. Starts of the next activity are looked up from it.
     */
    private MainActivity main;

    /** Logs in and opens the Mine tab; its charm strip's first row is the member with most charm. */
    private View mine(String token) {
        main = launchAs(token);
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        // Returns the fragment's root view rather than the activity, so callers look up Mine-tab
        // views inside it.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Waits for the strip to have at least one row, then opens row 0. It then waits until the
     * homepage name text is non-empty, which means the profile has arrived, so callers can assert
     * its fields straight away.
     */
    private PersonalHomepageActivity topHomepage(View mine) {
        final RecyclerView strip = (RecyclerView) mine.findViewById(R.id.rv_mine_master);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getAdapter().getItemCount() > 0;
            }
        });
        row(strip, 0).findViewById(R.id.ll_item_master_list_container).performClick();
        final PersonalHomepageActivity home = next(main, PersonalHomepageActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.tv_personal_homepage_name).length() > 0;
            }
        });
        return home;
    }

    /** Scrolls the list to its end, then drags it on, as a user does to see more. */
    private static void bottom(RecyclerView list) {
        // `scrollBy` stops at the end of the content, so a large offset reaches the last row
        // whatever the item count.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 100);
    }

    @Test
    public void homepageShowsTheirPartiesAndMomentsAndFollowsAndMessages() throws Exception {
        // The other member's moment and party are created before this member logs in, so they
        // exist when the homepage loads.
        String other = Members.create("13800000002", "小红", "0");
        call("POST", "/api/v1/moment/moments", other, "{\"content\":\"今天天气好\"}");
        // Times are whole seconds since the epoch, sent as strings. If now were 1000 s, start
        // would be "4600" and end "8200", so the party starts one hour ahead and lasts one hour.
        call("POST", "/api/v1/activity/activity-main", other, "{\"title\":\"爬山\",\"location\":\"香山\",\"start_time\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"end_time\":\"" + (System.currentTimeMillis() / 1000 + 7200)
                + "\",\"total_count\":\"5\"}");
        String me = Members.create("13800000001", "小明", "1");
        final PersonalHomepageActivity home = topHomepage(mine(me));
        assertEquals("小红", text(home, R.id.tv_personal_homepage_name));
        assertEquals("K1", text(home, R.id.tv_personal_homepage_rank));
        assertEquals("25", text(home, R.id.tv_personal_homepage_charm));
        final RecyclerView parties = (RecyclerView) home.findViewById(R.id.rv_personal_homepage_party);
        final RecyclerView moments = (RecyclerView) home.findViewById(R.id.rv_personal_homepage_moments);
        waitFor(count(parties, 1));
        // Switching to the moments tab loads that list and hides the party list, as checked two
        // lines on.
        home.findViewById(R.id.rl_personal_homepage_moments).performClick();
        waitFor(count(moments, 1));
        assertEquals(View.GONE, parties.getVisibility());

        // The follow is expected to update both the label and the app's cached profile of the
        // logged-in member, whose followee count goes from none to "1".
        home.findViewById(R.id.tv_personal_homepage_follow).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.tv_personal_homepage_follow).equals("已关注");
            }
        });
        assertFalse(home.findViewById(R.id.tv_personal_homepage_follow).isEnabled());
        assertEquals("1", BaseApplication.getInstance().getProfile().followees_count);

        // someone else's information is read-only: no edit marks, rows open nothing
        home.findViewById(R.id.iv_personal_homepage_avatar).performClick();
        PersonalInformationActivity info = next(home, PersonalInformationActivity.class);
        assertEquals("小红的个人信息", text(info, R.id.tv_personal_information_title));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.itv_personal_information_name).getVisibility());
        int[] rows = {R.id.ll_personal_information_avatar, R.id.ll_personal_information_name, R.id.ll_personal_information_hometown,
                R.id.ll_personal_information_job, R.id.ll_personal_information_tag};
        // All five rows are tapped before checking. On the member's own screen the avatar row
        // opens a popup, so a null popup here shows that none of them reacted.
        for (int id : rows) {
            info.findViewById(id).performClick();
        }
        assertNull(shadowOf(info).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        assertEquals(View.VISIBLE, home.findViewById(R.id.itv_personal_homepage_send_msg).getVisibility());
        // Opening the chat passes the other member's code as the peer id and finishes the
        // homepage.
        home.findViewById(R.id.itv_personal_homepage_send_msg).performClick();
        LCIMConversationActivity chat = next(home, LCIMConversationActivity.class);
        assertEquals(Members.code(other), chat.getIntent().getStringExtra(LCIMConstants.PEER_ID));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homepageTabsPageAtTheBottomEachWithItsOwnPages() throws Exception {
        String other = Members.create("13800000002", "小红", "0");
        // 11 parties and 11 moments are created so that each list shows 10 on its first load and
        // fetches the 11th only after scrolling to the bottom.
        for (int i = 0; i < 11; i++) {
            PartyData.create(other, "爬山" + i, "noneed", 5, false);
            MomentData.post(other, "今天天气好" + i);
        }
        final PersonalHomepageActivity home = topHomepage(mine(Members.create("13800000001", "小明", "1")));
        final RecyclerView parties = (RecyclerView) home.findViewById(R.id.rv_personal_homepage_party);
        final RecyclerView moments = (RecyclerView) home.findViewById(R.id.rv_personal_homepage_moments);
        waitFor(count(parties, 10));
        bottom(parties);
        waitFor(count(parties, 11));

        // The moments tab is tapped while the reloaded parties' reply is still to be handled.
        settle();
        // Tapping the parties tab reloads that list. The loop waits up to 2000 × 5 ms = 10 s for
        // the main looper to have queued work, which means the reply is pending when the moments
        // tab is tapped.
        home.findViewById(R.id.rl_personal_homepage_party).performClick();
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        // The moments list must still page on its own: 10 first, then 11 after scrolling,
        // unaffected by the party reply handled meanwhile.
        home.findViewById(R.id.rl_personal_homepage_moments).performClick();
        waitFor(count(moments, 10));
        bottom(moments);
        waitFor(count(moments, 11));
    }

    @Test
    public void homepageTapsBeforeTheProfileHasArrivedDoNothing() {
        String other = Members.create("13800000002", "小红", "0");
        main = launchAs(Members.create("13800000001", "小明", "1"));
        // The connection is down, so the profile never arrives.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        ActivityNavigator.openPersonalHomepage(main, Members.code(other));
        PersonalHomepageActivity home = next(main, PersonalHomepageActivity.class);
        // Settling lets the failed profile request complete before the taps.
        settle();
        home.findViewById(R.id.tv_personal_homepage_follow).performClick();
        home.findViewById(R.id.iv_personal_homepage_avatar).performClick();
        home.findViewById(R.id.itv_personal_homepage_send_msg).performClick();
        settle();
        // None of the three taps started an activity. The message button, which finishes the
        // homepage when it works, left it open.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void blockedMemberHomepageOffersNoMessage() throws Exception {
        String other = Members.create("13800000002", "小红", "0");
        // Giving this member charm puts her first in the charm strip, which is the row that
        // `topHomepage()` opens.
        MineData.charm(other, 10);
        String me = Members.create("13800000001", "小明", "1");
        // The block is posted by the logged-in member before the homepage is opened, so the
        // homepage loads already knowing about it.
        call("POST", "/api/v1/member/members/" + Members.code(other) + "/block", me, "");
        PersonalHomepageActivity home = topHomepage(mine(me));
        assertEquals("+ 关注", text(home, R.id.tv_personal_homepage_follow));
        assertEquals(View.GONE, home.findViewById(R.id.itv_personal_homepage_send_msg).getVisibility());
    }

    @Test
    public void myInformationTakesAvatarFromStorageHometownAndJob() throws Exception {
        View mine = mine(Members.create("13800000001", "小明", "1"));
        mine.findViewById(R.id.iv_mine_avatar).performClick();
        final PersonalInformationActivity info = next(main, PersonalInformationActivity.class);
        assertEquals("我的个人信息", text(info, R.id.tv_personal_information_title));

        // The avatar row opens a popup, and its upload button starts an `ACTION_PICK` request for
        // a result, checked below.
        info.findViewById(R.id.ll_personal_information_avatar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.upload_photo).performClick();
        // An 8×8 PNG is written to a temporary file to stand as the picked photo.
        File png = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked file's URI makes the screen start a crop request whose data is that
        // same URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(png), crop.getData());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BaseApplication.getInstance().getProfile().profile.avatar.startsWith("file://");
            }
        });
        assertTrue(new File(Uri.parse(BaseApplication.getInstance().getProfile().profile.avatar).getPath()).isFile());

        info.findViewById(R.id.ll_personal_information_hometown).performClick();
        // The province list is awaited until it holds more than two items before position 2 is
        // chosen, and the city list follows from that choice.
        final ChooseProvinceActivity province = next(info, ChooseProvinceActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) province.findViewById(R.id.lv_choose_province)).getAdapter().getCount() > 2;
            }
        });
        ((ListView) province.findViewById(R.id.lv_choose_province)).performItemClick(null, 2, 0);
        // The hometown label is checked as province and city joined without a separator.
        ChooseCityActivity city = next(province, ChooseCityActivity.class);
        ((ListView) city.findViewById(R.id.lv_choose_city)).performItemClick(null, 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.tv_personal_information_hometown).equals("广东省深圳市");
            }
        });

        info.findViewById(R.id.ll_personal_information_job).performClick();
        // Job selection has two levels: position 0 of the first list, then position 1 of the
        // second.
        final ChooseJob1Activity job1 = next(info, ChooseJob1Activity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) job1.findViewById(R.id.lv_choose_job)).getAdapter().getCount() > 0;
            }
        });
        ((ListView) job1.findViewById(R.id.lv_choose_job)).performItemClick(null, 0, 0);
        ChooseJob2Activity job2 = next(job1, ChooseJob2Activity.class);
        ((ListView) job2.findViewById(R.id.lv_choose_job)).performItemClick(null, 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.tv_personal_information_job).equals("产品经理");
            }
        });
        // Besides the labels, the app's cached profile must hold the chosen city and job.
        ProfileBean profile = BaseApplication.getInstance().getProfile();
        assertEquals("深圳市", profile.profile.hometown_detail.city);
        assertEquals("产品经理", profile.profile.job);
    }

    @Test
    public void tagsAreChosenByCategoryAndPostedNoneChosenIsRefused() {
        View mine = mine(Members.create("13800000001", "小明", "1"));
        mine.findViewById(R.id.ll_mine_personal).performClick();
        final PersonalInformationActivity info = next(main, PersonalInformationActivity.class);
        info.findViewById(R.id.ll_personal_information_tag).performClick();
        final UpdateTagActivity tags = next(info, UpdateTagActivity.class);
        final RecyclerView groups = (RecyclerView) tags.findViewById(R.id.rv_update_tag_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getItemCount() > 1;
            }
        });
        // Submitting with nothing chosen shows a toast and leaves the editor open.
        tags.findViewById(R.id.tv_update_tag_submit).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());

        // Chooses the first tag in each of the first two groups, so exactly two are posted.
        for (int group = 0; group < 2; group++) {
            RecyclerView inner = (RecyclerView) row(groups, group).findViewById(R.id.rv_item_tag_list);
            row(inner, 0).findViewById(R.id.ll_item_tag_container).performClick();
        }
        tags.findViewById(R.id.tv_update_tag_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the editor closing and the count on the information screen, since
                // the count updates from the reply.
                return tags.isFinishing() && text(info, R.id.tv_personal_information_tag_count).equals("2");
            }
        });
        assertEquals("[篮球, 流行]", BaseApplication.getInstance().getProfile().tags_list.toString());
    }

    @Test
    public void failedAvatarUploadIsReportedAndCertificationAsksForItsLinkAgain() throws Exception {
        View mine = mine(Members.create("13800000001", "小明", "1"));
        mine.findViewById(R.id.iv_mine_avatar).performClick();
        PersonalInformationActivity info = next(main, PersonalInformationActivity.class);
        // Kept so the failed upload can be shown to leave the avatar unchanged.
        String avatar = BaseApplication.getInstance().getProfile().profile.avatar;
        info.findViewById(R.id.ll_personal_information_avatar).performClick();
        popup().getContentView().findViewById(R.id.upload_photo).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///tmp/avatar.png")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The photo store cannot be written: a file stands where its folder would be.
        String tmp = System.getProperty("java.io.tmpdir");
        // Pointing the temporary directory at an existing plain file makes writing the photo there
        // fail. The `finally` block restores the path even if delivering the result throws.
        System.setProperty("java.io.tmpdir", File.createTempFile("blocked", "").getPath());
        try {
            shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        waitForToast("头像上传失败");
        settle();
        // After the failure toast, settling and comparing shows that the cached profile's avatar
        // was not replaced.
        assertEquals(avatar, BaseApplication.getInstance().getProfile().profile.avatar);

        // The certification link cannot be fetched while the connection is down; a later tap asks again.
        String server = System.getProperty("dotgether.server");
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        info.findViewById(R.id.ll_personal_information_authentication).performClick();
        final AuthenticationActivity auth = next(info, AuthenticationActivity.class);
        // Lets the failing link request finish while the server is still unreachable, before the
        // address is restored.
        finishBackgroundWork();
        System.setProperty("dotgether.server", server);
        // Each poll taps the button again and succeeds once a popup with the confirm view appears.
        // This shows that the earlier failure did not stop later taps from fetching.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                auth.findViewById(R.id.tv_authentication_button).performClick();
                return popup().getContentView().findViewById(R.id.tv_popupwindow_zhifubao_confirm) != null;
            }
        });
    }

    @Test
    public void tagPickedAgainAfterItsGroupIsRedrawnIsUnpicked() {
        View mine = mine(Members.create("13800000001", "小明", "1"));
        mine.findViewById(R.id.ll_mine_personal).performClick();
        PersonalInformationActivity info = next(main, PersonalInformationActivity.class);
        info.findViewById(R.id.ll_personal_information_tag).performClick();
        final UpdateTagActivity tags = next(info, UpdateTagActivity.class);
        final RecyclerView groups = (RecyclerView) tags.findViewById(R.id.rv_update_tag_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getItemCount() > 1;
            }
        });
        // Each row() binds the group afresh, as when it is scrolled away and back.
        for (int group : new int[] {0, 0, 1}) {
            RecyclerView inner = (RecyclerView) row(groups, group).findViewById(R.id.rv_item_tag_list);
            row(inner, 0).findViewById(R.id.ll_item_tag_container).performClick();
        }
        tags.findViewById(R.id.tv_update_tag_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tags.isFinishing();
            }
        });
        assertEquals("[流行]", BaseApplication.getInstance().getProfile().tags_list.toString());
    }
}
