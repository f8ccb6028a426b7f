/*
 * Second step of the job picker: it lists the subcategories of the category passed in the intent.
 * On a tap, it posts the chosen subcategory name on the default EventBus and closes both this
 * screen and the category screen. parentJob comes from handleIntent and must be set before
 * initData reads its children.
 */
package com.lorvenia.dotgether.business.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.JobBean;
import com.lorvenia.dotgether.support.event.JobNameBean;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

public class ChooseJob2Activity extends BaseActivity {

    private ListView jobList;
    private JobSubcategoryAdapter jobAdapter;
    private JobBean parentJob;

    @Override
    protected int getLayoutId() {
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
                // Highlights the tapped row before both screens close.
                jobAdapter.selectedPosition = position;
                jobAdapter.notifyDataSetChanged();
                // Only the subcategory name is sent; the category it came from is not part of the
                // event.
                EventBus.getDefault().post(new JobNameBean(jobAdapter.subcategories.get(position).name));
                // Finishes the category screen through its static instance, then this screen.
                ChooseJob1Activity.instance.finish();
                ChooseJob2Activity.this.finish();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        parentJob = (JobBean) intent.getSerializableExtra("bean");
    }

    @Override
    protected void initData() {
        jobAdapter = new JobSubcategoryAdapter(this);
        jobList.setAdapter(jobAdapter);
        // The list comes from the category passed in the intent, so this screen makes no request
        // of its own.
        jobAdapter.addJobSubcategories(parentJob.child);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_choose_job_back:
                finish();
                break;
        }
    }

}
