/*
 * Paged list of blocked members with an unblock flow. loadBlacklist fetches pages into
 * BlacklistAdapter, first on open and then each time the list reaches its bottom, tracking paging
 * in nextPageUrl and currentPage. The unblock link switches the adapter into selection mode, and a
 * chosen row's position is stored in selectedPosition. Confirming posts an unblock request for
 * that row and, on HTTP 200, reloads the list from the first page.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.BlacklistBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.net.HttpURLConnection;

/**
 * 黑名单
 */
public class BlacklistActivity extends BaseActivity {

    private TextView tvUnblock, tvUnblockConfirm;
    private RecyclerView rvBlacklist;
    private BlacklistAdapter adapter;
    /**
     * nextPageUrl is a server-relative path for the next page, empty when there is none;
     * currentPage is the page id last appended, used to drop repeated responses.
     */
    private String nextPageUrl, currentPage;
    /**
     * Adapter index of the row picked for unblocking, or -1 when nothing is picked; reset on every
     * forced reload because positions can change.
     */
    private int selectedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_blacklist_back);
        tvUnblock = (TextView) findViewById(R.id.tv_blacklist_unblock);
        tvUnblockConfirm = (TextView) findViewById(R.id.tv_blacklist_unblock_confirm);
        rvBlacklist = (RecyclerView) findViewById(R.id.rv_blacklist);
        rvBlacklist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        itvBack.setOnClickListener(this);
        tvUnblock.setOnClickListener(this);
        tvUnblockConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new BlacklistAdapter(this);
        rvBlacklist.setAdapter(adapter);
        adapter.setItemListener(new BlacklistAdapter.BlacklistItemListener() {
            @Override
            public void onItemClick(BlacklistBean.Results data, int position) {
            }

            @Override
            public void onChooseClick(BlacklistBean.Results data, int position) {
                // Stored both here, for unblockMember, and in the adapter, for drawing the
                // selection.
                selectedPosition = position;
                adapter.setSelectedPosition(position);
            }
        });
        rvBlacklist.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page whenever scrolling stops and the list cannot scroll down.
                if (!rvBlacklist.canScrollVertically(1)) {
                    loadBlacklist(false);
                }
            }
        });

        loadBlacklist(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_blacklist_back:
                finish();
                break;
            case R.id.tv_blacklist_unblock:
                // The two links toggle: the first tap enters selection mode, and confirm leaves it
                // and sends the request.
                adapter.setSelectable(true);
                tvUnblock.setVisibility(View.GONE);
                tvUnblockConfirm.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_blacklist_unblock_confirm:
                adapter.setSelectable(false);
                tvUnblock.setVisibility(View.VISIBLE);
                tvUnblockConfirm.setVisibility(View.GONE);
                unblockMember();
                break;
        }
    }

    /**
     * force=true starts over from the first page; force=false fetches the page after currentPage
     * if one exists.
     */
    private void loadBlacklist(boolean force) {
        String url;
        // The list stays disabled while a request is outstanding and is re-enabled once a response
        // is handled or there is nothing to fetch.
        rvBlacklist.setEnabled(false);
        if (force) {
            adapter.clearResults();
            nextPageUrl = "";
            currentPage = "";
            selectedPosition = -1;
            url = "https://server.example/api/v1/member/members/blacklist";
        } else {
            // An empty next path means the last page is already shown, so the call ends without a
            // request.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                url = "https://server.example" + nextPageUrl;
            } else {
                rvBlacklist.setEnabled(true);
                return;
            }
        }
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
                        BlacklistBean bean = BlacklistBean.getBean(body);
                        // Two stops at the bottom before a response arrives both request the same
                        // nextPageUrl; say both replies carry page "3": the first appends and sets
                        // currentPage to "3", the second matches it and is skipped, so rows are
                        // not duplicated.
                        if (!bean.page.equals(currentPage)) {
                            nextPageUrl = bean.next;
                            currentPage = bean.page;
                            adapter.addResults(bean.results);
                        }
                        rvBlacklist.setEnabled(true);
                    }
                });
            }
        });
    }

    private void unblockMember() {
        // Nothing picked, so confirm sends no request.
        if (selectedPosition == -1)
            return;

        // The row's forbidden.invite_code goes into the path, and the body is empty.
        HttpRequest.postJson("https://server.example/api/v1/member/members/" +
                adapter.results.get(selectedPosition).forbidden.invite_code + "/unblock", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.debug(errorMsg);
            }

            @Override
            public void onResponse(int code, String body) {
                LogUtil.debug(body);
                if (code == HttpURLConnection.HTTP_OK)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A forced reload refetches from the first page and clears
                            // selectedPosition, since the list contents and positions may change.
                            loadBlacklist(true);
                        }
                    });
            }
        });
    }
}
