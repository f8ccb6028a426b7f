package com.lorvenia.dotgether.business.main.mine.personal;

import android.view.View;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.view.ImageTextView;

/**
 * Picks the love state. The caller passes the current one in the "content" extra; a tap on an
 * option saves its text as the new state.
 */
public class UpdateLoveActivity extends UpdateProfileActivity {

    private TextView[] options;

    public UpdateLoveActivity() {
        // No empty warning, because this screen never reads a text box.
        super(R.string.ui_update_love_title, "love_state", null);
    }

    @Override
    protected int getLayoutId() {
        // This layout has no input or submit views, so initViews, initData and onClick are all
        // overridden. initData must not call super, whose text box is null here.
        return R.layout.activity_update_love;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_update_love_back);
        options = new TextView[]{(TextView) findViewById(R.id.tv_update_love_single),
                (TextView) findViewById(R.id.tv_update_love_dating),
                (TextView) findViewById(R.id.tv_update_love_married)};
        backButton.setOnClickListener(this);
        for (TextView option : options) {
            option.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // The current state is marked in the accent colour.
        for (TextView option : options) {
            // The saved state is the option's shown text, so marking compares against that same
            // text.
            if (option.getText().toString().equals(content)) {
                option.setTextColor(0xFFFF6A88);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_love_back:
                finish();
                break;
            case R.id.tv_update_love_single:
            case R.id.tv_update_love_dating:
            case R.id.tv_update_love_married:
                // The option's text itself is sent as love_state.
                updateProfile(((TextView) v).getText().toString());
                break;
        }
    }
}
