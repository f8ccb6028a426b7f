package com.lorvenia.dotgether.business.main.mine.personal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.event.EmptyEntry;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the love state. The caller passes the current one in the "content" extra; a tap on an
 * option saves its text as the new state.
 */
public class UpdateLoveActivity extends BaseActivity {

    private TextView[] options;
    private String loveState;

    @Override
    protected int getLayoutId() {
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
    protected void handleIntent(Intent intent) {
        loveState = intent.getStringExtra("content");
    }

    @Override
    protected void initData() {
        // The current state is marked in the accent colour.
        for (TextView option : options) {
            if (option.getText().toString().equals(loveState)) {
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
                updateLove(((TextView) v).getText().toString());
                break;
        }
    }

    private void updateLove(String love) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("love_state", love);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/profile", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String ex) {
                LogUtil.debug(ex);
            }

            @Override
            public void onResponse(int statusCode, String responseBody) {
                LogUtil.debug(responseBody);
                if (statusCode == 200) {
                    BaseApplication.getInstance().setProfile(ProfileBean.getBean(responseBody));
                    EventBus.getDefault().post(new EmptyEntry());
                    finish();
                }
            }
        });
    }
}
