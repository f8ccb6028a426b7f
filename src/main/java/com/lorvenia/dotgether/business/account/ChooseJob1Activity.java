/*
 * First step of a two-level job picker: it fetches job categories over HTTP, lists them, and on a
 * tap opens the subcategory screen with the chosen category and closes itself. The static
 * instance, set in getLayoutId, lets the second screen finish this one after a choice. The request
 * callback parses the response and updates the adapter inside runOnUiThread, because the adapter
 * backs a ListView.
 */
package com.lorvenia.dotgether.business.account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.JobBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class ChooseJob1Activity extends BaseActivity {

    private ListView jobList;
    private JobCategoryAdapter jobAdapter;

    /**
     * Points to the most recently created instance. ChooseJob2Activity reads it to finish this
     * screen once a subcategory is picked.
     */
    public static ChooseJob1Activity instance;

    @Override
    protected int getLayoutId() {
        instance = this;
        return R.layout.activity_choose_job;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_choose_job_back);
        jobList = (ListView) findViewById(R.id.lv_choose_job);
        backButton.setOnClickListener(this);
        jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jobAdapter.selectedPosition = position;
                jobAdapter.notifyDataSetChanged();
                // Passes the category object itself, whose children become the next screen's list.
                ActivityNavigator.openChooseJob(ChooseJob1Activity.this, jobAdapter.categories.get(position));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        jobAdapter = new JobCategoryAdapter(this);
        jobList.setAdapter(jobAdapter);
        // The adapter is created and attached before the request starts, so the response always
        // has an adapter to fill.
        loadJobs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_choose_job_back:
                finish();
                break;
        }
    }

    private void loadJobs() {
        HttpRequest.get("https://staging.service.example/api/v1/member/jobs", new HttpRequest.ResponseCallback() {

            @Override
            public void onError(int code, String error) {
                // A failed request is only logged, which leaves the list empty with no message to
                // the user.
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String result) {
                LogUtil.debug(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the UI thread together with the adapter update.
                        ArrayList<JobBean> categories = JobBean.getBeans(result);
                        jobAdapter.addJobCategories(categories);
                    }
                });
            }
        });
    }
}
