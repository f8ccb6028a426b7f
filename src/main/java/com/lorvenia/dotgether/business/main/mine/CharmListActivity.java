/*
 * Lists the member's charm log, one row per gain, and loads it in pages as the user scrolls.
 * initViews sets up the list and the back button. initData attaches a CharmListAdapter and fetches
 * the first page, and each scroll to the bottom fetches the path held in nextUrl. nextUrl and page
 * are shared between a request and its callback: a refresh empties both, and each accepted reply
 * replaces them with the server's next path and page marker.
 */
package com.lorvenia.dotgether.business.main.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.CharmListBean;
import com.lorvenia.dotgether.view.ImageTextView;

public class CharmListActivity extends BaseActivity {

    private CharmListAdapter adapter;
    /**
     * Empty means no further page, and loadCharmList then returns at once.
     */
    private String nextUrl;
    /**
     * Page marker of the last reply applied, used to drop a page that arrives twice.
     */
    private String page;

    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charm_list;
    }

    @Override
    protected void initViews() {
        ImageTextView back = (ImageTextView) findViewById(R.id.itv_charm_list_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_charm_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapter is created before the first load because loadCharmList(true) clears it.
        adapter = new CharmListAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading is triggered once the list can no longer scroll down, and stops once the
                // server stops returning a next link.
                if (!CharmListActivity.this.recyclerView.canScrollVertically(1)) {
                    loadCharmList(false);
                }
            }
        });

        loadCharmList(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_charm_list_back:
                finish();
                break;
        }
    }

    private void loadCharmList(boolean refresh) {
        recyclerView.setEnabled(false);
        String url;
        if (refresh) {
            adapter.clearItems();
            nextUrl = "";
            // An empty marker lets the first reply through the page check in the callback.
            page = "";
            url = "https://staging.server.example/api/v1/member/members/charm-logs";
        } else if (TextUtils.isEmpty(nextUrl)) {
            recyclerView.setEnabled(true);
            return;
        } else {
            // The next link is a path on the same host.
            url = "https://staging.server.example" + nextUrl;
        }
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);

                CharmListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CharmListBean charmList = CharmListBean.getBean(response);
                        // skip a page that was already added
                        if (!charmList.page.equals(page)) {
                            // A reply whose page equals the last one applied, such as a second
                            // answer to the same next path, changes nothing here but still
                            // re-enables the list below.
                            nextUrl = charmList.next;
                            page = charmList.page;
                            adapter.addItems(charmList.results);
                        }
                        // The list is re-enabled whether or not the page was taken.
                        recyclerView.setEnabled(true);
                    }
                });
            }
        });
    }
}
