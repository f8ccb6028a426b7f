/*
 * Shows the signed-in user's avatar and charm above three task lists, daily, general and weekly,
 * each backed by its own TaskAdapter. initData fills the header from the application's stored
 * profile, builds and attaches the adapters, and wires row taps on the daily and weekly lists to
 * screens chosen by the task's target_type. It then sends one network request. The response is
 * parsed on the UI thread into groups, and each group's tasks are appended to the adapter whose
 * sort name matches.
 */
package com.lorvenia.dotgether.business.main.mine.task;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.business.main.AddMomentsActivity;
import com.lorvenia.dotgether.business.main.game.GameActivity;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.TaskBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class MyTaskActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView charmView;
    private RecyclerView dailyList;
    private RecyclerView generalList;
    private RecyclerView weeklyList;

    /**
     * Created in initData, so these stay null until it runs, and the response handler in
     * loadTaskList needs them to exist.
     */
    private TaskAdapter dailyAdapter;
    private TaskAdapter generalAdapter;
    private TaskAdapter weeklyAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_task;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_my_task_back);
        avatarView = (ImageView) findViewById(R.id.iv_my_task_avatar);
        charmView = (TextView) findViewById(R.id.tv_my_task_charm);
        dailyList = (RecyclerView) findViewById(R.id.rv_my_task_daily);
        // Each list gets its own vertical LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView.
        dailyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        generalList = (RecyclerView) findViewById(R.id.rv_my_task_general);
        generalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        weeklyList = (RecyclerView) findViewById(R.id.rv_my_task_weekly);
        weeklyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Uses the views found in initViews, so that method must have run first; the header is
        // filled once here and is not refreshed after the tasks load.
        refreshHeader();
        dailyAdapter = new TaskAdapter(this);
        generalAdapter = new TaskAdapter(this);
        weeklyAdapter = new TaskAdapter(this);
        dailyList.setAdapter(dailyAdapter);
        generalList.setAdapter(generalAdapter);
        weeklyList.setAdapter(weeklyAdapter);
        // Only the daily and weekly adapters get a listener; the general adapter has none, so
        // TaskAdapter's null check drops taps on its rows.
        dailyAdapter.setOnTaskClickListener(new TaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(TaskBean.TaskDetail detail, int position) {
                // target_type picks the screen: create a moment, create an online party, edit the
                // stored profile, or open the game; member_invite, misc and unknown types do
                // nothing. A switch on a null String throws NullPointerException.
                switch (detail.target_type) {
                    case "moment_create":
                        ActivityNavigator.startActivity(MyTaskActivity.this, AddMomentsActivity.class);
                        break;
                    case "activity_create":
                        ActivityNavigator.openAddParty(MyTaskActivity.this, "online");
                        break;
                    case "member_profile":
                        ActivityNavigator.openPersonalInformation(MyTaskActivity.this, BaseApplication.getInstance().getProfile());
                        break;
                    case "member_invite":
                        break;
                    case "misc":
                        break;
                    case "lonely_planet_draw":
                        ActivityNavigator.startActivity(MyTaskActivity.this, GameActivity.class);
                        break;
                    default:
                        break;
                }
            }

            // Taps on the status label arrive here and are ignored.
            @Override
            public void onStatusClick(TaskBean.TaskDetail detail, int position) {

            }
        });
        // Weekly rows use the same mapping as the daily list, so a change to one switch has to be
        // copied to the other.
        weeklyAdapter.setOnTaskClickListener(new TaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(TaskBean.TaskDetail detail, int position) {
                switch (detail.target_type) {
                    case "moment_create":
                        ActivityNavigator.startActivity(MyTaskActivity.this, AddMomentsActivity.class);
                        break;
                    case "activity_create":
                        ActivityNavigator.openAddParty(MyTaskActivity.this, "online");
                        break;
                    case "member_profile":
                        ActivityNavigator.openPersonalInformation(MyTaskActivity.this, BaseApplication.getInstance().getProfile());
                        break;
                    case "member_invite":
                        break;
                    case "misc":
                        break;
                    case "lonely_planet_draw":
                        ActivityNavigator.startActivity(MyTaskActivity.this, GameActivity.class);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStatusClick(TaskBean.TaskDetail detail, int position) {

            }
        });
        loadTaskList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_my_task_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches all task groups in one request; errors are only logged, so a failed load leaves all
     * three lists empty with no message.
     */
    private void loadTaskList() {
        HttpRequest.get("https://staging.app-host.example/api/v1/mission/tasks/group-by-sort", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                // Parsing and adapter updates are posted to the UI thread, where RecyclerView
                // needs its data changes to happen, whatever thread the callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<TaskBean> beans = TaskBean.getBeans(response);
                        for (int i = 0; i < beans.size(); i++) {
                            // Groups are routed by exact sort name, so a group with sort "weekly"
                            // fills weeklyList and any other name is skipped; sort must be
                            // non-null because equals is called on it.
                            if (beans.get(i).sort.equals("daily")) {
                                dailyAdapter.addTasks(beans.get(i).tasks);
                            } else if (beans.get(i).sort.equals("general")) {
                                generalAdapter.addTasks(beans.get(i).tasks);
                            } else if (beans.get(i).sort.equals("weekly")) {
                                weeklyAdapter.addTasks(beans.get(i).tasks);
                            }
                        }
                    }
                });

            }
        });
    }

    private void refreshHeader() {
        // Needs a stored profile with a nested profile object; a null at either level throws here,
        // before the adapters have been created.
        ImageLoader.loadAvatar(this, BaseApplication.getInstance().getProfile().profile.avatar, avatarView);
        charmView.setText(BaseApplication.getInstance().getProfile().profile.charm);
    }
}
