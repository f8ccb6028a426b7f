/*
 * Moves the account to a new mobile number in two steps: first request an SMS code for the number
 * typed in, then submit that number together with the code. Both steps post through HttpRequest,
 * and each callback hands its view and toast work to runOnUiThread. A successful code request
 * disables the send button and starts a CountdownTask, which turns the button back on after about
 * a minute. A successful change writes the new number into the application's profile and closes
 * the screen, and failures show a toast built from the server's JSON field messages.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.JsonUtils;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号页面
 */

public class UpdateMobileActivity extends BaseActivity{

    private TextView tvOldMobile;
    /**
     * Shared by the code request and by CountdownTask, which both change its enabled state, text
     * and background.
     */
    private TextView tvSendCode;
    private EditText etNewMobile;
    private EditText etCode;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_mobile;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView)findViewById(R.id.itv_update_mobile_back);
        tvOldMobile = (TextView)findViewById(R.id.tv_update_mobile_old);
        etNewMobile = (EditText)findViewById(R.id.edt_update_mobile_new);
        etCode = (EditText)findViewById(R.id.edt_update_mobile_code);
        tvSendCode = (TextView)findViewById(R.id.tv_update_mobile_send_code);
        TextView tvSubmit = (TextView)findViewById(R.id.tv_update_mobile_submit);

        // The activity is the click listener for all three views; onClick tells them apart by view
        // id.
        itvBack.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * Shows the number from the application's cached profile, the same object that
     * requestChangeMobile updates on success.
     */
    @Override
    protected void initData() {
        //获取旧手机号
        tvOldMobile.setText(BaseApplication.getInstance().getProfile().mobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_update_mobile_back:
                finish();
                break;
            case R.id.tv_update_mobile_send_code:
                sendVerificationCode();
                break;
            case R.id.tv_update_mobile_submit:
                onSubmit();
                break;
        }
    }

    //发送验证码
    private void sendVerificationCode() {
        // Only emptiness is checked here; the format of the number is left for the server to
        // judge.
        if(TextUtils.isEmpty(etNewMobile.getText().toString())) {
            Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show();
        } else {
            requestSmsCode();
        }
    }

    //申请短信验证码
    private void requestSmsCode() {
        // The number and a fixed context value of transfer are sent as form fields.
        HttpRequest.postForm(
                "https://staging.app.example/api/v1/auth/send-sms-code",
                "mobile="+etNewMobile.getText().toString()+"&context="+"transfer",
                new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.debug(msg);
                // Only status 400 produces a toast; any other error code is just logged.
                if(errorCode == 400) {
                    // The body is parsed here and kept final so the Runnable below can read it.
                    final HashMap map = JsonUtils.parseJsonToMap(msg);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message falls back from detail, to the mobile field's error, to
                            // a fixed failure text; the casts need these values to be strings.
                            String msg = (String) map.get("detail");
                            if(TextUtils.isEmpty(msg)) {
                                msg = (String) map.get("mobile");
                                if(TextUtils.isEmpty(msg)) {
                                    msg = "发送失败";
                                }
                            }

                            Toast.makeText(UpdateMobileActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(int statusCode, String responceBody) {
                LogUtil.debug(responceBody);
                // Only a 200 response starts the countdown; any other status is just logged.
                if(statusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The button is disabled before the countdown starts, so no second
                            // code can be requested while it runs.
                            tvSendCode.setEnabled(false);
                            // The constructor schedules the task itself, so no reference is kept;
                            // the Timer runs until the task cancels it.
                            new CountdownTask();
                            Toast.makeText(UpdateMobileActivity.this, "短信已发送", Toast.LENGTH_SHORT).show();
                            tvSendCode.setBackgroundResource(R.drawable.shape_gradient_verification_code_pressed);
                        }
                    });
                }
            }
        });
    }

    //点击提交
    private void onSubmit() {
        String newMobile = etNewMobile.getText().toString();
        String smsCode = etCode.getText().toString();
        // The checks run in order and only the first failure is shown; the request goes out only
        // when both fields have text.
        if(TextUtils.isEmpty(newMobile)) {
            Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            requestChangeMobile();
        }
    }

    //申请修改手机号
    private void requestChangeMobile() {
        // The fields are read again here, so the request uses whatever the fields hold at this
        // moment.
        String newMobile = etNewMobile.getText().toString();
        String smsCode = etCode.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("new_mobile", newMobile);
            object.put("code", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson(
                "https://staging.app.example/api/v1/member/members/change-mobile",
                object.toString(),
                new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.debug(msg);
                // Unlike the code request, every error status leads to a toast here.
                final HashMap map = JsonUtils.parseJsonToMap(msg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is taken from the "detail", "code" or "new_mobile"
                        // key, with a fixed text when all are missing or empty.
                        String msg = (String) map.get("detail");
                        if(TextUtils.isEmpty(msg)) {
                            msg = (String) map.get("code");
                        }
                        if(TextUtils.isEmpty(msg)) {
                            msg = (String) map.get("new_mobile");
                        }
                        if(TextUtils.isEmpty(msg)) {
                            msg = "修改失败";
                        }

                        Toast.makeText(UpdateMobileActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(int statusCode, String responceBody) {
                LogUtil.debug(responceBody);
                // Only a 200 response updates the profile and closes the screen.
                if(statusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Writing into the shared profile lets other screens that read it,
                            // including this one's initData, see the new number.
                            BaseApplication.getInstance().getProfile().mobile = etNewMobile.getText().toString();
                            Toast.makeText(UpdateMobileActivity.this, "修改完毕", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    //计时器
    public class CountdownTask extends TimerTask {

        /**
         * Counts down from 60; each tick first lowers it and then shows it.
         */
        private int secondsLeft = 60;
        private Timer timer;

        public CountdownTask() {
            timer = new Timer();
            // The first run comes after one second and then every second, on the Timer's own
            // thread, which is why run moves its work to the UI thread.
            timer.schedule(this, 1000, 1000);
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tracing the ticks: tick 1 shows 59 and tick 60 shows 0; tick 61 drops the
                    // count to -1, and in the same run the button is reset, so it comes back about
                    // 61 seconds after the code was sent.
                    secondsLeft -= 1;
                    tvSendCode.setText(secondsLeft+"s后再试");
                    if(secondsLeft < 0) {
                        // Cancelling the Timer stops this task and ends the Timer's thread.
                        timer.cancel();
                        tvSendCode.setBackgroundResource(R.drawable.shape_gradient_verification_code);
                        tvSendCode.setText("获取验证码");
                        tvSendCode.setEnabled(true);
                    }
                }
            });

        }
    }
}
