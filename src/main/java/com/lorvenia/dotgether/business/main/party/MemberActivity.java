/*
 * Lists the members of one party, whose id comes from the intent extra "id". Once the adapter is
 * attached, one request fetches the party detail. The response is parsed on the UI thread and its
 * members are handed to the CharmListAdapter. Errors are only logged and leave the list empty.
 */
package com.lorvenia.dotgether.business.main.party;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

public class MemberActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CharmListAdapter adapter;

    private String activityId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_member_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backButton.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // If the extra is missing, activityId stays null, and string concatenation then puts the
        // text "null" into the request path.
        activityId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        adapter = new CharmListAdapter(this);
        recyclerView.setAdapter(adapter);
        loadMembers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_member_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadMembers() {
        HttpRequest.get("https://staging.app-host.example/api/v1/activity/activity-main/" + activityId + "/detail", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                // Parsing and the adapter update run on the UI thread, where list changes have to
                // happen; if parsing yields a null bean, reading its members throws.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PartyDetailBean bean = PartyDetailBean.getBean(response);
                        adapter.addMembers(bean.members);
                    }
                });
            }
        });
    }
}
