/*
 * Shows the parties the member organized or joined in a two-column grid, with pull-to-refresh,
 * scroll paging and a popup filter. Each refresh, whether from a swipe, a filter choice or
 * startup, goes through loadMyParties(true). That call clears the adapter, resets the paging
 * fields and increments refreshCount, while scroll paging follows the nextUrl of the last accepted
 * reply. A reply is applied on the UI thread only if no newer refresh has started since its
 * request, so a late reply under an old filter cannot mix into the new list. The popup sets
 * statusParam and filterStatus, which the next refresh sends as the status query.
 */
package com.lorvenia.dotgether.business.main.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.party.PartyListAdapter;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.PartyListBean;
import com.lorvenia.dotgether.view.ImageTextView;

public class MyPartyActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private PartyListAdapter adapter;
    private String nextUrl;
    private String page;
    /**
     * Refresh counter: each refresh increments it and each request captures its value, so the
     * callback can tell whether its list is still current.
     */
    private int refreshCount;
    /**
     * Empty until a filter is picked, so the first load sends the status query with no value.
     */
    private String statusParam = "";
    /**
     * 0 until a filter is picked; updateFilterStatus sets it to 1 for organized and 2 for joined.
     */
    private int filterStatus;

    private PopupWindow filterPopup;
    private ImageTextView filterButton;
    /**
     * These labels are assigned anew each time showFilterPopup inflates a popup.
     * updateFilterStatus uses them, so it runs only after the popup has been built.
     */
    private TextView organizedText;
    private TextView joinText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_party;
    }

    @Override
    protected void initViews() {
        ImageTextView back = (ImageTextView) findViewById(R.id.itv_my_party_back);
        filterButton = (ImageTextView) findViewById(R.id.itv_my_party_filter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_my_party);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_party);

        filterButton.setOnClickListener(this);
        // A swipe starts a full refresh; the spinner is stopped again in the request callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMyParties(true);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        back.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new PartyListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PartyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes adapter.parties, the list the grid is bound to.
                ActivityNavigator.openPartyDetail(MyPartyActivity.this, adapter.parties.get(position).id);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!MyPartyActivity.this.recyclerView.canScrollVertically(1)) {
                    loadMyParties(false);
                }
            }
        });

        loadMyParties(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_my_party_back:
                finish();
                break;
            case R.id.itv_my_party_filter:
                showFilterPopup();
                break;
            // A filter choice highlights its label, reloads from the first page with the new
            // status, then closes the popup, which restores the window brightness.
            case R.id.tv_my_party_filter_organized:
                updateFilterStatus(1);
                loadMyParties(true);
                dismissFilterPopup();
                break;
            case R.id.tv_my_party_filter_join:
                updateFilterStatus(2);
                loadMyParties(true);
                dismissFilterPopup();
                break;
        }
    }

    private void updateFilterStatus(int status) {
        // Zero is the starting filterStatus. Returning here leaves the freshly inflated labels in
        // their layout colours.
        if (status == 0) return;
        int selectedColor = 0xff2ea8e7;
        int normalColor = 0xff8c8c8c;
        // Both labels are reset to grey first, so only the chosen one ends up highlighted.
        organizedText.setTextColor(normalColor);
        joinText.setTextColor(normalColor);
        switch (status) {
            case 1:
                organizedText.setTextColor(selectedColor);
                statusParam = "1";
                filterStatus = 1;
                break;
            case 2:
                joinText.setTextColor(selectedColor);
                statusParam = "2";
                filterStatus = 2;
                break;
        }
    }

    private void showFilterPopup() {
        // The window is dimmed before the popup appears, and the dismiss listener below sets it
        // back to 1.0.
        setWindowAlpha(0.7f);
        View popupView = View.inflate(this, R.layout.popupwindow_my_party_filter, null);
        filterPopup = new PopupWindow(popupView);
        filterPopup.setFocusable(true);
        // A focusable, outside-touchable popup with a background drawable closes on a tap outside
        // it, which runs the dismiss listener.
        filterPopup.setOutsideTouchable(true);
        // The width is a fixed 300 pixels; the height follows the content.
        filterPopup.setWidth(300);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        organizedText = (TextView) popupView.findViewById(R.id.tv_my_party_filter_organized);
        joinText = (TextView) popupView.findViewById(R.id.tv_my_party_filter_join);

        organizedText.setOnClickListener(this);
        joinText.setOnClickListener(this);

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        filterPopup.showAsDropDown(filterButton);

        // Each showing inflates new labels, so the current filter is highlighted again on them.
        updateFilterStatus(filterStatus);
    }

    protected void dismissFilterPopup() {
        // This needs a popup built by showFilterPopup; it is called only from clicks on that
        // popup's labels.
        filterPopup.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // An alpha of 1 clears the dim flag and any other value sets it; for example, 0.7 from
        // showFilterPopup dims the window.
        if (params.alpha == 1f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(params);
    }

    private void loadMyParties(boolean refresh) {
        recyclerView.setEnabled(false);
        String url;
        if (refresh) {
            // Incrementing the counter makes any reply still pending from an earlier refresh
            // stale.
            refreshCount++;
            adapter.clear();
            nextUrl = "";
            page = "";
            // statusParam supplies the status query, so the list follows the filter chosen last.
            url = "https://staging.server.example/api/v1/activity/activity-participate/my-participate?status=" + statusParam;
        } else if (TextUtils.isEmpty(nextUrl)) {
            recyclerView.setEnabled(true);
            return;
        } else {
            url = "https://staging.server.example" + nextUrl;
        }
        // The counter value at request time is captured here for the callback to compare against.
        final int requestRefresh = refreshCount;
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                // On error the spinner stops, the list is enabled again and the failure is shown.
                LogUtil.debug(error);
                recyclerView.setEnabled(true);
                // The spinner is stopped on error too, so a failed pull does not leave it
                // spinning.
                refreshLayout.setRefreshing(false);
                Toast.makeText(MyPartyActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);

                MyPartyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for a list that was refreshed since, e.g. under another filter,
                        // is dropped.
                        if (requestRefresh != refreshCount) {
                            return;
                        }
                        PartyListBean partyList = PartyListBean.getBean(response);
                        // skip a page that was already added
                        if (!partyList.page.equals(page)) {
                            // Example: a reply for page "3" after page "2" was applied updates the
                            // path and marker and adds its parties, while a second reply for "3"
                            // is ignored.
                            nextUrl = partyList.next;
                            page = partyList.page;
                            adapter.addParties(partyList.results);
                        }
                        recyclerView.setEnabled(true);

                        // The spinner is stopped after every applied reply, including scroll
                        // pages, where it was not showing.
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
