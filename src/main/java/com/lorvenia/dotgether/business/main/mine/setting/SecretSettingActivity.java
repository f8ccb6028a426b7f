/*
 * Privacy settings menu: a back icon and two rows that open the blacklist and location privacy
 * screens; it holds no state and loads nothing.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.view.View;
import android.widget.LinearLayout;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.view.ImageTextView;

/**
 * 保密设置
 */
public class SecretSettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_secret_setting;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_secret_setting_back);
        LinearLayout llBlacklist = (LinearLayout) findViewById(R.id.ll_secret_setting_blacklist);
        LinearLayout llLocation = (LinearLayout) findViewById(R.id.ll_secret_setting_location);

        itvBack.setOnClickListener(this);
        // The rows are LinearLayouts, so the whole row takes the tap, not only its text.
        llBlacklist.setOnClickListener(this);
        llLocation.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Each row starts its screen on top of this one, so back there returns here; the back icon
        // finishes this screen.
        switch (v.getId()) {
            case R.id.itv_secret_setting_back:
                finish();
                break;
            case R.id.ll_secret_setting_blacklist:
                ActivityNavigator.startActivity(this, BlacklistActivity.class);
                break;
            case R.id.ll_secret_setting_location:
                ActivityNavigator.startActivity(this, LocationSecretActivity.class);
                break;
        }
    }
}
