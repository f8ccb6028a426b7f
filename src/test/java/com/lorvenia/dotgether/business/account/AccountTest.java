/*
 * Drives the account screens in Robolectric against the in-process server that AppTestCase starts.
 * Each test first puts its members straight into the store through Members, then walks from the
 * launcher to a form. It types into fields and clicks buttons like a user would. Results that come
 * back from the server arrive on other threads, so the test waits for them with waitForToast,
 * waitFor or next instead of checking at once. Checks made only on the device show their toast
 * during the click, so those are asserted right away.
 */
package com.lorvenia.dotgether.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorvenia.dotgether.AppTestCase;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Members;

/**
 * The account jobs from the launcher against the server: log in, register with an SMS code, reset
 * the password, and complete the personal information with the hometown and job pickers.
 */
public class AccountTest extends AppTestCase {

    @Test
    public void loginChecksTheFormThenOpensMain() {
        // Members.create gives this member the password "secret1", which is what the last,
        // successful login types.
        Members.create("13800000001", "小明", "1");
        LoginActivity login = fromWelcome(R.id.tv_banner_login, LoginActivity.class);
        // Granted before any click, so they are already held when MainActivity is created at the
        // end of the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Ten digits, one short of a mobile number, so the form refuses it before any request and
        // the toast is there as soon as the click returns.
        type(login, R.id.edt_login_mobile, "1380000000");
        type(login, R.id.edt_login_password, "secret1");
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals("手机号不符合要求", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_login_mobile, "13800000001");
        type(login, R.id.edt_login_password, "secret9");
        login.findViewById(R.id.tv_login_login).performClick();
        // A wrong password does reach the server, so the refusal arrives later and has to be
        // waited for.
        waitForToast("手机号或密码错误");

        // With the server out of reach the spinner closes too and the failure shows.
        String server = System.getProperty("dotgether.server");
        // Nothing listens on port 1 of the loopback address, so the connection is refused. The
        // saved address is put back before the final login so that login reaches the server again.
        System.setProperty("dotgether.server", "http://127.0.0.1:1");
        login.findViewById(R.id.tv_login_login).performClick();
        waitForToast("登录失败");
        // The latest dialog is the progress spinner; it must be closed on the failure path as well
        // as on a reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("dotgether.server", server);

        type(login, R.id.edt_login_password, "secret1");
        login.findViewById(R.id.tv_login_login).performClick();
        next(login, MainActivity.class);
        assertEquals("小明", BaseApplication.getInstance().getProfile().profile.nickname);
        // The token the app holds in memory is the same one it saved, so a later launch logs in as
        // this member.
        assertEquals(BaseApplication.getInstance().getToken(), PrefsHelper.getString(login, PrefsHelper.tokenCacheKey));
    }

