package com.lorvenia.dotgether.business.account;

import android.text.TextUtils;
import android.view.View;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.PrefsHelper;

/**
 * Launcher. With the token saved at login or registration it loads the profile and goes on as
 * LoginActivity does; without one, or when the server refuses it, the welcome screen opens.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // An absent or empty token means no saved login, so the welcome screen opens without a
        // request.
        String token = PrefsHelper.getString(this, PrefsHelper.tokenCacheKey);
        if (TextUtils.isEmpty(token)) {
            openBanner();
            return;
        }
        // The application holds the saved token from here on. Only a 401 or 403 below clears it
        // again.
        BaseApplication.getInstance().setToken(token);
        HttpRequest.get("https://staging.service.example/api/v1/member/members/me", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
                // A refused token is dropped so that login starts clean; on other failures it is
                // kept for the next launch.
                if (code == 401 || code == 403) {
                    BaseApplication.getInstance().setToken("");
                    PrefsHelper.putString(SplashActivity.this, PrefsHelper.tokenCacheKey, "");
                }
                openBanner();
            }

            @Override
            public void onResponse(int code, String result) {
                LogUtil.debug(result);
                // The response code is not checked here; whatever body arrives is read as the
                // profile.
                ProfileBean profile = ProfileBean.getBean(result);
                BaseApplication.getInstance().setProfile(profile);
                // An empty nickname means the first-time profile was never submitted, so that
                // screen opens again.
                if (TextUtils.isEmpty(profile.profile.nickname)) {
                    ActivityNavigator.startActivity(SplashActivity.this, AddPersonalInformationActivity.class);
                } else {
                    ActivityNavigator.startMainActivity(SplashActivity.this);
                }
                // Splash finishes on every path, openBanner included, so Back never returns to it.
                finish();
            }
        });
    }

    private void openBanner() {
        ActivityNavigator.startActivity(this, BannerActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
