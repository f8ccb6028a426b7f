/*
 * Drives the settings screens through Robolectric against the backend whose address is in the
 * "dotgether.server" property, after seeding members and data through the backend helpers. Most
 * tests create a member, call openSettings(token) to launch MainActivity as that member and reach
 * SettingActivity, then click into a sub-screen. They check either an immediate toast for a local
 * validation, or wait for a toast, visibility change or stored record once a server reply comes
 * back. The field main links the helpers: openSettings() and fragment() both read it, so it must
 * be set first. Tests that change the "backend.version" property clear it in a finally block so
 * later tests see the backend's default offer.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.account.BannerActivity;
import com.lorvenia.dotgether.business.account.LoginActivity;
import com.lorvenia.dotgether.business.account.SplashActivity;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.support.service.DownloadService;
import com.lorvenia.dotgether.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.HomeData;
import backend.Members;
import backend.SettingsData;

/**
 * Settings, from the Mine tab: account and security, privacy, feedback, updates, clearing and
 * logging out.
 */
public class SettingsTest extends AppTestCase {

    /**
     * Set by openSettings(token) or directly by launchAs; openSettings() and fragment()
     * dereference it, so a test has to launch before using either.
     */
    private MainActivity main;

    private SettingActivity openSettings(String token) {
        main = launchAs(token);
        return openSettings();
    }

    /**
     * Works from whatever screen main shows: tapping the fourth bottom tab swaps in the Mine
     * fragment. settle runs before the lookup so the swapped-in fragment's view is the one
     * searched for the settings entry.
     */
    private SettingActivity openSettings() {
        main.findViewById(R.id.bottom_tap_4).performClick();
        settle();
        fragment().getView().findViewById(R.id.ll_mine_setting).performClick();
        return next(main, SettingActivity.class);
    }

    /**
     * Returns the fragment in the container at call time. After the fourth tab that is the Mine
     * fragment, and after the third it is the conversation list, which conversationCount relies
     * on.
     */
    private Fragment fragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the latest toast without waiting. That only fits messages shown before any request is
     * sent, such as empty-field checks; replies from the server go through waitForToast instead.
     */
    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeMobileWithSmsCode() {
        String token = Members.create("13800000001", "小明", "1");
        // This second member owns 13800000003, so asking for a code for that number is refused as
        // already registered.
        Members.create("13800000003", "小红", "2");
        SettingActivity settings = openSettings(token);
        settings.findViewById(R.id.ll_setting_tab_1).performClick();
        AccountAndSafeActivity account = next(settings, AccountAndSafeActivity.class);
        assertEquals("13800000001", ((TextView) account.findViewById(R.id.tv_account_safe_mobile)).getText().toString());
        account.findViewById(R.id.tv_account_safe_mobile_update).performClick();
        UpdateMobileActivity update = next(account, UpdateMobileActivity.class);

        // Submitting with the new-number field empty is caught on the screen before the code field
        // is checked.
        update.findViewById(R.id.tv_update_mobile_submit).performClick();
        toast("请输入新手机号");
        type(update, R.id.edt_update_mobile_new, "13800000003");
        update.findViewById(R.id.tv_update_mobile_send_code).performClick();
        waitForToast("手机号已注册");
        type(update, R.id.edt_update_mobile_new, "13900000002");
        update.findViewById(R.id.tv_update_mobile_submit).performClick();
        toast("请输入验证码");
        // Sending a code to a free number succeeds, and the send button is then disabled.
        update.findViewById(R.id.tv_update_mobile_send_code).performClick();
        waitForToast("短信已发送");
        assertFalse(update.findViewById(R.id.tv_update_mobile_send_code).isEnabled());
        // A code the backend did not issue is refused by the server, and the screen stays open for
        // another try.
        type(update, R.id.edt_update_mobile_code, "12345");
        update.findViewById(R.id.tv_update_mobile_submit).performClick();
        waitForToast("验证码错误");
        assertFalse(update.isFinishing());

        // Members.smsCode supplies the code the backend holds for this number and the "transfer"
        // purpose, so this submit is accepted and the screen finishes.
        type(update, R.id.edt_update_mobile_code, Members.smsCode("13900000002", "transfer"));
        update.findViewById(R.id.tv_update_mobile_submit).performClick();
        waitForToast("修改完毕");
        assertTrue(update.isFinishing());
        // Opening the account screen again reads the number afresh, so seeing the new number shows
        // the change was stored rather than only shown.
        settings.findViewById(R.id.ll_setting_tab_1).performClick();
        account = next(settings, AccountAndSafeActivity.class);
        assertEquals("13900000002", ((TextView) account.findViewById(R.id.tv_account_safe_mobile)).getText().toString());
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
        settings.findViewById(R.id.ll_setting_tab_1).performClick();
        AccountAndSafeActivity account = next(settings, AccountAndSafeActivity.class);
        account.findViewById(R.id.tv_account_safe_password_update).performClick();
        final UpdatePasswordActivity update = next(account, UpdatePasswordActivity.class);
        View submit = update.findViewById(R.id.tv_update_password_submit);

        // The local checks run in a fixed order: an empty old password first, then an empty new
        // password, then a new password and confirmation that don't match. Each click here fills
        // one more field to reach the next check.
        submit.performClick();
        toast("请输入旧密码");
        type(update, R.id.edt_update_password_old, "wrong12");
        submit.performClick();
        toast("请输入新密码");
        type(update, R.id.edt_update_password_new, "newpass1");
        type(update, R.id.edt_update_password_new_confirm, "newpass2");
        submit.performClick();
        toast("新密码两次输入不一致");
        // A wrong old password is refused by the server; the screen stays open and says why.
        type(update, R.id.edt_update_password_new_confirm, "newpass1");
        submit.performClick();
        waitForToast("原密码错误");
        assertFalse(update.isFinishing());

        // The test relies on secret1 being the password Members.create gave this member; with it,
        // the server accepts the change.
        type(update, R.id.edt_update_password_old, "secret1");
        submit.performClick();
        waitForToast("修改完毕");
        assertTrue(update.isFinishing());

        // LoginActivity is built fresh, with these two permissions granted to the application
        // beforehand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_login_mobile, "13800000001");
        type(login, R.id.edt_login_password, "newpass1");
        login.findViewById(R.id.tv_login_login).performClick();
        // Reaching MainActivity with the new password proves the server stored it.
        next(login, MainActivity.class);
    }

