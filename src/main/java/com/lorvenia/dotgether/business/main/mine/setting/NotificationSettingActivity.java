/*
 * Placeholder notification settings screen: only the back icon is wired, and its click finishes
 * the activity; nothing is loaded in initData.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.view.View;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.view.ImageTextView;

/**
 * 通知设置
 */
public class NotificationSettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_notification_setting_back);

        itvBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Only the back icon's id is handled; clicks from any other view using this listener are
        // ignored.
        switch (v.getId()) {
            case R.id.itv_notification_setting_back:
                finish();
                break;
        }
    }
}
