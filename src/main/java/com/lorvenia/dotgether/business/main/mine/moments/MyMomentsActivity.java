/*
 * Lists the current user's own moments from the "mine" endpoint with paging, and lets the user
 * open or delete one. initData sets a white status bar, wires the adapter and an end-of-list
 * scroll listener, then loads the first page. A tap on an item opens its detail screen. The
 * dropdown on an item remembers that moment and shows a popup whose delete entry, handled in
 * onClick, posts a delete and reloads the list after a 204 reply. The window is dimmed while the
 * popup is shown and restored when it closes.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.MomentsBean;
import com.lorvenia.dotgether.support.bean.MomentsListBean;
import com.lorvenia.dotgether.view.ImageTextView;

public class MyMomentsActivity extends BaseActivity {

    private RecyclerView momentList;

    private MomentsAdapter adapter;

    /**
     * nextUrl is the server path of the next page, empty when there are no more; pageToken is the
     * page of the last accepted response and is used to ignore a repeat of it.
     */
    private String nextUrl;
    private String pageToken;

    private PopupWindow filterPopup;
    private TextView deleteView;

    /**
     * Set by the dropdown callback before the popup appears; deleteMoment reads it, so the delete
     * applies to the moment whose dropdown was tapped last.
     */
    private MomentsBean selectedMoment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_moments;
    }

    @Override
    protected void initViews() {
        ImageTextView backView = findViewById(R.id.itv_my_moments_back);
        TextView albumView = findViewById(R.id.tv_my_moments_album);
        momentList = findViewById(R.id.rv_my_moments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        momentList.setLayoutManager(layoutManager);

        backView.setOnClickListener(this);
        albumView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        applyStatusBarColor(Color.WHITE);

        adapter = new MomentsAdapter(this);
        momentList.setAdapter(adapter);
        adapter.setListener(new MomentsAdapter.MomentsActionListener() {
            @Override
            public void onItemClick(MomentsBean moment, int position) {
                ActivityNavigator.openMomentsDetail(MyMomentsActivity.this, moment.id);
            }

            @Override
            public void onDropdownClick(MomentsBean moment, View view, int position) {
                selectedMoment = moment;
                showFilterPopup(view);
            }
        });
        momentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // More items are loaded once the list cannot scroll further down; loadMoments
                // stops once nextUrl is empty.
                if (!momentList.canScrollVertically(1)) {
                    loadMoments(false);
                }
            }
        });

        loadMoments(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_my_moments_back:
                finish();
                break;
            case R.id.tv_my_moments_album:
                ActivityNavigator.startActivity(this, MomentsAlbumActivity.class);
                break;
            // The popup's delete view uses this activity as its listener, so its click lands here.
            // The request is sent and the popup closed without waiting for the reply.
            case R.id.tv_my_moments_filter_delete:
                deleteMoment();
                dismissFilterPopup();
                break;
            default:
                break;
        }
    }

    private void loadMoments(boolean refresh) {
        // Disabled during the request, and enabled again when the response is handled or at once
        // when there is no next page.
        momentList.setEnabled(false);

        String url;
        if (refresh) {
            // Clearing the adapter and paging state before the first-page request makes a refresh
            // start again from the top.
            adapter.clear();
            nextUrl = "";
            pageToken = "";
            url = "https://server.example/api/v1/moment/moments/mine";
        } else {
            if (TextUtils.isEmpty(nextUrl)) {
                momentList.setEnabled(true);
                return;
            } else {
                url = "https://server.example" + nextUrl;
            }
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String res) {
                LogUtil.debug(res);
                MyMomentsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MomentsListBean momentsList = MomentsListBean.getBean(res);

                        // A response for the page already added is dropped, so repeated
                        // end-of-list triggers do not append the same moments twice.
                        if (!momentsList.page.equals(pageToken)) {
                            nextUrl = momentsList.next;
                            pageToken = momentsList.page;
                            adapter.addMoments(momentsList.results);
                        }
                        momentList.setEnabled(true);
                    }
                });
            }
        });
    }

    private void deleteMoment() {
        String url = "/api/v1/moment/moments/" + selectedMoment.id + "/delete";
        HttpRequest.postJson("https://server.example" + url, "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, String res) {
                LogUtil.debug(res);
                // Only a 204 reply counts as success; any other code leaves the list unchanged and
                // is only logged.
                if (code == 204) {
                    MyMomentsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyMomentsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Reloads from the first page so the deleted moment disappears.
                            loadMoments(true);
                        }
                    });
                }
            }
        });
    }

    private void showFilterPopup(View anchor) {
        // Dims before showing; the dismiss listener below restores full opacity whether the popup
        // closes through delete, back or a touch outside it.
        setWindowAlpha(0.7f);

        View contentView = View.inflate(this, R.layout.popupwindow_my_moments_filter, null);
        // A new PopupWindow is built on every dropdown tap and replaces the field, so
        // dismissFilterPopup acts on the latest one.
        filterPopup = new PopupWindow(contentView);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        // Fixed width of 300 pixels; the height follows the content.
        filterPopup.setWidth(300);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, together with these flags lets a touch
        // outside or the back key close the popup.
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        deleteView = contentView.findViewById(R.id.tv_my_moments_filter_delete);

        deleteView.setOnClickListener(this);

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        filterPopup.showAsDropDown(anchor);
    }

    protected void dismissFilterPopup() {
        filterPopup.dismiss();
    }

    // Dims the window behind the popup while it is shown
    private void setWindowAlpha(float alpha) {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // An alpha of exactly 1 removes the dim flag; any other value, such as 0.7, sets it so the
        // window behind darkens.
        if (params.alpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(params);
    }

    public void applyStatusBarColor(int color) {
        // setStatusBarColor exists only from API 21. The translucent flags are cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because the color only takes effect with that
        // flag on and translucent status off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }
}
