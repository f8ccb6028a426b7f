/*
 * Location privacy screen with three choices, shown as three rows that each carry a check-mark
 * view. On open it fetches the current mode from the location-sharing endpoint, and tapping a row
 * posts that mode to the same endpoint. Both replies are parsed for their "sharing" field and
 * stored in sharingMode. updateSharingView then shows the mark of the matching row only.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.view.View;
import android.widget.LinearLayout;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 位置保密设置
 */
public class LocationSecretActivity extends BaseActivity {

    /**
     * Check marks for the three rows; exactly one is visible once a known mode has been loaded.
     */
    private ImageTextView itvEnable, itvDisableNearest, itvDisable;

    /**
     * Current mode as returned by the server, matched against "enable", "disable_nearest" or
     * "disable"; null until the first reply is parsed.
     */
    private String sharingMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_secret;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_location_secret_back);
        LinearLayout llEnable = (LinearLayout) findViewById(R.id.ll_location_secret_enable);
        LinearLayout llDisableNearest = (LinearLayout) findViewById(R.id.ll_location_secret_disable_nearest);
        LinearLayout llDisable = (LinearLayout) findViewById(R.id.ll_location_secret_disable);
        itvEnable = (ImageTextView) findViewById(R.id.itv_location_secret_enable);
        itvDisableNearest = (ImageTextView) findViewById(R.id.itv_location_secret_disable_nearest);
        itvDisable = (ImageTextView) findViewById(R.id.itv_location_secret_disable);

        itvBack.setOnClickListener(this);
        // The whole row is clickable, not just its mark.
        llEnable.setOnClickListener(this);
        llDisableNearest.setOnClickListener(this);
        llDisable.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadSharingStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_location_secret_back:
                finish();
                break;
            case R.id.ll_location_secret_enable:
                // The mark does not move on tap; it changes only when the server's reply comes
                // back, so the screen shows what the server stored.
                updateSharing("enable");
                break;
            case R.id.ll_location_secret_disable_nearest:
                updateSharing("disable_nearest");
                break;
            case R.id.ll_location_secret_disable:
                updateSharing("disable");
                break;
        }
    }

    private void updateSharingView() {
        // All three are hidden first so a previous mark never stays on; a mode outside the three
        // known strings then leaves none shown.
        itvEnable.setVisibility(View.GONE);
        itvDisableNearest.setVisibility(View.GONE);
        itvDisable.setVisibility(View.GONE);

        // Called only after getString has assigned sharingMode, so the switch never sees null.
        switch (sharingMode) {
            case "enable":
                itvEnable.setVisibility(View.VISIBLE);
                break;
            case "disable_nearest":
                itvDisableNearest.setVisibility(View.VISIBLE);
                break;
            case "disable":
                itvDisable.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void loadSharingStatus() {
        HttpRequest.get("https://server.example/api/v1/member/members/location-sharing", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.debug(errorMsg);
            }

            @Override
            public void onResponse(int code, final String body) {
                LogUtil.debug(body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not JSON or lacks "sharing" throws, leaving
                            // sharingMode and the marks as they were.
                            JSONObject jsonObject = new JSONObject(body);
                            sharingMode = jsonObject.getString("sharing");
                            updateSharingView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends {"sharing": mode}; each tap sends a request, even for the mode already shown.
     */
    private void updateSharing(String sharing) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sharing", sharing);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson("https://server.example/api/v1/member/members/location-sharing", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.debug(errorMsg);
            }

            @Override
            public void onResponse(int code, final String body) {
                LogUtil.debug(body);
                // The reply is parsed only on HTTP 200, and it is read for "sharing" the same way
                // as the GET reply.
                if (code == HttpURLConnection.HTTP_OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                sharingMode = jsonObject.getString("sharing");
                                updateSharingView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
