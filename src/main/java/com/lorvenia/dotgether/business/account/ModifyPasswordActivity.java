/*
 * Resets a forgotten password in two steps. requestSmsCode asks the server to text a verification
 * code to the entered mobile number, and requestPasswordReset submits the number, the code and the
 * new password as a form. The send button is disabled while a code request is pending or the
 * countdown runs. A successful send starts CountdownTask, which rewrites the button text each
 * second on the UI thread and re-enables the button after the count passes zero. Field checks run
 * locally before the reset request, and field errors from a 400 reply are shown in a toast.
 */
package com.lorvenia.dotgether.business.account;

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
import java.util.Timer;
import java.util.TimerTask;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText codeInput;
    private EditText newPasswordInput;
    /**
     * Shared by the send step, its error callback and CountdownTask, which change the button's
     * enabled state, text and background.
     */
    private TextView sendCodeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_modify_password_back);
        mobileInput = (EditText) findViewById(R.id.edt_modify_password_mobile);
        codeInput = (EditText) findViewById(R.id.edt_modify_password_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_modify_password_send_code);
        newPasswordInput = (EditText) findViewById(R.id.edt_modify_password_password);
        TextView submitButton = (TextView) findViewById(R.id.tv_modify_password_submit);
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_modify_password_back:
                finish();
                break;
            case R.id.tv_modify_password_send_code:
                onSendCodeClicked();
                break;
            case R.id.tv_modify_password_submit:
                validateForm();
                break;
        }
    }

    private void onSendCodeClicked() {
        // Only emptiness is checked before sending a code; the 11-character rule applies later, in
        // validateForm.
        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            Toast.makeText(this, "手机号不符合要求", Toast.LENGTH_SHORT).show();
        } else {
            requestSmsCode();
        }
    }

    private void requestSmsCode() {
        // Disabled at once so a second tap cannot request another code while this one is pending;
        // a failed request enables it again.
        sendCodeButton.setEnabled(false);
        HttpRequest.postForm("https://staging.service.example/api/v1/auth/send-sms-code",
                "mobile=" + mobileInput.getText().toString() + "&" + "context=forget",
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int code, String error) {
                        LogUtil.debug(error);
                        sendCodeButton.setEnabled(true);
                        // Only a 400 gets a toast; other failures just re-enable the button.
                        if (code == 400) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ModifyPasswordActivity.this, "手机号错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(int code, String result) {
                        LogUtil.debug(result);
                        if (code == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The constructor schedules the task itself, so creating it is
                                    // enough to start the countdown. No reference to it is kept.
                                    new CountdownTask();
                                    Toast.makeText(ModifyPasswordActivity.this, "短信已发送", Toast.LENGTH_SHORT).show();
                                    // The pressed-style background stays until CountdownTask
                                    // restores the normal one.
                                    sendCodeButton.setBackgroundResource(R.drawable.shape_gradient_verification_code_pressed);
                                }
                            });
                        }
                    }
                });
    }

    private void validateForm() {
        String mobile = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = newPasswordInput.getText().toString();
        // The rules are: mobile exactly 11 characters, code exactly 6, and password at least 6
        // with no upper limit. The first failing rule shows its toast and stops the submit.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            Toast.makeText(this, "手机号不符合要求", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code) || code.length() != 6) {
            Toast.makeText(this, "验证码不符合要求", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            Toast.makeText(this, "密码不符合要求", Toast.LENGTH_SHORT).show();
        } else {
            requestPasswordReset();
        }
    }

    private void requestPasswordReset() {
        // Each value passes through HttpRequest.encode before the three fields are joined with
        // "&".
        HttpRequest.postForm("https://staging.service.example/api/v1/auth/forget-password",
                "mobile=" + HttpRequest.encode(mobileInput.getText().toString()) + "&" +
                        "code=" + HttpRequest.encode(codeInput.getText().toString()) + "&" +
                        "new_password=" + HttpRequest.encode(newPasswordInput.getText().toString()),
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int code, String error) {
                        LogUtil.debug(error);
                        if (code == 400) {
                            // The 400 body is read as a map keyed by field name, and it is parsed
                            // before switching to the UI thread.
                            final HashMap errors = JsonUtils.parseJsonToMap(error);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the first field error reported by the server
                                    String errorLabel = (String) errors.get("mobile");
                                    if (TextUtils.isEmpty(errorLabel)) {
                                        errorLabel = (String) errors.get("code");
                                        if (TextUtils.isEmpty(errorLabel)) {
                                            errorLabel = (String) errors.get("new_password");
                                        }
                                    }
                                    Toast.makeText(ModifyPasswordActivity.this, errorLabel, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(int code, String result) {
                        LogUtil.debug(result);
                        // On 200, the screen closes after the toast; other codes reaching
                        // onResponse do nothing.
                        if (code == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ModifyPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                    }
                });
    }

    // Counts down the resend delay on the send-code button once per second
    public class CountdownTask extends TimerTask {

        /**
         * The first tick lowers this to 59 before it is shown, so the button counts from 59 down
         * to 0 over about 60 seconds.
         */
        private int secondsLeft = 60;
        private Timer timer;

        public CountdownTask() {
            timer = new Timer();
            // The first run comes after one second and then every second on the Timer's own
            // thread. run() only posts the work to the UI thread.
            timer.schedule(this, 1000, 1000);
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // secondsLeft changes only inside the posted Runnable, so every read and write
                    // happens on the UI thread.
                    secondsLeft--;
                    sendCodeButton.setText(secondsLeft + "s后再试");
                    // Trace: the 60th tick shows 0. The 61st tick drops the count to -1 and writes
                    // a text that the lines below replace at once. It then cancels the timer,
                    // restores the normal background and re-enables the button, about 61 seconds
                    // after the send.
                    if (secondsLeft < 0) {
                        timer.cancel();
                        sendCodeButton.setBackgroundResource(R.drawable.shape_gradient_verification_code);
                        sendCodeButton.setText("获取验证码");
                        sendCodeButton.setEnabled(true);
                    }
                }
            });
        }
    }

}
