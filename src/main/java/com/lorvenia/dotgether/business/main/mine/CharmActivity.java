/*
 * Shows the signed-in member's charm summary and a paged charm ranking. initViews binds the views
 * and gives the list a vertical layout. initData fills the header from the application's cached
 * profile, attaches the rank adapter and asks for the first page. Paging runs through nextUrl and
 * page: a refresh empties both, each accepted reply stores the server's next path and page marker,
 * and reaching the bottom of the list asks for the next page until no next path remains. The list
 * view is disabled while a request is open.
 */
package com.lorvenia.dotgether.business.main.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.bean.RankListBean;
import com.lorvenia.dotgether.view.BigCircleBar;
import com.lorvenia.dotgether.view.ImageTextView;

public class CharmActivity extends BaseActivity {

    private RankAdapter adapter;
    /**
     * Path of the next ranking page as the server sent it. It is empty after a refresh and after
     * the last page, and an empty value makes loadCharmRank return without a request.
     */
    private String nextUrl;
    /**
     * Marker of the last page added. Each reply is compared with it so that a page arriving twice
     * is dropped.
     */
    private String page;

    private RecyclerView recyclerView;
    private ImageView avatar;
    private TextView charmValue;
    private TextView rankText;
    private BigCircleBar circleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charm;
    }

    @Override
    protected void initViews() {
        ImageTextView back = (ImageTextView) findViewById(R.id.itv_charm_back);
        TextView list = (TextView) findViewById(R.id.tv_charm_list);
        circleBar = (BigCircleBar) findViewById(R.id.bcb_charm);
        avatar = (ImageView) findViewById(R.id.iv_charm_avatar);
        charmValue = (TextView) findViewById(R.id.tv_charm_value);
        rankText = (TextView) findViewById(R.id.tv_charm_rank);
        recyclerView = (RecyclerView) findViewById(R.id.rv_charm);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Both clicks go to this activity's onClick, which tells them apart by view id.
        back.setOnClickListener(this);
        list.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The header reads only the profile the application already holds and makes no request, so
        // it shows the values stored last.
        bindProfile();

        // The adapter must exist before loadCharmRank(true) below, because a refresh clears it.
        adapter = new RankAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This asks for the next page once the list cannot scroll down; loadCharmRank
                // returns early once nextUrl is empty, so the last page ends further loading.
                if (!CharmActivity.this.recyclerView.canScrollVertically(1)) {
                    loadCharmRank(false);
                }
            }
        });

        loadCharmRank(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_charm_back:
                finish();
                break;
            case R.id.tv_charm_list:
                ActivityNavigator.startActivity(this, CharmListActivity.class);
                break;
        }
    }

    private void bindProfile() {
        ProfileBean profile = BaseApplication.getInstance().getProfile();
        // The arc spans up to 270 degrees, scaled by progress; a progress of 0.5 gives 0.5 × 270 =
        // 135 degrees.
        circleBar.setSweepAngle(profile.profile.charm_level_next.progress * 270.0F);
        circleBar.refresh();
        ImageLoader.loadAvatar(this, profile.profile.avatar, avatar);
        charmValue.setText(profile.profile.charm);
        // Levels "1" to "4" show as K1 to K4 and "5" shows as DK; any other value leaves the rank
        // text as the layout set it.
        switch (profile.profile.charm_level) {
            case "1":
                rankText.setText("K1");
                break;
            case "2":
                rankText.setText("K2");
                break;
            case "3":
                rankText.setText("K3");
                break;
            case "4":
                rankText.setText("K4");
                break;
            case "5":
                rankText.setText("DK");
                break;
        }
    }

    private void loadCharmRank(boolean refresh) {
        recyclerView.setEnabled(false);
        String url;
        if (refresh) {
            adapter.clearItems();
            // Resetting page to empty lets the first reply through the duplicate check in the
            // callback.
            nextUrl = "";
            page = "";
            url = "https://staging.server.example/api/v1/member/members/charm-rank-logs";
        } else if (TextUtils.isEmpty(nextUrl)) {
            recyclerView.setEnabled(true);
            return;
        } else {
            // The server's next link is a path, so it is appended to the fixed host.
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

                // The reply is parsed and applied on the UI thread because the adapter and the
                // views may only be changed there.
                CharmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RankListBean rankList = RankListBean.getBean(response);
                        // skip a page that was already added
                        if (!rankList.page.equals(page)) {
                            // Example: two bottom-of-list scrolls both ask for page "2". The first
                            // reply sets page to "2" and adds its rows; the second reply matches
                            // that marker and adds nothing.
                            nextUrl = rankList.next;
                            page = rankList.page;
                            adapter.addItems(rankList.results);
                        }
                        recyclerView.setEnabled(true);
                    }
                });
            }
        });
    }
}
