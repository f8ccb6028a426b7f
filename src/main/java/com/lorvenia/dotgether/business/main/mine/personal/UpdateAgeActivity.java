package com.lorvenia.dotgether.business.main.mine.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * Edits the age of the logged-in member.
 */
public class UpdateAgeActivity extends BaseActivity {

    private EditText ageInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_age;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_update_age_back);
        ageInput = (EditText) findViewById(R.id.edt_update_age_content);
        TextView submitButton = (TextView) findViewById(R.id.tv_update_age_submit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ageInput.setText(BaseApplication.getInstance().getProfile().profile.age);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_age_back:
                finish();
                break;
            case R.id.tv_update_age_submit:
                String age = ageInput.getText().toString().trim();
                if (TextUtils.isEmpty(age)) {
                    Toast.makeText(this, "年龄不符合要求", Toast.LENGTH_SHORT).show();
                } else {
                    updateAge(age);
                }
                break;
        }
    }

    private void updateAge(String age) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("age", age);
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
                // The reply is the whole profile; it replaces the cached one and the profile
                // screens redraw from it on EmptyEntry.
                if (statusCode == 200) {
                    BaseApplication.getInstance().setProfile(ProfileBean.getBean(responseBody));
                    EventBus.getDefault().post(new EmptyEntry());
                    finish();
                }
            }
        });
    }
}
