package com.lorvenia.dotgether.business.main.mine.personal;

import android.view.View;
import android.widget.EditText;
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
 * Edits the school of the logged-in member.
 */
public class UpdateSchoolActivity extends BaseActivity {

    private EditText schoolInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_school;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_update_school_back);
        schoolInput = (EditText) findViewById(R.id.edt_update_school_content);
        TextView submitButton = (TextView) findViewById(R.id.tv_update_school_submit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        schoolInput.setText(BaseApplication.getInstance().getProfile().profile.school);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_school_back:
                finish();
                break;
            case R.id.tv_update_school_submit:
                updateSchool(schoolInput.getText().toString().trim());
                break;
        }
    }

    private void updateSchool(String school) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("school", school);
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
