/*
 * Shows the signed-in member's game records as a paged list and lets the user switch into a choose
 * mode to select records and bulk-delete them. The list is filled by loadRecords: a first call
 * resets paging and fetches the first page, and later calls made when scrolling reaches the bottom
 * follow the server's relative next path. Both network callbacks move back to the UI thread before
 * touching the adapter or views. The activity and RecordListAdapter share the adapter's viewMode,
 * records and selectedIds directly, and the choose button, select-all, delete and the EventBus
 * change event all work on that shared state.
 */
package com.lorvenia.dotgether.business.main.game;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.GameRecordListBean;
import com.lorvenia.dotgether.support.event.GameRecordChangeBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRecordActivity extends BaseActivity {

    private RecyclerView recordList;
    private RecordListAdapter adapter;
    /**
     * Relative path of the next page, taken from the last response and appended to the API host;
     * empty means there is no further page or nothing has loaded yet.
     */
    private String nextUrl;
    /**
     * Page value of the last page appended, used to drop a second response for the same page.
     */
    private String currentPage;

    private TextView chooseButton;
    private RelativeLayout bottomBar;

    @Override
    protected int getLayoutId() {

        // Registers for EventBus as a side effect of supplying the layout id; onDestroy
        // unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        return R.layout.activity_game_record;
    }

    @Override
    protected void initViews() {

        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_game_record_back);

        chooseButton = (TextView) findViewById(R.id.tv_game_record_choose);

        ImageView playButton = (ImageView) findViewById(R.id.iv_game_record_play);

        recordList = (RecyclerView) findViewById(R.id.rv_game_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(layoutManager);

        bottomBar = (RelativeLayout) findViewById(R.id.rl_game_record_bottom);
        TextView allButton = (TextView) findViewById(R.id.tv_game_record_all);

        TextView deleteButton = (TextView) findViewById(R.id.tv_game_record_delete);

        backButton.setOnClickListener(this);

        chooseButton.setOnClickListener(this);

        playButton.setOnClickListener(this);

        allButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        setTransparentStatusBar();
        adapter = new RecordListAdapter(this);
        recordList.setAdapter(adapter);
        recordList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down, so each
                // scroll-state change at the bottom asks for the next page; loadRecords returns at
                // once when there is no next path.
                if (!recordList.canScrollVertically(1)) {

                    loadRecords(false);
                }
            }
        });
        adapter.setItemActionListener(new RecordListAdapter.ItemActionListener() {
            @Override
            public void onDetailClick(GameRecordListBean.Results data, int position) {

                ActivityNavigator.openPersonalHomepage(GameRecordActivity.this,
                        data.related_member.invite_code);
            }

            @Override
            public void onSelectClick(GameRecordListBean.Results data, int position) {

                // In choose mode a row tap flips that record's id in selectedIds, and the adapter
                // rebinds to show the new state.
                adapter.toggleSelection(data.id);
            }
        });

        // Initial load starts from the first page with an empty adapter.
        loadRecords(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.itv_game_record_back:

                finish();
                break;

            case R.id.tv_game_record_choose:

                // The same button enters and leaves choose mode: the label and the bottom bar
                // follow the adapter's mode, and leaving choose mode also clears the selection
                // inside toggleChooseMode.
                if (adapter.viewMode == RecordListAdapter.TYPE_NORMAL) {

                    adapter.toggleChooseMode();

                    chooseButton.setText("取消");
                    bottomBar.setVisibility(View.VISIBLE);
                } else {

                    adapter.toggleChooseMode();

                    chooseButton.setText("整理");
                    bottomBar.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_game_record_play:

                ActivityNavigator.startActivity(this, GameActivity.class);
                break;

            case R.id.tv_game_record_all:

                // Select-all is a toggle. With 3 records and 1 selected, the sizes differ, so the
                // selection is cleared and toggling each id selects all 3; with 3 of 3 selected
                // nothing is cleared and toggling removes all 3.
                if (adapter.selectedIds.size() != adapter.records.size()) {
                    adapter.selectedIds.clear();
                }
                for (int i = 0; i < adapter.records.size(); i++) {
                    adapter.toggleSelection(adapter.records.get(i).id);
                }
                break;

            case R.id.tv_game_record_delete:

                deleteSelected();
                break;
        }
    }

    private void loadRecords(boolean first) {

        // The list stays disabled while a request is in flight and is enabled again once a
        // response has been applied or there is nothing left to load.
        recordList.setEnabled(false);
        String url;
        if (first) {

            // A first load discards all shown records and paging state, so any later page is
            // fetched relative to a fresh first page.
            adapter.clearRecords();

            nextUrl = "";
            currentPage = "";
            url = "https://staging.service.example/api/v1/member/lonely-planet-draw-logs";
        } else {

            // No next path means the last page has been reached, so the list is enabled again
            // without a request.
            if (TextUtils.isEmpty(nextUrl)) {

                recordList.setEnabled(true);
                return;
            }
            url = "https://staging.service.example" + nextUrl;
        }

        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, final String errorMessage) {

                LogUtil.debug(errorMessage);
            }

            @Override
            public void onResponse(int responseCode, final String body) {

                LogUtil.debug(body);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The body is parsed on the UI thread because the adapter it fills is
                        // bound to the RecyclerView.
                        GameRecordListBean data = GameRecordListBean.getBean(body);
                        // A page equal to currentPage has already been appended, for example when
                        // two bottom-scroll events both requested it, so only a new page advances
                        // nextUrl and adds rows.
                        if (!data.page.equals(currentPage)) {

                            nextUrl = data.next;
                            currentPage = data.page;
                            adapter.addRecords(data.results);
                        }

                        recordList.setEnabled(true);
                    }
                });
            }
        });
    }

    private void deleteSelected() {

        // Builds a body of the form {"logs_id": [id, ...]} from every selected record id, in
        // selection order.
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < adapter.selectedIds.size(); i++) {
                array.put(adapter.selectedIds.get(i));
            }
            object.put("logs_id", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson("https://staging.service.example/api/v1/member/lonely-planet-draw-logs/bulk-delete",
                object.toString(), new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                        LogUtil.debug(errorMessage);
                    }

                    @Override
                    public void onResponse(int responseCode, String body) {

                        LogUtil.debug(body);

                        // After the server answers, the UI leaves choose mode and reloads from the
                        // first page so deleted records disappear.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                chooseButton.setText("整理");
                                bottomBar.setVisibility(View.GONE);

                                // Called while the adapter is in choose mode, as it is whenever
                                // the bottom bar has been shown by the choose button, so this
                                // toggle returns it to normal mode and clears selectedIds.
                                adapter.toggleChooseMode();

                                loadRecords(true);
                            }
                        });
                    }
                });
    }

    private void setTransparentStatusBar() {

        // On API 21 and later the content is laid out under the status bar and the bar is made
        // transparent; on older versions the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android5.0

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * EventBus
     * 游戏记录变化时重新加载列表
     */
    @Subscribe
    public void onGameRecordChangeEvent(GameRecordChangeBean event) {

        // With no thread mode given, EventBus calls this on the posting thread, and the full reset
        // in loadRecords, including clearing the adapter, runs there.
        loadRecords(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscription made in getLayoutId so events are not delivered after the
        // activity is gone.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
