/*
 * Shows an identity-certification screen: initData asks the server for a certification URL, and a
 * tap on the confirm button hands that URL to the Alipay app through an alipays: deep link. If no
 * installed activity handles that scheme, a full-screen popup dims the window and offers to open a
 * web page in the browser or to cancel. onClick serves both the screen's own buttons and the
 * popup's buttons, because showPopupWindow registers this activity as their listener. zhimaUrl is
 * written by the request callback and read on each tap, and status is set to "start" before the
 * first request.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.view.ImageTextView;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证界面
 */

public class AuthenticationActivity extends BaseActivity {

    private ImageView authImage;
    private TextView confirmButton;

    /**
     * Set to "start" in initData. startAlipayAuth switches on it, and a switch on a null String
     * throws, so it must be set before the button can be used.
     */
    private String status;
    /**
     * Created anew by each showPopupWindow call. dismissPopupWindow acts on the latest one, so it
     * is only usable once the popup has been shown.
     */
    private PopupWindow popupWindow;

    /**
     * Null until a request succeeds and its JSON carries a "url" key. While empty, the button
     * stays on the toast-and-retry path.
     */
    private String zhimaUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_authentication;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_authentication_back);
        authImage = (ImageView) findViewById(R.id.iv_authentication_img);
        confirmButton = (TextView) findViewById(R.id.tv_authentication_button);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        status = "start";
        requestAuthUrl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_authentication_back:
                finish();
                break;
            case R.id.tv_authentication_button:
                startAlipayAuth();
                break;
            case R.id.tv_popupwindow_zhifubao_confirm:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://m.alipay.com"));
                startActivity(intent);
                dismissPopupWindow();
                break;
            case R.id.tv_popupwindow_zhifubao_cancel:
                dismissPopupWindow();
                break;
        }
    }

    /**
     * Only the "start" state does anything: with no URL yet it shows a retry toast and asks for the
     * URL again, otherwise it hands the URL to the external app. "fail" and "success" are accepted
     * but ignore the tap.
     */
    private void startAlipayAuth() {
        switch (status) {
            case "start":
                if (TextUtils.isEmpty(zhimaUrl)) {
                    Toast.makeText(this, "初始化中，请稍后再试", Toast.LENGTH_SHORT).show();
                    requestAuthUrl();
                } else {
                    openAlipay(zhimaUrl);
                }
                break;
            case "fail":
                break;
            case "success":
                break;
        }
    }

    /**
     * Fetches the certification URL, from initData and again on each tap while it is missing.
     * Until onResponse stores it, zhimaUrl stays null and the button only shows the toast.
     */
    private void requestAuthUrl() {
        HttpRequest.get("https://staging.service.example/api/v1/member/members/zhima-certify?platform=android", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String data) {
                // Failures are only logged and zhimaUrl keeps its old value, so the next tap asks
                // again.
                LogUtil.debug(data);
            }

            @Override
            public void onResponse(int statusCode, String data) {
                LogUtil.debug(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws JSONException when "url" is missing. The catch below
                    // swallows it and leaves zhimaUrl as it was.
                    zhimaUrl = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openAlipay(String url) {
        if (isAlipayInstalled()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
            startActivity(intent);
        } else {
            showPopupWindow();
        }
    }

    /**
     * Asks the package manager which activities answer a VIEW intent for the bare alipays: scheme.
     * Any match counts as installed, and then openAlipay fires the deep link instead of the popup.
     */
    private boolean isAlipayInstalled() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return list !=null && list.size() > 0;
    }

    private void showPopupWindow(){
        // Dims this activity's window before the popup appears. The dismiss listener below
        // restores full opacity, whichever button or gesture closes the popup.
        setWindowAlpha(0.7f);

        View contentView = View.inflate(AuthenticationActivity.this, R.layout.popupwindow_zhifubao, null);
        popupWindow = new PopupWindow(contentView);
        // Focusable and outside-touchable let the back key or a touch outside close the popup, and
        // either way runs the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup fills the screen over a transparent background, so the dimmed activity shows
        // through around the inflated layout.
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView confirmButton = (TextView) contentView.findViewById(R.id.tv_popupwindow_zhifubao_confirm);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.tv_popupwindow_zhifubao_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //dismiss and change alpha
                setWindowAlpha(1.0f);
            }
        });
        // 显示PopupWindow
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0 );
    }

    /**
     * Only the popup's own confirm and cancel buttons reach this, so popupWindow has already been
     * created by showPopupWindow.
     */
    protected void dismissPopupWindow(){
        popupWindow.dismiss();
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    private void setWindowAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An alpha of 1 means fully opaque, so the dim flag is cleared. Any lower value, such as
        // the 0.7 used by showPopupWindow, sets FLAG_DIM_BEHIND. The changed attributes take
        // effect only through setAttributes at the end.
        lp.alpha = bgAlpha;
        if(lp.alpha == 1){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

}