    @Test
    public void locationSharingHidesMeFromNearby() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        String other = Members.create("13800000002", "小红", "2");
        // The points differ by 0.0013° of latitude (about 145 m) and 0.0025° of longitude (about
        // 213 m at this latitude), so they are roughly 260 m apart and each member is near the
        // other.
        HomeData.locate(token, 39.9087, 116.3975);
        HomeData.locate(other, 39.9100, 116.4000);
        SettingActivity settings = openSettings(token);
        settings.findViewById(R.id.ll_setting_tab_3).performClick();
        SecretSettingActivity secret = next(settings, SecretSettingActivity.class);
        secret.findViewById(R.id.ll_secret_setting_location).performClick();
        final LocationSecretActivity location = next(secret, LocationSecretActivity.class);
        // The enabled mark appearing means the screen has loaded the current setting, which starts
        // out as sharing on.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return location.findViewById(R.id.itv_location_secret_enable).getVisibility() == View.VISIBLE;
            }
        });
        // Asks the backend directly, as the other member, whether this member's code is in their
        // nearby list.
        assertTrue(get("member/members/nearest", other).contains(Members.code(token)));

        location.findViewById(R.id.ll_location_secret_disable).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return location.findViewById(R.id.itv_location_secret_disable).getVisibility() == View.VISIBLE;
            }
        });
        // Only one of the two marks shows at a time.
        assertEquals(View.GONE, location.findViewById(R.id.itv_location_secret_enable).getVisibility());
        // After sharing is turned off, the backend leaves this member out of the other member's
        // nearby list.
        assertFalse(get("member/members/nearest", other).contains(Members.code(token)));
    }

    @Test
    public void feedbackNeedsMoreThanFiveCharacters() {
        SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
        settings.findViewById(R.id.ll_setting_tab_4).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        // This text is five characters long and is refused on the screen; the seven-character text
        // below is accepted. That fits a rule of more than five.
        type(feedback, R.id.edt_feedback_content, "太卡了啊!");
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        toast("描述不符合要求");
        type(feedback, R.id.edt_feedback_content, "地图打开太慢了");
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        // SettingsData.feedback lists what the backend stored, and it must hold just the accepted
        // text and not the refused one.
        assertEquals(Arrays.<Object>asList("地图打开太慢了"), SettingsData.feedback());
    }

    @Test
    public void updateCheckDownloadsTheNewVersion() throws Exception {
        final SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
        // The new-version mark becomes visible once the version check on opening the screen finds
        // a newer version on the backend.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(R.id.tv_setting_new).getVisibility() == View.VISIBLE;
            }
        });
        settings.findViewById(R.id.ll_setting_tab_update).performClick();
        popup().getContentView().findViewById(R.id.tv_popupwindow_update_confirm).performClick();
        // Robolectric only records a started service, so the test checks that the intent targets
        // DownloadService, then builds the service from that intent and runs one start command
        // itself.
        Intent intent = shadowOf(settings).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());

        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // The download is written asynchronously to dotgether.apk in the service's external files
        // folder. The wait ends only when the file exists and its full UTF-8 text equals the
        // backend's served content.
        final File apk = new File(service.getExternalFilesDir(null), "dotgether.apk");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return apk.exists() && new String(Files.readAllBytes(apk.toPath()), "UTF-8").equals("DOTGETHER-APK 1.1.0");
            }
        });
    }

    @Test
    public void updateCheckWithoutNewerVersion() {
        // With the backend offering 1.0.0, the installed version is not older, so no update is
        // offered. The finally block clears the property for later tests.
        System.setProperty("backend.version", "1.0.0");
        try {
            SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
            // settle lets the version check complete before the INVISIBLE check, which would
            // otherwise pass before any reply arrived.
            settle();
            assertEquals(View.INVISIBLE, settings.findViewById(R.id.tv_setting_new).getVisibility());
            settings.findViewById(R.id.ll_setting_tab_update).performClick();
            toast("已经是最新版了~");
        } finally {
            System.clearProperty("backend.version");
        }
    }

    @Test
    public void updateCheckSendsTheInstalledVersion() {
        // An older install than the offered 1.0.0 is offered the update.
        System.setProperty("backend.version", "1.0.0");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Changes the version name in Robolectric's package manager before the settings screen
            // opens, because the version check runs when that screen opens. 0.9 is older than the
            // offered 1.0.0, so the mark shows.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
            final SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return settings.findViewById(R.id.tv_setting_new).getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            System.clearProperty("backend.version");
        }
    }

    @Test
    public void clearCacheAndConversations() throws Exception {
        String token = Members.create("13800000001", "小明", "1");
        String other = Members.create("13800000002", "小红", "2");
        // Seeds one conversation in the local IM store whose members are both codes, so the
        // conversation list has something to clear.
        AVIMStore.createConversation(Members.code(other), Arrays.asList(Members.code(other), Members.code(token)),
                "", new HashMap<String, Object>());
        main = launchAs(token);
        main.findViewById(R.id.bottom_tap_3).performClick();
        // Waiting until the conversation tab shows the one conversation makes the later count of 0
        // show that it was cleared rather than never loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return conversationCount() == 1;
            }
        });
        // The no-argument openSettings reuses main, which was launched just above.
        SettingActivity settings = openSettings();

        // Glide keeps one instance and one disk cache per process, made with an earlier test's
        // data folder: drop both.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        // The stale file sits in Glide's disk cache folder under the cache dir; it vanishing shows
        // that clearing the cache reached the disk. Deletion runs after the popup closes, hence
        // the wait.
        final File cached = new File(settings.getCacheDir(), "image_manager_disk_cache/stale.0");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        settings.findViewById(R.id.ll_setting_tab_6).performClick();
        PopupWindow clearCache = popup();
        clearCache.getContentView().findViewById(R.id.tv_setting_clear_cache_confirm).performClick();
        assertFalse(clearCache.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cached.exists();
            }
        });

        settings.findViewById(R.id.ll_setting_tab_7).performClick();
        PopupWindow clearConversations = popup();
        clearConversations.getContentView().findViewById(R.id.tv_setting_clear_conversation_confirm).performClick();
        assertFalse(clearConversations.isShowing());
        // Returning to the conversation tab rebuilds its list, which must now be empty.
        main.findViewById(R.id.bottom_tap_3).performClick();
        settle();
        assertEquals(0, conversationCount());
    }

    /**
     * Needs the conversation fragment in the container, which means the third tab was tapped last.
     */
    private int conversationCount() {
        RecyclerView list = (RecyclerView) fragment().getView().findViewById(R.id.rv_conversation_list);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void logOutThenLauncherShowsWelcome() {
        SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
        settings.findViewById(R.id.tv_setting_exit).performClick();
        popup().getContentView().findViewById(R.id.tv_setting_exit_confirm).performClick();
        // Logging out empties the stored token and returns to the login screen.
        assertEquals("", PrefsHelper.getString(settings, PrefsHelper.tokenCacheKey));
        next(settings, LoginActivity.class);

        // A fresh launch through SplashActivity, with no token stored, goes to BannerActivity
        // instead of the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, BannerActivity.class);
    }

    @Test
    public void staticPagesAndPrivacyMenu() {
        SettingActivity settings = openSettings(Members.create("13800000001", "小明", "1"));
        settings.findViewById(R.id.ll_setting_tab_2).performClick();
        NotificationSettingActivity notification = next(settings, NotificationSettingActivity.class);
        notification.findViewById(R.id.itv_notification_setting_back).performClick();
        assertTrue(notification.isFinishing());
        settings.findViewById(R.id.ll_setting_tab_5).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        about.findViewById(R.id.itv_about_back).performClick();
        assertTrue(about.isFinishing());
        settings.findViewById(R.id.ll_setting_tab_3).performClick();
        SecretSettingActivity secret = next(settings, SecretSettingActivity.class);
        // SecretSettingActivity is not finished between taps, so both entries open from the same
        // menu.
        secret.findViewById(R.id.ll_secret_setting_blacklist).performClick();
        next(secret, BlacklistActivity.class);
        secret.findViewById(R.id.ll_secret_setting_location).performClick();
        next(secret, LocationSecretActivity.class);
    }

    @Test
    public void blacklistPagesAndUnblock() {
        String token = Members.create("13800000001", "小明", "1");
        // i runs from 0 to 10, giving numbers 13900000010 to 13900000020. That is 11 blocked
        // members, one more than the first page of 10.
        for (int i = 0; i < 11; i++) {
            SettingsData.block(token, Members.create("139000000" + (10 + i), "拉黑" + i, "2"));
        }
        SettingActivity settings = openSettings(token);
        settings.findViewById(R.id.ll_setting_tab_3).performClick();
        SecretSettingActivity secret = next(settings, SecretSettingActivity.class);
        secret.findViewById(R.id.ll_secret_setting_blacklist).performClick();
        BlacklistActivity blacklist = next(secret, BlacklistActivity.class);
        final RecyclerView list = (RecyclerView) blacklist.findViewById(R.id.rv_blacklist);
        final BlacklistAdapter adapter = (BlacklistAdapter) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 10;
            }
        });
        // A short scroll mid-list fetches nothing; scrolling on to the last row fetches the next page.
        list.smoothScrollBy(0, 50);
        settle();
        assertEquals(10, adapter.getItemCount());
        // Position 9 is the last row of the first page, so reaching it loads the second page
        // holding the eleventh member.
        list.smoothScrollToPosition(9);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 11;
            }
        });

        // The first tap turns on choosing rows and shows the confirm button.
        blacklist.findViewById(R.id.tv_blacklist_unblock).performClick();
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.tv_blacklist_unblock_confirm).getVisibility());
        // Scrolling back to the top gives row 0 a view holder; findViewHolderForAdapterPosition
        // returns null for a row that is off screen.
        list.scrollToPosition(0);
        settle();
        // The name is kept before unblocking, because the rows shift once the list reloads.
        final String name = adapter.results.get(0).forbidden.profile.nickname;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itv_item_blacklist_choose).performClick();
        blacklist.findViewById(R.id.tv_blacklist_unblock_confirm).performClick();
        // The wait needs both the count back to 10 and the kept name gone, so it can't end on a
        // list that still holds the unblocked member.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (adapter.getItemCount() != 10) {
                    return false;
                }
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.results.get(i).forbidden.profile.nickname.equals(name)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The replacement server's answer to a GET made as the member of the token. */
    private static String get(String path, String token) throws Exception {
        // Builds the address from the server property plus /api/v1/ and the path, and sends the
        // member's token as a "Token" Authorization header.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dotgether.server") + "/api/v1/" + path).openConnection();
        connection.setRequestProperty("Authorization", "Token " + token);
        // The \A delimiter makes Scanner return the whole body as one token; an empty body would
        // make next() throw NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
