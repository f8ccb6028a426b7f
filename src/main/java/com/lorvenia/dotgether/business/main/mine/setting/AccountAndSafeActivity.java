/*
 * Account and security screen: shows the signed-in member's mobile number from the
 * application-wide profile and opens the mobile or password update screens. The number is read on
 * every resume rather than once in initData, so returning from either update screen redraws it
 * from whatever the profile then holds.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.view.View;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.view.ImageTextView;

/**
 * 账户与安全
 */
public class AccountAndSafeActivity extends BaseActivity {

    /**
     * Kept as a field because refreshMobile writes to it after initViews has looked it up.
     */
    private TextView tvMobile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_safe;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_account_safe_back);
        tvMobile = (TextView) findViewById(R.id.tv_account_safe_mobile);
        TextView tvMobileUpdate = (TextView) findViewById(R.id.tv_account_safe_mobile_update);
        TextView tvPasswordUpdate = (TextView) findViewById(R.id.tv_account_safe_password_update);

        itvBack.setOnClickListener(this);
        tvMobileUpdate.setOnClickListener(this);
        tvPasswordUpdate.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshMobile();
    }

    @Override
    public void onClick(View v) {
        // Back finishes; the two update links each start their own activity on top of this one.
        switch (v.getId()) {
            case R.id.itv_account_safe_back:
                finish();
                break;
            case R.id.tv_account_safe_mobile_update:
                ActivityNavigator.startActivity(this, UpdateMobileActivity.class);
                break;
            case R.id.tv_account_safe_password_update:
                ActivityNavigator.startActivity(this, UpdatePasswordActivity.class);
                break;
        }
    }

    private void refreshMobile() {
        // Reads the profile held by the BaseApplication singleton; no network call is made here.
        tvMobile.setText(BaseApplication.getInstance().getProfile().mobile);
    }
}