    @Test
    public void registerWithSmsCodeOpensPersonalInformation() {
        Members.create("13800000001", "小明", "1");
        final RegisterActivity register = fromWelcome(R.id.tv_banner_register, RegisterActivity.class);
        register.findViewById(R.id.tv_register_agreement).performClick();
        // The agreement opens as a VIEW intent for a web page rather than as an app screen, so it
        // is read straight away without waiting.
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertTrue(agreement.getDataString().endsWith("/supports/service-agreement.html"));

        // A number already taken is refused as it reaches 11 digits, and no code can be sent.
        type(register, R.id.edt_register_mobile, "13800000001");
        waitForToast("手机号已注册");
        register.findViewById(R.id.tv_register_send_code).performClick();
        assertEquals("手机号不符合要求", ShadowToast.getTextOfLatestToast());

        type(register, R.id.edt_register_mobile, "13900000002");
        // The warning line switches to the "correct" string only after the server reports that the
        // number is free; sending a code before then would be refused.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(register, R.id.itv_register_warn).equals(register.getString(R.string.correct));
            }
        });
        register.findViewById(R.id.tv_register_send_code).performClick();
        assertFalse(register.findViewById(R.id.tv_register_send_code).isEnabled());
        waitForToast("短信已发送");
        // The button stays off after the SMS is sent, because the send-code countdown runs next;
        // AppTestCase cancels that countdown's timer after the test.
        assertFalse(register.findViewById(R.id.tv_register_send_code).isEnabled());

        // A password with signs that a form body encodes is kept as typed.
        type(register, R.id.edt_register_password, "se&cr+et=2%");
        // The code the server logged for this number under the "register" context, so it always
        // matches.
        type(register, R.id.edt_register_code, Members.smsCode("13900000002", "register"));
        register.findViewById(R.id.tv_register_register).performClick();
        next(register, AddPersonalInformationActivity.class);
        assertTrue(register.isFinishing());
        assertEquals("13900000002", BaseApplication.getInstance().getProfile().mobile);
        assertFalse(PrefsHelper.getString(register, PrefsHelper.tokenCacheKey).isEmpty());
        // Logs in directly through the API with an empty token to show the server stored the
        // password exactly as typed.
        assertTrue(Members.call("", "POST", "auth/login", "{\"username\": \"13900000002\", \"password\": \"se&cr+et=2%\"}").contains("token"));
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogin() {
        Members.create("13800000001", "小明", "1");
        LoginActivity login = fromWelcome(R.id.tv_banner_login, LoginActivity.class);
        login.findViewById(R.id.tv_login_modify_password).performClick();
        ModifyPasswordActivity modify = next(login, ModifyPasswordActivity.class);

        // The send button is off while a request is pending, and on again after a refusal.
        type(modify, R.id.edt_modify_password_mobile, "13900000009");
        // 13900000009 has no member, so the server refuses it.
        modify.findViewById(R.id.tv_modify_password_send_code).performClick();
        assertFalse(modify.findViewById(R.id.tv_modify_password_send_code).isEnabled());
        waitForToast("手机号错误");
        assertTrue(modify.findViewById(R.id.tv_modify_password_send_code).isEnabled());

        type(modify, R.id.edt_modify_password_mobile, "13800000001");
        modify.findViewById(R.id.tv_modify_password_send_code).performClick();
        waitForToast("短信已发送");
        String code = Members.smsCode("13800000001", "forget");
        // Always a six-digit code that differs from the real one; for example, if the real code is
        // 000000, then 111111 is typed.
        type(modify, R.id.edt_modify_password_code, code.equals("000000") ? "111111" : "000000");
        type(modify, R.id.edt_modify_password_password, "se&cr+et=2%");
        modify.findViewById(R.id.tv_modify_password_submit).performClick();
        waitForToast("验证码错误");

        type(modify, R.id.edt_modify_password_code, code);
        modify.findViewById(R.id.tv_modify_password_submit).performClick();
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login screen is still alive beneath the finished reset screen, so the test types
        // into it again.
        type(login, R.id.edt_login_mobile, "13800000001");
        type(login, R.id.edt_login_password, "se&cr+et=2%");
        login.findViewById(R.id.tv_login_login).performClick();
        next(login, MainActivity.class);
    }

    @Test
    public void personalInformationWithPickedHometownAndJobOpensMain() {
        // An empty nickname and gender make the splash open the personal-information form rather
        // than the main screen.
        String token = Members.create("13800000001", "", "");
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), PrefsHelper.tokenCacheKey, token);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AddPersonalInformationActivity add = next(splash, AddPersonalInformationActivity.class);
        type(add, R.id.edt_add_personal_information_name, "小红");
        // Female is sent as gender "0", which the assertions at the end check.
        add.findViewById(R.id.tv_add_personal_information_female).performClick();

        // Hometown: province, then city; both pickers close and the choice comes back.
        add.findViewById(R.id.tv_add_personal_information_hometown).performClick();
        ChooseProvinceActivity province = next(add, ChooseProvinceActivity.class);
        // tapRow returns its activity, so next can wait on the screen that the tap starts. Row 2
        // of the provinces followed by row 1 of the cities gives 广东省深圳市.
        ChooseCityActivity city = next(tapRow(province, R.id.lv_choose_province, 2), ChooseCityActivity.class);
        tapRow(city, R.id.lv_choose_city, 1);
        assertTrue(province.isFinishing() && city.isFinishing());
        assertEquals("广东省深圳市", text(add, R.id.tv_add_personal_information_hometown));

        // Job: category, then subcategory.
        add.findViewById(R.id.tv_add_personal_information_job).performClick();
        ChooseJob1Activity category = next(add, ChooseJob1Activity.class);
        ChooseJob2Activity job = next(tapRow(category, R.id.lv_choose_job, 0), ChooseJob2Activity.class);
        tapRow(job, R.id.lv_choose_job, 1);
        assertTrue(category.isFinishing() && job.isFinishing());
        assertEquals("产品经理", text(add, R.id.tv_add_personal_information_job));

        add.findViewById(R.id.tv_add_personal_information_submit).performClick();
        next(add, MainActivity.class);
        // The profile saved by the submit carries the city on its own in hometown_detail, while
        // the field shows province and city together.
        ProfileBean.ProfileDetail profile = BaseApplication.getInstance().getProfile().profile;
        assertEquals("小红", profile.nickname);
        assertEquals("0", profile.gender);
        assertEquals("深圳市", profile.hometown_detail.city);
        assertEquals("产品经理", profile.job);
    }

    /** The launcher without a saved token opens the welcome screen; its button opens the form. */
    private static <T extends Activity> T fromWelcome(int buttonId, Class<T> form) {
        // Assumes no token is saved, so the splash hands over to the welcome screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BannerActivity banner = next(splash, BannerActivity.class);
        banner.findViewById(buttonId).performClick();
        return next(banner, form);
    }

    /** Waits for the list's rows from the server and taps one. */
    private static Activity tapRow(Activity activity, int listId, int position) {
        // The rows load from the server, so tapping earlier would hit an empty list.
        final ListView list = (ListView) activity.findViewById(listId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Clicks with no row view and with the position used as the id, which is enough to fire
        // the list's item listener.
        list.performItemClick(null, position, position);
        return activity;
    }
}
