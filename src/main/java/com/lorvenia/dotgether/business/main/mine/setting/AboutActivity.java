/*
 * Static about screen: it inflates its layout and wires only the back icon, whose click finishes
 * the activity; initData has nothing to load.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.view.View;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.view.ImageTextView;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_about_back);

        itvBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The activity itself is the click listener, so this switch dispatches by view id; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.itv_about_back:
                finish();
                break;
        }
    }
}
