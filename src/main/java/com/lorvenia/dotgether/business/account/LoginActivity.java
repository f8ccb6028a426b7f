/*
 * Logs a user in with an 11-character mobile number and a password of 6 to 24 characters, then
 * loads the profile and routes to either the personal-information screen or the main screen. A
 * login tap first walks a permission chain, coarse location then external storage, and reaches
 * attemptLogin only when both are granted, either directly or through onRequestPermissionsResult.
 * requestLogin posts the credentials as JSON, stores the returned token on the application object
 * and in preferences, and calls loadProfile, which reads the profile and picks the next screen.
 * The two requests share the loading dialog, and whichever step ends the flow dismisses it.
 */
package com.lorvenia.dotgether.business.account;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.dialog.LoadingDialog;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.PrefsHelper;
import com.lorvenia.dotgether.view.ImageTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText passwordInput;
    /**
     * Created fresh for each login attempt and dismissed from the callbacks of both requests.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_login_back);
        mobileInput = (EditText) findViewById(R.id.edt_login_mobile);
        passwordInput = (EditText) findViewById(R.id.edt_login_password);
        TextView loginButton = (TextView) findViewById(R.id.tv_login_login);
        TextView modifyPasswordButton = (TextView) findViewById(R.id.tv_login_modify_password);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        modifyPasswordButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_login_back:
                finish();
                break;
            case R.id.tv_login_login:
                // Request code 1 is the location request and 2 is the storage request.
                // onRequestPermissionsResult uses the same codes to resume the chain.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    attemptLogin();
                }
                break;
            case R.id.tv_login_modify_password:
                ActivityNavigator.startActivity(this, ModifyPasswordActivity.class);
                break;
        }
    }

    private void attemptLogin() {
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Example: "1380013800" has 10 characters and is rejected. Only the length is checked, not
        // whether the characters are digits.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            Toast.makeText(this, "手机号不符合要求", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 24) {
            Toast.makeText(this, "密码不符合要求", Toast.LENGTH_SHORT).show();
        } else {
            requestLogin();
        }
    }

    private void requestLogin() {
        // The dialog is dismissed on any login error or after the profile request ends.
        loadingDialog = LoadingDialog.createLoading(this);
        loadingDialog.show();
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The fields go in as "username" and "password". A JSONException is only printed, and the
        // request is still sent with whatever the body holds.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("username", mobile);
            requestBody.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.service.example/api/v1/auth/login", requestBody.toString(), new HttpRequest.ResponseCallback() {

            @Override
            public void onError(final int code, String error) {
                LogUtil.debug(error);
                // Only 400 is shown as a wrong mobile number or password; any other failure, a
                // failed connection included, as a failed login.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, code == 400 ? "手机号或密码错误" : "登录失败", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(int code, String result) {
                // The body carries the auth token, so it is not logged
                if (code == 200) {
                    // Any code other than 200 reaching onResponse does nothing.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException if "token" is missing. In that case, no
                        // token is stored and no profile is requested.
                        String token = jsonObject.getString("token");
                        BaseApplication.getInstance().setToken(token);
                        // The token is kept both on the application object and in preferences
                        // under PrefsHelper.tokenCacheKey.
                        PrefsHelper.putString(LoginActivity.this, PrefsHelper.tokenCacheKey, token);
                        // Called only after the token is stored, so the profile request always
                        // follows a successful login.
                        loadProfile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadProfile() {
        HttpRequest.get("https://staging.service.example/api/v1/member/members/me", new HttpRequest.ResponseCallback() {

            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(int code, final String result) {
                LogUtil.debug(result);
                // The parsed profile is stored on the application object whichever screen comes
                // next.
                ProfileBean profile = ProfileBean.getBean(result);
                BaseApplication.getInstance().setProfile(profile);
                // An empty or missing nickname sends the user to AddPersonalInformationActivity;
                // any other value goes to the main screen.
                if (TextUtils.isEmpty(profile.profile.nickname)) {
                    ActivityNavigator.startActivity(LoginActivity.this, AddPersonalInformationActivity.class);
                } else {
                    ActivityNavigator.startMainActivity(LoginActivity.this);
                }
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A denied location request ends the chain silently, with no toast and no retry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Location was granted but storage is still missing, so the chain
                        // continues with request code 2 before logging in.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        attemptLogin();
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    attemptLogin();
                }
                break;
            default:
                // Codes other than 1 and 2 go to the base handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
