/*
 * Holds the shared flow of the single-field profile editors. BaseActivity calls handleIntent,
 * initViews and initData in that order, so content is read from the intent before the box is
 * filled. Submit trims the text, checks it against emptyWarning, and posts {field: value} to the
 * profile endpoint. A 200 reply replaces the cached profile, broadcasts ProfileChangeBean and
 * closes the screen. Subclasses supply the title, the JSON field name and the warning, and may
 * swap the layout or call updateProfile with a picked value.
 */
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
import com.lorvenia.dotgether.support.event.ProfileChangeBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one field of the logged-in member's profile in a text box. The current value comes in
 * the "content" extra unless a subclass reads it from the profile; an empty value is refused
 * with emptyWarning when one is given.
 */
public abstract class UpdateProfileActivity extends BaseActivity {

    private final int titleId;
    private final String field;
    private final String emptyWarning;
    /**
     * The starting value; subclasses may overwrite it in initData before calling super.
     */
    protected String content;
    private EditText contentInput;

    protected UpdateProfileActivity(int titleId, String field, String emptyWarning) {
        this.titleId = titleId;
        this.field = field;
        this.emptyWarning = emptyWarning;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_profile;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra leaves content null, and the box then starts empty.
        content = intent.getStringExtra("content");
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_update_profile_back);
        TextView titleText = (TextView) findViewById(R.id.tv_update_profile_title);
        contentInput = (EditText) findViewById(R.id.edt_update_profile_content);
        TextView submitButton = (TextView) findViewById(R.id.tv_update_profile_submit);
        titleText.setText(titleId);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        contentInput.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_profile_back:
                finish();
                break;
            case R.id.tv_update_profile_submit:
                String value = contentInput.getText().toString().trim();
                // With no warning, an empty value is sent as the new field value.
                if (TextUtils.isEmpty(value) && emptyWarning != null) {
                    Toast.makeText(this, emptyWarning, Toast.LENGTH_SHORT).show();
                } else {
                    updateProfile(value);
                }
                break;
        }
    }

    protected void updateProfile(String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The value is sent under the subclass's field name, e.g. {"nickname": "..."} .
            jsonObject.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/profile", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String ex) {
                // A failed request is only logged; the screen stays open with the text as typed.
                LogUtil.debug(ex);
            }

            @Override
            public void onResponse(int statusCode, String responseBody) {
                LogUtil.debug(responseBody);
                // The reply is the whole profile; it replaces the cached one and the profile
                // screens redraw from it on ProfileChangeBean.
                if (statusCode == 200) {
                    BaseApplication.getInstance().setProfile(ProfileBean.getBean(responseBody));
                    EventBus.getDefault().post(new ProfileChangeBean());
                    // Only a 200 reply closes the screen; any other status leaves it open.
                    finish();
                }
            }
        });
    }
}
