/*
 * Shows the store's goods as a paged list, loading the first page on start and the next page
 * whenever the list is scrolled to its bottom. loadGoods keeps the paging state in nextPageUrl and
 * lastPage, which the reply handler updates on the main thread, and it disables the list while a
 * request is pending.
 */
package com.lorvenia.dotgether.business.main.mine.present;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.StoreListBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

public class StoreActivity extends BaseActivity {

    private RecyclerView storeList;
    private StoreAdapter adapter;

    /**
     * Relative path of the next page from the last applied reply; empty means there is no page to
     * load next.
     */
    private String nextPageUrl;
    /**
     * Page value of the last applied reply, used to ignore a second reply for the same page.
     */
    private String lastPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = findViewById(R.id.itv_store_back);
        TextView billButton = findViewById(R.id.tv_store_bill);
        storeList = findViewById(R.id.rv_store);
        storeList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        );

        backButton.setOnClickListener(this);
        billButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        setTransparentStatusBar();

        adapter = new StoreAdapter(this);
        storeList.setAdapter(adapter);
        storeList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires on each scroll state change; at the bottom of the list it asks for the
                // next page.
                if (!storeList.canScrollVertically(1)) {
                    loadGoods(false);
                }
            }
        });

        loadGoods(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_store_back:
                finish();
                break;
        }
    }

    /**
     * A refresh clears the adapter and paging state and starts from the goods endpoint; a
     * load-more call follows nextPageUrl. There is no refresh counter here, so any reply that
     * arrives is applied.
     */
    private void loadGoods(boolean refresh) {
        storeList.setEnabled(false);
        String url = "";
        if (refresh) {
            adapter.clearStores();
            nextPageUrl = "";
            lastPage = "";
            url = "https://api.example/api/v1/mall/goods";
        } else {
            // Nothing more to load: enable the list again and send no request.
            if (TextUtils.isEmpty(nextPageUrl)) {
                storeList.setEnabled(true);
                return;
            }
            // The next page comes back as a path relative to the API host.
            url = "https://api.example" + nextPageUrl;
        }
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, final String body) {
                LogUtil.debug(body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StoreListBean bean = StoreListBean.getBean(body);
                        // A repeated page, for example from two scroll events in a row, is skipped
                        // so goods are not listed twice, and the list is enabled in either case.
                        if (!bean.page.equals(lastPage)) {
                            nextPageUrl = bean.next;
                            lastPage = bean.page;
                            adapter.addStores(bean.results);
                        }
                        storeList.setEnabled(true);
                    }
                });
            }
        });
    }

    private void setTransparentStatusBar() {
        // From Lollipop on, the layout extends behind a transparent status bar; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
