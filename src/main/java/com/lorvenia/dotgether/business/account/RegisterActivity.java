/*
 * Drives sign-up by mobile number. Entering an 11-character number triggers a server check, whose
 * result sets mobileAvailable and styles the number field. Sending an SMS code and registering
 * both require that flag plus an 11-character number; registering also checks the password and
 * code lengths locally. A successful registration chains into a login, which stores the returned
 * token, and then into a profile fetch that picks the next screen by whether a nickname is set.
 * After a code is sent, CountDownTask keeps the send button disabled for about a minute while
 * showing the seconds left.
 */
package com.lorvenia.dotgether.business.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.JsonUtils;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.PrefsHelper;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private LinearLayout mobileLayout;
    private EditText mobileInput;
    private ImageTextView warnView;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView sendCodeView;

    // true once the server reports the mobile number as not yet registered
    private boolean mobileAvailable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        // The back, register and agreement views are kept only as locals because only their clicks
        // are used; the other views are fields because later methods read or restyle them.
        ImageTextView backView = (ImageTextView)findViewById(R.id.itv_register_back);
        mobileLayout = (LinearLayout)findViewById(R.id.ll_register_mobile);
        mobileInput = (EditText)findViewById(R.id.edt_register_mobile);
        warnView = (ImageTextView)findViewById(R.id.itv_register_warn);
        passwordInput = (EditText)findViewById(R.id.edt_register_password);
        codeInput = (EditText)findViewById(R.id.edt_register_code);
        sendCodeView = (TextView)findViewById(R.id.tv_register_send_code);
        TextView registerView = (TextView)findViewById(R.id.tv_register_register);
        TextView agreementView = (TextView)findViewById(R.id.tv_register_agreement);

        //bind listener
        backView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that leaves exactly 11 trimmed characters, so changing one
                // digit of a complete number checks it again. Text of any other length triggers no
                // check and leaves mobileAvailable at its previous value.
                if (s.toString().trim().length() == 11)
                    checkMobileRegistered();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The activity is the click listener for all four views bound in initViews, so each click
        // is dispatched here by view id.
        switch (view.getId()) {
            case R.id.itv_register_back:
                finish();
                break;
            case R.id.tv_register_send_code:
                sendVerifyCode();
                break;
            case R.id.tv_register_agreement:
                ActivityNavigator.openAgreement(this, "http://www.portal.example/supports/service-agreement.html");
                break;
            case R.id.tv_register_register:
                validateAndRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Asynchronous, so until a response arrives mobileAvailable keeps its earlier value, which
     * starts false. A code therefore cannot be sent before the first check reports an unregistered
     * number.
     */
    private void checkMobileRegistered() {
        // The number is concatenated into the form body unencoded; the result sets
        // mobileAvailable, which gates both sending a code and registering.
        HttpRequest.postForm("https://staging.api.example/api/v1/auth/is-user-registered", "username=" + mobileInput.getText().toString()
                + "&type=mobile", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, final String error) {
                LogUtil.debug(error);
                // Only a 400 changes the state; other error codes leave mobileAvailable and the
                // field styling as they were.
                if (code == 400) {
                    // A 400 body is parsed as a flat JSON map, and its username entry becomes the
                    // toast text.
                    final HashMap<String, String> results = JsonUtils.parseJsonToMap(error);
                    // The flag and the field styling are changed inside runOnUiThread, so every
                    // write to mobileAvailable in this class happens on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mobileAvailable = false;
                            Toast.makeText(RegisterActivity.this, results.get("username"), Toast.LENGTH_SHORT).show();
                            showMobileState(false);
                        }
                    });
                }
            }

            @Override
            public void onResponse(int code, final String result) {
                LogUtil.debug(result);
                try {
                    // A body that is not JSON, or that lacks a boolean is_user_registered, ends in
                    // the catch below and leaves the flag and styling unchanged.
                    JSONObject object = new JSONObject(result);
                    boolean isUserRegistered = object.getBoolean("is_user_registered");
                    // A registered number is treated as unusable here, so mobileAvailable is set
                    // false; it is true only for a number not yet registered.
                    if (isUserRegistered)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mobileAvailable = false;
                                Toast.makeText(RegisterActivity.this, "手机号已注册", Toast.LENGTH_SHORT).show();
                                showMobileState(false);
                            }
                        });
                    else runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mobileAvailable = true;
                            showMobileState(true);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both states make the warning view visible; only the background, the colors and the warning
     * string differ, so once shown it stays visible for every later result.
     */
    private void showMobileState(boolean isCorrect) {
        if (isCorrect) {
            mobileLayout.setBackgroundResource(R.drawable.shape_radius_text_correct);
            mobileInput.setTextColor(0xFF7ED321);
            warnView.setText(R.string.correct);
            warnView.setTextColor(0xFF7ED321);
            warnView.setVisibility(View.VISIBLE);
        } else {
            mobileLayout.setBackgroundResource(R.drawable.shape_radius_text_error);
            mobileInput.setTextColor(0xFFD0021B);
            warnView.setText(R.string.warn);
            warnView.setTextColor(0xFFD0021B);
            warnView.setVisibility(View.VISIBLE);
        }
    }

    private void sendVerifyCode() {
        String mobile = mobileInput.getText().toString();

        // For example, a 10-character entry, or an 11-character number whose check reported it as
        // registered, gets the rejection toast and no request is sent.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !mobileAvailable) {
            Toast.makeText(this, "手机号不符合要求", Toast.LENGTH_SHORT).show();
        } else {
            // Disabled at once so a second tap cannot request another code while this one is
            // pending; a failed request enables it again.
            sendCodeView.setEnabled(false);
            HttpRequest.postForm("https://staging.api.example/api/v1/auth/send-sms-code", "mobile=" + mobile + "&context=register", new HttpRequest.ResponseCallback() {
                @Override
                public void onError(int code, String error) {
                    sendCodeView.setEnabled(true);
                }

                // The button is left disabled here; the final tick of CountDownTask is what
                // enables it again.
                @Override
                public void onResponse(int code, String result) {
                    // The constructor schedules itself, so creating the task starts the countdown.
                    new CountDownTask();
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, "短信已发送", Toast.LENGTH_SHORT).show();
                            sendCodeView.setBackgroundResource(R.drawable.shape_gradient_verification_code_pressed);
                        }
                    });
                }
            });
        }
    }

    private void validateAndRegister() {
        String mobile = mobileInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        String code = codeInput.getText().toString();
        // Checks run in order and stop at the first failure, showing one toast. With a valid
        // number, the password "abc12" (5 characters) is rejected and the code is never examined.
        // Passwords need at least 6 characters and codes exactly 6.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !mobileAvailable) {
            Toast.makeText(this, "手机号不符合要求", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                Toast.makeText(this, "密码不符合要求", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(code) || code.length() != 6) {
                    Toast.makeText(this, "验证码不符合要求", Toast.LENGTH_SHORT).show();
                } else {
                    registerMember();
                }
            }
        }
    }

    private void registerMember() {
        String mobile = mobileInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        String code = codeInput.getText().toString();
        HttpRequest.postForm("https://staging.api.example/api/v1/member/members/register", "mobile=" + HttpRequest.encode(mobile)
                + "&code=" + HttpRequest.encode(code) + "&password=" + HttpRequest.encode(pwd), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, final String error) {
                LogUtil.debug(error);
                // The error body is parsed before the switch to the UI thread. The toast shows the
                // first non-empty message among the mobile, code and password entries, in that
                // order, and a fixed fallback text when none is present.
                final HashMap<String, String> results = JsonUtils.parseJsonToMap(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorDescription = results.get("mobile");
                        if (TextUtils.isEmpty(errorDescription))
                            errorDescription = results.get("code");
                        if (TextUtils.isEmpty(errorDescription))
                            errorDescription = results.get("password");
                        if (TextUtils.isEmpty(errorDescription)) {
                            errorDescription = "未知错误";
                        }
                        Toast.makeText(RegisterActivity.this, errorDescription, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(int statusCode, final String result) {
                LogUtil.debug(result);
                // Only status 200 continues to login; any other success status ends the flow with
                // no message.
                if (statusCode == 200)
                    login();
            }
        });
    }

    private void login() {
        // The mobile number and password still in the input fields are reused as the login
        // credentials.
        HttpRequest.postForm("https://staging.api.example/api/v1/auth/login", "username=" + HttpRequest.encode(mobileInput.getText().toString())
                        + "&password=" + HttpRequest.encode(passwordInput.getText().toString()),
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int code, String error) {
                        LogUtil.debug(error);
                    }

                    @Override
                    public void onResponse(int code, String result) {
                        // On 200 the token is stored in both the application instance and the
                        // preferences cache before fetchProfile is called. A body without a string
                        // token ends in the catch, and no profile is requested.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String token = json.getString("token");

                                BaseApplication.getInstance().setToken(token);
                                PrefsHelper.putString(RegisterActivity.this, PrefsHelper.tokenCacheKey, token);

                                fetchProfile();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void fetchProfile() {
        HttpRequest.get("https://staging.api.example/api/v1/member/members/me", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, String result) {
                LogUtil.debug(result);
                ProfileBean profile = ProfileBean.getBean(result);
                BaseApplication.getInstance().setProfile(profile);
                // With an empty nickname the user goes to AddPersonalInformationActivity and this
                // screen is finished; otherwise the main activity is opened and finish is not
                // called here.
                if (TextUtils.isEmpty(profile.profile.nickname)) {
                    ActivityNavigator.startActivity(RegisterActivity.this, AddPersonalInformationActivity.class);
                    finish();
                } else {
                    ActivityNavigator.startMainActivity(RegisterActivity.this);
                }
            }
        });
    }

    /**
     * The constructor schedules the task on its own Timer with a one-second delay and a one-second
     * period. Each tick hops to the UI thread, so remainingSeconds and sendCodeView are touched
     * only there.
     */
    public class CountDownTask extends TimerTask {
        private int remainingSeconds = 60;
        private Timer timer = new Timer();

        public CountDownTask() {
            timer.schedule(this, 1000, 1000);
        }
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The decrement comes before the check. Starting from 60, the first tick shows
                    // 59, and the reset runs on the 61st tick, when the value reaches -1, about 61
                    // seconds after scheduling. The reset text replaces the text set just above.
                    // Cancelling stops further ticks, and enabling the button allows another send.
                    remainingSeconds--;
                    sendCodeView.setText(remainingSeconds + "s后再试");

                    if (remainingSeconds < 0) {
                        timer.cancel();
                        sendCodeView.setBackgroundResource(R.drawable.shape_gradient_verification_code);
                        sendCodeView.setText("获取验证码");
                        sendCodeView.setEnabled(true);
                    }
                }
            });
        }
    }
}
