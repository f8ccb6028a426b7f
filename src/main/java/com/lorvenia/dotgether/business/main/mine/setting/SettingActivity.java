/*
 * Main settings menu. Tabs 1 to 5 open sub-screens, while tabs 6 and 7, the update row and the
 * exit link open popups whose buttons report back to the same onClick. checkUpdate runs once on
 * open and records in hasNewVersion and updateUrl whether a newer build exists; the update row and
 * the download use these later. Every popup dims the window through setWindowAlpha and restores it
 * on dismiss. popupWindow holds only the one shown last, which dismissPopup closes.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.account.LoginActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.cache.LCIMConversationItemCache;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.VersionBean;
import com.lorvenia.dotgether.support.service.DownloadService;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.PrefsHelper;
import com.lorvenia.dotgether.view.ImageTextView;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    /**
     * False until the update check reply is handled, so a tap on the update row before then shows
     * the up-to-date toast.
     */
    private boolean hasNewVersion;
    /**
     * Overwritten by each show method; dismissPopup closes whichever popup was created last.
     */
    private PopupWindow popupWindow;
    /**
     * Marker shown on the update row when a newer version exists, hidden otherwise.
     */
    private TextView tvNew;
    /**
     * Download address from the update check; set only when is_new is true.
     */
    private String updateUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_setting_back);
        LinearLayout llTab1 = (LinearLayout) findViewById(R.id.ll_setting_tab_1);
        LinearLayout llTab2 = (LinearLayout) findViewById(R.id.ll_setting_tab_2);
        LinearLayout llTab3 = (LinearLayout) findViewById(R.id.ll_setting_tab_3);
        LinearLayout llTab4 = (LinearLayout) findViewById(R.id.ll_setting_tab_4);
        LinearLayout llTab5 = (LinearLayout) findViewById(R.id.ll_setting_tab_5);
        LinearLayout llTab6 = (LinearLayout) findViewById(R.id.ll_setting_tab_6);
        LinearLayout llTab7 = (LinearLayout) findViewById(R.id.ll_setting_tab_7);
        LinearLayout llTabUpdate = (LinearLayout) findViewById(R.id.ll_setting_tab_update);
        tvNew = (TextView) findViewById(R.id.tv_setting_new);
        TextView tvExit = (TextView) findViewById(R.id.tv_setting_exit);

        itvBack.setOnClickListener(this);
        llTab1.setOnClickListener(this);
        llTab2.setOnClickListener(this);
        llTab3.setOnClickListener(this);
        llTab4.setOnClickListener(this);
        llTab5.setOnClickListener(this);
        llTab6.setOnClickListener(this);
        llTab7.setOnClickListener(this);
        llTabUpdate.setOnClickListener(this);
        tvExit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        checkUpdate();
    }

    @Override
    public void onClick(View v) {
        // Handles both the screen's rows and the buttons inside each popup, since every popup
        // button is given this activity as its listener.
        switch (v.getId()) {
            case R.id.itv_setting_back:
                finish();
                break;
            case R.id.ll_setting_tab_1:
                ActivityNavigator.startActivity(this, AccountAndSafeActivity.class);
                break;
            case R.id.ll_setting_tab_2:
                ActivityNavigator.startActivity(this, NotificationSettingActivity.class);
                break;
            case R.id.ll_setting_tab_3:
                ActivityNavigator.startActivity(this, SecretSettingActivity.class);
                break;
            case R.id.ll_setting_tab_4:
                ActivityNavigator.startActivity(this, FeedbackActivity.class);
                break;
            case R.id.ll_setting_tab_5:
                ActivityNavigator.startActivity(this, AboutActivity.class);
                break;
            case R.id.ll_setting_tab_update:
                // Decided from the last check result; no new request is made on tap.
                if (hasNewVersion)
                    showUpdatePopup();
                else
                    Toast.makeText(this, "已经是最新版了~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_setting_tab_6:
                showClearCachePopup();
                break;
            case R.id.ll_setting_tab_7:
                showClearConversationPopup();
                break;
            case R.id.tv_setting_exit:
                showExitPopup();
                break;
            case R.id.tv_setting_clear_cache_confirm:
                // Clearing starts before the popup closes; the disk part keeps running on its own
                // thread after this returns.
                clearImageCache();
                dismissPopup();
                break;
            case R.id.tv_setting_clear_cache_cancel:
                dismissPopup();
                break;
            case R.id.tv_setting_clear_conversation_confirm:
                // Deletes every conversation id currently in the cache's sorted list, then closes
                // the popup.
                for (String conversationId : LCIMConversationItemCache.getInstance().getSortedConversationList()) {
                    LCIMConversationItemCache.getInstance().deleteConversation(conversationId);
                }
                dismissPopup();
                break;
            case R.id.tv_setting_clear_conversation_cancel:
                dismissPopup();
                break;
            case R.id.tv_setting_exit_confirm:
                // Logout: the stored token is overwritten and the login screen is started.
                PrefsHelper.putString(this, PrefsHelper.tokenCacheKey, "");
                ActivityNavigator.startActivityClearTop(this, LoginActivity.class);
                break;
            case R.id.tv_setting_exit_cancel:
                dismissPopup();
                break;
            case R.id.tv_popupwindow_update_confirm:
                // updateUrl has been assigned here because the update popup only opens when
                // hasNewVersion is true, and the reply handler assigns both together.
                downloadUpdate();
                dismissPopup();
                break;
            case R.id.tv_popupwindow_update_cancel:
                dismissPopup();
                break;
        }
    }

    private void checkUpdate() {
        // The version sent is the installed one, read from the package.
        String appVersion = "1.0.0";
        // If the package lookup fails, the request still goes out with the "1.0.0" default.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version string is appended without URL encoding; for example, versionName 2.3.1
        // gives ...check-for-update?version=2.3.1.
        String url = "https://server.example/api/v1/app/android/check-for-update?version=" + appVersion;
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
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
                        // Parsing happens on the UI thread together with the field and view
                        // updates, so onClick never sees hasNewVersion and updateUrl half set.
                        VersionBean bean = VersionBean.getBean(body);

                        hasNewVersion = bean.is_new;
                        if (bean.is_new) {
                            updateUrl = bean.url;
                            tvNew.setVisibility(View.VISIBLE);
                        } else
                            tvNew.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Glide clears its memory cache on the main thread and its disk cache off it.
     */
    private void clearImageCache() {
        Glide.get(this).clearMemory();
        // Disk clearing runs on a plain new thread started per tap; nothing waits for it or
        // reports when it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearDiskCache();
            }
        }).start();
    }

    private void downloadUpdate() {
        // Hands the address to DownloadService under the "url" extra; the download itself happens
        // there.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", updateUrl);
        startService(intent);
    }

    private void showClearCachePopup() {
        // Dim first; the dismiss listener below restores full opacity whether the popup closes by
        // a button or an outside touch.
        setWindowAlpha(0.7f);
        View popupView = View.inflate(this, R.layout.popupwindow_setting_clear_cache, null);
        popupWindow = new PopupWindow(popupView);
        // Focusable and outside-touchable let a tap outside or the back key close the popup, which
        // fires the same dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent drawable gives the popup a background, which PopupWindow relies on for
        // outside-touch and back-key dismissal.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvConfirm = (TextView) popupView.findViewById(R.id.tv_setting_clear_cache_confirm);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_setting_clear_cache_cancel);

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // Anchored at the bottom of the window, full width and as tall as its content.
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    private void showClearConversationPopup() {
        setWindowAlpha(0.7f);
        // Same setup as the cache popup, differing only in layout and button ids.
        View popupView = View.inflate(this, R.layout.popupwindow_setting_clear_conversation, null);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvConfirm = (TextView) popupView.findViewById(R.id.tv_setting_clear_conversation_confirm);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_setting_clear_conversation_cancel);

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    private void showExitPopup() {
        setWindowAlpha(0.7f);
        // Same setup again with the exit layout; its confirm button logs out.
        View popupView = View.inflate(this, R.layout.popupwindow_setting_exit, null);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvConfirm = (TextView) popupView.findViewById(R.id.tv_setting_exit_confirm);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_setting_exit_cancel);

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    private void showUpdatePopup() {
        setWindowAlpha(0.7f);
        // Unlike the three bottom popups, this one is centered and gets no background drawable.
        View popupView = View.inflate(this, R.layout.popupwindow_update, null);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvConfirm = (TextView) popupView.findViewById(R.id.tv_popupwindow_update_confirm);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_popupwindow_update_cancel);

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭当前最上层的 popup 显示
     */
    protected void dismissPopup() {
        // Closes only the popup in the field; its dismiss listener then restores window alpha.
        popupWindow.dismiss();
    }

    /**
     * 设置窗口透明度
     *
     * @param alpha （0.0-1.0）
     */
    private void setWindowAlpha(float alpha) {
        // alpha scales the whole window's opacity; for example, 0.7 shows it at 70%.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // Exactly 1 clears the dim flag and any other value sets it; callers pass 0.7f or 1.0f, so
        // the float comparison is exact.
        if (lp.alpha == 1) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Changes take effect only when the edited attributes are written back.
        getWindow().setAttributes(lp);
    }
}
