/*
 * Screen where the member edits their tags. It shows the tags already on the cached profile with
 * their count, loads the selectable tags grouped by category from the server into a
 * TagGroupAdapter, and posts the picked tag keys back. initData uses views assigned in initViews,
 * so initViews must run first. The selection in the group list starts empty, so a submit sends
 * only what was picked on this screen. On a 200 response the returned profile replaces the app's
 * cached one, a ProfileChangeBean is posted on the default EventBus, and the screen closes.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.event.ProfileChangeBean;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.bean.TagBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTagActivity extends BaseActivity {

    /**
     * Four-column grid showing the tags the profile already holds; it is not changed by picks made
     * below.
     */
    private RecyclerView chooseView;

    /**
     * Shows how many tags the cached profile has when the screen opens.
     */
    private TextView countView;

    private RecyclerView listView;

    /**
     * Owns the current selection; submit and uploadTags read its selectedTags.
     */
    private TagGroupAdapter groupAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_tag;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = findViewById(R.id.itv_update_tag_back);
        TextView submitView = findViewById(R.id.tv_update_tag_submit);
        countView = findViewById(R.id.tv_update_tag_count);
        chooseView = findViewById(R.id.rv_update_tag_choose);
        chooseView.setLayoutManager(new GridLayoutManager(this, 4,
                GridLayoutManager.VERTICAL, false));
        listView = findViewById(R.id.rv_update_tag_list);
        listView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // The activity is the click listener for both views and tells them apart by id in onClick.
        backButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The profile comes from the application singleton and is dereferenced without a null
        // check.
        ProfileBean profile = BaseApplication.getInstance().getProfile();
        // 显示用户已选标签
        if (profile.tags_list != null) {
            // The count reflects only the profile's existing tags, not the picks made on this
            // screen.
            countView.setText("" + profile.tags_list.size());
        }
        if (profile.tags_list != null) {
            // Display only: this adapter gets no click listener.
            TagAdapter tagAdapter = new TagAdapter(this);
            chooseView.setAdapter(tagAdapter);
            tagAdapter.addTags(profile.tags_list);
        }
        // 显示用户可选的标签列表
        groupAdapter = new TagGroupAdapter(this);
        // The adapter is attached empty, and loadTags fills it once the response arrives.
        listView.setAdapter(groupAdapter);
        // 加载标签数据
        loadTags();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_update_tag_back:
                finish();
                break;
            case R.id.tv_update_tag_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void loadTags() {
        HttpRequest.get("https://staging.api.example/api/v1/member/tags/group-by-category",
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Errors are only logged, so the category list stays empty and submit
                        // shows its prompt.
                        LogUtil.debug(errorMessage);
                    }

                    @Override
                    public void onResponse(int status, final String response) {
                        LogUtil.debug(response);
                        // The adapter change and its notify call are posted to the UI thread,
                        // where RecyclerView adapters must be modified.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // addGroups skips categories already present, so a repeated load
                                // does not duplicate rows.
                                groupAdapter.addGroups(TagBean.getBeans(response));
                            }
                        });
                    }
                });
    }

    private void submit() {
        // Nothing is sent unless at least one tag is picked; otherwise a short toast asks for a
        // choice.
        if (groupAdapter.selectedTags.size() == 0) {
            Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show();
        } else {
            uploadTags();
        }
    }

    /**
     * Builds a body of the form {"tags": [pk, ...]} in the order the tags were picked.
     */
    private void uploadTags() {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < groupAdapter.selectedTags.size(); i++) {
                array.put(groupAdapter.selectedTags.get(i));
            }
            object.put("tags", array);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever object
            // was built.
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.api.example/api/v1/member/members/tags", object.toString(),
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogUtil.debug(errorMessage);
                    }

                    @Override
                    public void onResponse(int status, String response) {
                        LogUtil.debug(response);
                        // Only status 200 updates the profile and closes the screen; any other
                        // status is logged and the screen stays open.
                        if (status == 200) {
                            // The response body is parsed as the updated profile and replaces the
                            // cached copy.
                            ProfileBean bean = ProfileBean.getBean(response);
                            BaseApplication.getInstance().setProfile(bean);

                            // Notifies EventBus subscribers that the profile changed before this
                            // screen closes.
                            EventBus.getDefault().post(new ProfileChangeBean());

                            finish();
                        }
                    }
                });
    }

}
