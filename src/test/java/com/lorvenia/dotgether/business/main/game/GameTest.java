/*
 * Exercises GameActivity, GameDetailActivity and GameRecordActivity against the backend helpers.
 * launch seeds the signed-in man and one woman, 莉莉, and registers a shadow accelerometer. shake
 * feeds that sensor one reading. openGame reaches the game from the home fragment, and loaded
 * waits until the draw counter reads 5. win shakes and waits until the counter reads 4 and the
 * result popup is up. The tests cover tag matching, the result card and vibration, the detail
 * buttons, refused and missed draws with the cool-down, and record paging, deletion and reload.
 */
package com.lorvenia.dotgether.business.main.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.business.main.mine.personal.PersonalHomepageActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.HomeData;
import backend.Members;

/** The shake game: draws, the result and its detail, and the draw records. */
public class GameTest extends AppTestCase {

    /**
     * A single sensor per test instance: launch registers it with the sensor manager and shake
     * sends events from it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Tokens set by launch. The tests read and change these members' backend data through them.
     */
    private String me, lily;

    /**
     * Joins the text of every child of the count container in order: children showing 1 and 6 give
     * "16", and an empty container gives "".
     */
    private static String count(GameActivity game) {
        ViewGroup digits = (ViewGroup) game.findViewById(R.id.ll_game_count_container);
        StringBuilder count = new StringBuilder();
        for (int i = 0; i < digits.getChildCount(); i++) {
            count.append(((TextView) digits.getChildAt(i)).getText());
        }
        return count.toString();
    }

