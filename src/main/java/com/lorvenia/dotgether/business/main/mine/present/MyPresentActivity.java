/*
 * Shows the user's love items in two tabs, received and sent, each with a total count above a
 * paged list. Picking a tab sets sortType and the title, fetches that tab's count, and restarts
 * the list from the first page. Scrolling to the bottom loads the next page from the relative path
 * the last reply gave. nextPageUrl, lastPage and refreshCount are shared between the loaders and
 * the reply handlers, and every reply is applied inside runOnUiThread so views are touched on the
 * main thread.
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
import com.lorvenia.dotgether.support.bean.LoveBean;
import com.lorvenia.dotgether.support.bean.PresentListBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

public class MyPresentActivity extends BaseActivity {

    private TextView leftTab;
    private TextView rightTab;
    private TextView titleText;
    private TextView countText;
    private RecyclerView presentList;
    private PresentAdapter adapter;

    /**
     * Relative path of the next page, taken from the last applied reply; empty means nothing is
     * loaded yet or there are no more pages, and a load-more call then returns without a request.
     */
    private String nextPageUrl;
    /**
     * Page value of the last applied reply, compared with each new reply so the same page is not
     * added twice.
     */
    private String lastPage;
    /**
     * "left" for the received tab or "right" for the sent tab; set by selectTab and read again by
     * the scroll listener for load-more calls.
     */
    private String sortType;
    /**
     * Incremented on every refresh; each request captures its value so a reply from before the
     * latest refresh can be recognised.
     */
    private int refreshCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_present;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = findViewById(R.id.itv_my_present_back);
        TextView storeButton = findViewById(R.id.tv_my_present_store);
        leftTab = findViewById(R.id.tv_my_present_left);
        rightTab = findViewById(R.id.tv_my_present_right);
        titleText = findViewById(R.id.tv_my_present_text);
        countText = findViewById(R.id.tv_my_present_count);
        presentList = findViewById(R.id.rv_my_present);
        presentList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        );

        backButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar();

        adapter = new PresentAdapter(this);
        presentList.setAdapter(adapter);
        presentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on each scroll state change; once the list can no longer scroll down, the
                // next page of the current tab is requested.
                if (!presentList.canScrollVertically(1)) {
                    loadList(false, sortType);
                }
            }
        });

        // The received tab is the one shown when the screen opens.
        selectTab(1);
        loadReceived();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_my_present_back:
                finish();
                break;
            case R.id.tv_my_present_store:
                ActivityNavigator.startActivity(this, StoreActivity.class);
                break;
            case R.id.tv_my_present_left:
                selectTab(1);
                loadReceived();
                break;
            case R.id.tv_my_present_right:
                selectTab(2);
                loadSent();
                break;
        }
    }

    /**
     * 选中tab
     *
     * @param position 左侧为1，右侧为2；
     */
    private void selectTab(int position) {
        // Both tabs are cleared first so only the requested one ends up selected; a position other
        // than 1 or 2 leaves neither selected and keeps the previous sortType.
        leftTab.setSelected(false);
        rightTab.setSelected(false);
        switch (position) {
            case 1:
                leftTab.setSelected(true);
                titleText.setText("收到爱心的总数");
                sortType = "left";
                break;
            case 2:
                rightTab.setSelected(true);
                titleText.setText("我的爱心的总数");
                sortType = "right";
                break;
        }
    }

    private void loadReceived() {
        // The count and list requests go out separately, so their replies may arrive in either
        // order.
        fetchBindCount();
        loadList(true, sortType);
    }

    private void loadSent() {
        fetchUnbindCount();
        loadList(true, sortType);
    }

    private void fetchBindCount() {
        String url = "https://api.example/api/v1/mall/item-stocks/get-bind-via-slug?slug=love";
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
                        LoveBean bean = LoveBean.getBean(body);
                        // The count shown is the amount string from the reply as it stands.
                        countText.setText(bean.amount);
                    }
                });
            }
        });
    }

    private void fetchUnbindCount() {
        String url = "https://api.example/api/v1/mall/item-stocks/get-unbind-via-slug?slug=love";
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
                        // Same handling as the bound count, so whichever count reply arrives last
                        // sets the text.
                        LoveBean bean = LoveBean.getBean(body);
                        countText.setText(bean.amount);
                    }
                });
            }
        });
    }

    /**
     * On refresh, resets the adapter and paging state and picks the first-page query for sortType;
     * otherwise builds the URL from nextPageUrl. The list stays disabled until a reply is applied
     * or there is nothing to load.
     */
    private void loadList(boolean refresh, String sortType) {
        presentList.setEnabled(false);
        String url = "";
        if (refresh) {
            refreshCount++;
            adapter.clearPresents();
            nextPageUrl = "";
            lastPage = "";
            // A sortType other than "left" or "right" leaves url empty.
            switch (sortType) {
                case "left":
                    url = "https://api.example/api/v1/mall/item-vouchers?direction=1&sort=receive&slug=love&is_bind=1";
                    break;
                case "right":
                    url = "https://api.example/api/v1/mall/item-vouchers?sort=purchase|misc&slug=love&is_bind=0";
                    break;
                default:
                    break;
            }
        } else {
            if (TextUtils.isEmpty(nextPageUrl)) {
                // No next page is known, so the list is enabled again and no request is sent.
                presentList.setEnabled(true);
                return;
            }
            // The server gives the next page as a path relative to the API host.
            url = "https://api.example" + nextPageUrl;
        }
        // Example: the received tab loads with refreshCount 1; tapping the sent tab raises it to
        // 2, so a late reply tagged 1 fails the check below.
        final int requestRefresh = refreshCount;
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
                        // A reply for a list that was refreshed since, e.g. the other tab's, is
                        // dropped.
                        if (requestRefresh != refreshCount) {
                            return;
                        }
                        PresentListBean bean = PresentListBean.getBean(body);
                        // Skips a reply whose page was already applied, such as two scroll events
                        // sending the same next-page request, and still enables the list.
                        if (!bean.page.equals(lastPage)) {
                            nextPageUrl = bean.next;
                            lastPage = bean.page;
                            adapter.addPresents(bean.results);
                        }
                        presentList.setEnabled(true);
                    }
                });
            }
        });
    }

    private void setTransparentStatusBar() {
        // From Lollipop on, content is laid out behind a transparent status bar; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
