/*
 * Changes the account's password. The form first checks that the old and new passwords are filled
 * in and that the new one was typed the same way twice. It then posts the old and new passwords as
 * JSON to the server. A 200 response shows a confirmation toast and closes the screen, and an
 * error shows the server's message; both callbacks hand their view work to runOnUiThread.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.JsonUtils;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */

public class UpdatePasswordActivity extends BaseActivity{

    private EditText etOldPassword;
    private EditText etNewPassword;
    /**
     * Used only for the local match check; its value is never sent.
     */
    private EditText etConfirmPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView)findViewById(R.id.itv_update_password_back);
        etOldPassword = (EditText)findViewById(R.id.edt_update_password_old);
        etNewPassword = (EditText)findViewById(R.id.edt_update_password_new);
        etConfirmPassword = (EditText)findViewById(R.id.edt_update_password_new_confirm);
        TextView tvSubmit = (TextView)findViewById(R.id.tv_update_password_submit);

        itvBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * Nothing needs to be loaded before the form is shown.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_password_back:
                finish();
                break;
            case R.id.tv_update_password_submit:
                onSubmit();
                break;
        }
    }

    /**
     * The checks run in order and only the first failure is shown; an empty confirmation field
     * with a filled new password fails at the equality check.
     */
    private void onSubmit() {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        if(TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        }else if(!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, "新密码两次输入不一致", Toast.LENGTH_SHORT).show();
        } else {
            requestChangePassword();
        }
    }

    //申请修改密码
    private void requestChangePassword() {
        // Only the old and new passwords go into the request; the confirmation has already been
        // checked in onSubmit.
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("old_password", oldPassword);
            object.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson(
                "https://staging.app.example/api/v1/auth/change-password",
                object.toString(),
                new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                // The user stays on the screen and sees the server's message for the old or new
                // password, or a fixed text when there is none.
                LogUtil.debug(msg);
                final HashMap map = JsonUtils.parseJsonToMap(msg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = (String) map.get("old_password");
                        if(TextUtils.isEmpty(msg)) {
                            msg = (String) map.get("new_password");
                        }
                        if(TextUtils.isEmpty(msg)) {
                            msg = "修改失败";
                        }

                        Toast.makeText(UpdatePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(int statusCode, String responceBody) {
                LogUtil.debug(responceBody);

                // Any status other than 200 is only logged, and the form stays open.
                if(statusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdatePasswordActivity.this, "修改完毕", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }
}