    /**
     * Returns the milliseconds the shadow vibrator recorded for its last vibrate call. The tests
     * expect 300 after a draw and 0 when none happened.
     */
    private static long vibration() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        return shadowOf(vibrator).getMilliseconds();
    }

    /** A man (25, 广东省) and 莉莉 (25, 广东省, another star sign and job); the phone has an accelerometer. */
    private MainActivity launch() {
        // Both members are 25 and from 广东省, so age and hometown match. 莉莉's different star sign
        // and job appear as extra tags on her result card.
        me = Members.create("13800000001", "小明", "1");
        HomeData.set(me, "age", "25");
        HomeData.set(me, "province", "广东省");
        HomeData.set(me, "star_sign", "白羊座");
        HomeData.set(me, "job", "程序员");
        lily = Members.create("13800000002", "莉莉", "0");
        HomeData.set(lily, "age", "25");
        HomeData.set(lily, "province", "广东省");
        HomeData.set(lily, "star_sign", "天秤座");
        HomeData.set(lily, "job", "设计师");
        HomeData.set(lily, "slogan", "你好");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before launchAs, so the sensor exists from the activity's
        // start.
        shadowOf(sensors).addSensor(accelerometer);
        return launchAs(me);
    }

    private void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Each call sends one event with the same values and timestamp 1 to every registered
        // listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{20f, 3f, 9.8f}).setTimestamp(1).build());
    }

    private GameActivity openGame(MainActivity main) {
        // The fragment in the container must be the home fragment, because the game icon is looked
        // up inside its view.
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.iv_home_game).performClick();
        return loaded(next(main, GameActivity.class));
    }

    /** The game once its draw count has arrived: a shake before it would be overwritten by it. */
    private GameActivity loaded(final GameActivity game) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 5 is a new member's starting draw count here;
                // shakeDrawsAMatchingWomanAndShowsTheResult later expects 4 after one win.
                return count(game).equals("5");
            }
        });
        return game;
    }

    private View win(final GameActivity game) {
        shake();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring both the drop from 5 to 4 and a showing popup keeps a popup from an
                // earlier step from satisfying the wait.
                return count(game).equals("4") && popup().isShowing();
            }
        });
        return popup().getContentView();
    }

    @Test
    public void shakeDrawsAMatchingWomanAndShowsTheResult() {
        MainActivity main = launch();
        // 安娜 shares the province but is 30, so once age is a chosen tag she does not match and the
        // draw lands on 莉莉.
        String anna = Members.create("13800000003", "安娜", "0");
        HomeData.set(anna, "age", "30");
        HomeData.set(anna, "province", "广东省");
        final GameActivity game = openGame(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tag popup is opened only after all three tag views exist.
                return ((ViewGroup) game.findViewById(R.id.tcv_game_tag)).getChildCount() == 3;
            }
        });

        // Match on age and hometown; a third tag is refused.
        game.findViewById(R.id.tv_game_content_1).performClick();
        View tags = popup().getContentView();
        tags.findViewById(R.id.tv_popupwindow_game_age).performClick();
        tags.findViewById(R.id.tv_popupwindow_game_hometown).performClick();
        tags.findViewById(R.id.tv_popupwindow_game_star).performClick();
        // The star tag is a third choice and is refused, so the popup count stays at 2.
        assertEquals("2", text(tags, R.id.tv_popupwindow_game_count));
        // The two chosen tags fill the first two content slots in the order they were picked.
        assertEquals("年龄|家乡", text(game.getWindow().getDecorView(), R.id.tv_game_content_1) + "|"
                + text(game.getWindow().getDecorView(), R.id.tv_game_content_2));
        // Closed by an outside tap or back, the popup undoes the dim too.
        popup().dismiss();
        // Alpha back at 1 shows the window dimming applied while the popup was open has been
        // undone.
        assertEquals(1f, game.getWindow().getAttributes().alpha, 0f);

        View result = win(game);
        assertEquals("莉莉", text(result, R.id.tv_game_name));
        // The result tags read: age with 岁 appended, province, star sign, then job.
        assertEquals("25岁|广东省|天秤座|设计师", text(result, R.id.tv_game_tag_1) + "|" + text(result, R.id.tv_game_tag_2)
                + "|" + text(result, R.id.tv_game_tag_3) + "|" + text(result, R.id.tv_game_tag_4));
        // Backgrounds are compared by the drawable resource they were created from: the hometown
        // tag uses one shape and the star-sign tag another.
        assertEquals(R.drawable.shape_radius_color_6_full_tag,
                shadowOf(result.findViewById(R.id.tv_game_tag_2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_radius_color_15_full_tag,
                shadowOf(result.findViewById(R.id.tv_game_tag_3).getBackground()).getCreatedFromResId());
        // One win spends one draw (5 to 4), vibrates for 300 ms and writes one record.
        assertEquals(300, vibration());
        assertEquals(4, HomeData.draws(me));
        assertEquals(1, HomeData.logs(me).size());
        // The profile is fetched again: the daily shake task has paid its charm.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getInstance().getProfile().profile.charm.equals("5");
            }
        });
    }

    @Test
    public void resultOpensDetailToFollowChatAndHomepage() {
        GameActivity game = openGame(launch());
        // win leaves the result popup open, and its detail container opens GameDetailActivity for
        // the drawn member.
        win(game).findViewById(R.id.ll_nearby_detail_container).performClick();
        GameDetailActivity detail = next(game, GameDetailActivity.class);
        final View root = detail.getWindow().getDecorView();
        assertEquals("莉莉", text(root, R.id.tv_game_detail_name));
        assertEquals("K1", text(root, R.id.tv_game_detail_rank));
        assertEquals("25岁", text(root, R.id.tv_game_detail_tag_1));
        // The slogan set in launch is shown behind the 个性签名: prefix.
        assertEquals("个性签名:你好", text(root, R.id.tv_game_detail_slogan));

        root.findViewById(R.id.ll_game_detail_follow).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label changes only after the server answers, so it is awaited before the
                // backend is checked.
                return text(root, R.id.tv_game_detail_follow).equals("已关注");
            }
        });
        assertTrue(HomeData.follows(me, lily));

        root.findViewById(R.id.ll_game_detail_container).performClick();
        Intent homepage = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        // Both the homepage and chat intents identify 莉莉 by Members.code, not by her token.
        assertEquals(Members.code(lily), homepage.getStringExtra("id"));
        root.findViewById(R.id.ll_game_detail_sms).performClick();
        // A final copy so the anonymous Callable can read detail, which is not declared final.
        final GameDetailActivity finishing = detail;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finishing.isFinishing();
            }
        });
        // The chat intent is read only once the detail page is finishing, because the sms button
        // both finishes the page and starts the conversation.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(LCIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Members.code(lily), chat.getStringExtra(LCIMConstants.PEER_ID));
    }

    @Test
    public void refusedDrawIsSilentAndMissCoolsDown() {
        MainActivity main = launch();
        // With 莉莉 set to gender 1 there is no woman left to draw, so the draw that goes through
        // below is a miss.
        HomeData.set(lily, "gender", "1");
        openGame(main);

        // No draw left: the server refuses and nothing shows, but shaking works again.
        HomeData.draws(me, 0);
        // draws was set to 0 just above, so the server refuses this shake.
        shake();
        settle();
        // Neither a toast nor a vibration shows the refusal stays silent.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, vibration());
        HomeData.draws(me, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // shake runs on every check of the condition, so shaking repeats until one draw is
                // spent and the count drops from 2 to 1.
                shake();
                return HomeData.draws(me) == 1;
            }
        });

        // No woman to draw: a miss, then shakes are ignored for about 4 s.
        long missed = System.currentTimeMillis();
        // missed is taken right after that draw was seen, and the cool-down assertion below
        // measures from it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "没抽中".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A miss still vibrates for 300 ms.
        assertEquals(300, vibration());
        shake();
        settle();
        // A shake straight after the miss is ignored, so the count stays at 1.
        assertEquals(1, HomeData.draws(me));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shake();
                return HomeData.draws(me) == 0;
            }
        });
        // The repeated shakes spend the last draw only once at least 3000 ms have passed since
        // missed.
        assertTrue(System.currentTimeMillis() - missed >= 3000);
        // Both draws that went through were misses, so no record was written.
        assertEquals(0, HomeData.logs(me).size());
    }

    @Test
    public void recordsPageDeleteAndReloadAfterANewDraw() throws Exception {
        MainActivity main = launch();
        // 16 draws less the 11 spent below leaves 5, the count loaded waits for when the game is
        // later opened from this page.
        HomeData.draws(me, 16);
        for (int i = 0; i < 11; i++) {
            // Eleven records are made, one more than the first page of 10 the list loads.
            HomeData.draw(me, "0");
        }
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        // The records page opens from the game entry on the mine tab.
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.ll_mine_game).performClick();
        final GameRecordActivity records = next(main, GameRecordActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_game_record);
        final RecordListAdapter adapter = (RecordListAdapter) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 10;
            }
        });
        // A holder is created and bound directly for position 0, so the row can be checked without
        // depending on layout.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, RecordListAdapter.TYPE_NORMAL);
        adapter.onBindViewHolder(row, 0);
        // Row 0 shows 莉莉, the only woman, with her age tag.
        assertEquals("莉莉", text(row.itemView, R.id.tv_item_game_record_list_normal_name));
        assertEquals("25岁", text(row.itemView, R.id.tv_item_game_record_list_normal_tag_1));
        row.itemView.findViewById(R.id.tv_item_game_record_list_normal_detail).performClick();
        // The detail link passes 莉莉's code as the "id" extra.
        assertEquals(Members.code(lily), shadowOf(records).getNextStartedActivity().getStringExtra("id"));

        // A scroll mid-list keeps the page; scrolling to the bottom loads the next one.
        list.smoothScrollBy(0, 100);
        // The 100 px scroll stays away from the end, so after idling and background work the page
        // still holds 10 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        finishBackgroundWork();
        assertEquals(10, adapter.getItemCount());
        // A 10000 px scroll reaches the bottom and fetches the eleventh record.
        list.smoothScrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 11;
            }
        });

        // 整理: pick the newest record and delete it.
        final View choose = records.findViewById(R.id.tv_game_record_choose);
        choose.performClick();
        // Choose mode relabels the button 取消 and shows the bottom bar that holds delete.
        assertEquals("取消", ((TextView) choose).getText().toString());
        assertEquals(View.VISIBLE, records.findViewById(R.id.rl_game_record_bottom).getVisibility());
        // A TYPE_CHOOSE holder for position 0 is bound and tapped, selecting the first record.
        row = adapter.onCreateViewHolder(list, RecordListAdapter.TYPE_CHOOSE);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.ll_item_game_record_list_choose_container).performClick();
        // The id is saved before deleting, so the backend can be checked for its absence.
        final String newest = adapter.records.get(0).id;
        records.findViewById(R.id.tv_game_record_delete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button back at 整理 and the count down to 10 together show that the delete
                // finished and choose mode ended.
                return ((TextView) choose).getText().toString().equals("整理") && adapter.getItemCount() == 10;
            }
        });
        final List<String> logs = HomeData.logs(me);
        assertEquals(10, logs.size());
        // The backend keeps 10 of the 11 logs, and the deleted id is gone.
        assertFalse(logs.contains(newest));

        // Play from here: a win in the game reloads the records.
        records.findViewById(R.id.iv_game_record_play).performClick();
        // loaded waits for the 5 draws left by 16 − 11 above.
        win(loaded(next(records, GameActivity.class)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> now = HomeData.logs(me);
                // HomeData.logs ends with the newest entry, so the reloaded first page must start
                // with the record of this win and hold 10 rows again.
                return adapter.getItemCount() == 10 && adapter.records.get(0).id.equals(now.get(now.size() - 1));
            }
        });
    }
}
