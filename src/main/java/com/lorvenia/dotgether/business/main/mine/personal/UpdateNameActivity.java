package com.lorvenia.dotgether.business.main.mine.personal;

import android.content.Intent;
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
 * Edits the nickname, which the caller passes in the "content" extra.
 */
public class UpdateNameActivity extends BaseActivity {

    private EditText nameInput;
    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_name;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_update_name_back);
        nameInput = (EditText) findViewById(R.id.edt_update_name_content);
        TextView submitButton = (TextView) findViewById(R.id.tv_update_name_submit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        nickname = intent.getStringExtra("content");
    }

    @Override
    protected void initData() {
        nameInput.setText(nickname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_name_back:
                finish();
                break;
            case R.id.tv_update_name_submit:
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    updateName(name);
                }
                break;
        }
    }

    private void updateName(String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", name);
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
