/*
 * Shows one of three relationship lists (friends, followed or followers), chosen first by the
 * "type" intent extra and later by tapping a tab, and pages through it from the server.
 * handleIntent stores the type before initData highlights the tab and requests the first page.
 * Tapping a tab clears the adapter and requests that list's first page, while scrolling to the
 * bottom follows the server's next link. refreshCount, nextUrl and lastPage are shared between
 * these calls and the response callbacks, which change views only on the UI thread. Row buttons
 * call follow or unfollow, which copy the returned counts into the application's shared profile
 * and post an EventBus event.
 */
package com.lorvenia.dotgether.business.main.mine.friends;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.FriendsListBean;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.event.FriendsChangeBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

public class FriendsListActivity extends BaseActivity {

    /**
     * List key from the intent, expected to be "friends", "followed" or "followers"; switchTab and
     * loadList switch on it as a String, and a String switch throws NullPointerException on null.
     */
    private String type;

    private TextView titleText;

    private TextView countText;

    private View friendsTab;

    private View followedTab;

    private View followersTab;

    private EditText searchInput;

    private RecyclerView listView;

    private FriendsListAdapter adapter;

    /**
     * Server path of the next page, taken from the response's next field; refresh empties it, and
     * while it is empty loadList(false, ...) returns without a request.
     */
    private String nextUrl;

    /**
     * Page label of the last response that was applied; a response carrying the same label is not
     * appended again.
     */
    private String lastPage;

    /**
     * Generation counter raised on every refresh; each request keeps the value it started with and
     * its reply is applied only if no refresh came after it.
     */
    private int refreshCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friends_list;
    }

    @Override
    protected void initViews() {
        // The three RelativeLayouts are the tap targets of the tabs, while friendsTab, followedTab
        // and followersTab are the indicator views that switchTab shows or hides.
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_friends_list_back);
        titleText = (TextView) findViewById(R.id.tv_friends_list_title);
        countText = (TextView) findViewById(R.id.tv_friends_list_count);
        RelativeLayout friendsLayout = (RelativeLayout) findViewById(R.id.rl_friends_list_friends);
        RelativeLayout followedLayout = (RelativeLayout) findViewById(R.id.rl_friends_list_followed);
        RelativeLayout followersLayout = (RelativeLayout) findViewById(R.id.rl_friends_list_followers);
        friendsTab = findViewById(R.id.v_friends_list_friends);
        followedTab = findViewById(R.id.v_friends_list_followed);
        followersTab = findViewById(R.id.v_friends_list_followers);
        searchInput = (EditText) findViewById(R.id.edt_friends_list_search);
        listView = (RecyclerView) findViewById(R.id.rv_friends_list);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The activity itself is the click listener, and onClick tells the four views apart by id.
        backButton.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        followedLayout.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Callers must put one of the three keys under "type": getStringExtra returns null when
        // the extra is absent, and initData switches on this value.
        type = intent.getStringExtra("type");
    }

    @Override
    protected void initData() {
        // Opaque ARGB colour (alpha FF).
        applyStatusBarColor(0xFFF6F5F8);
        // Sets the title and indicator before any data arrives.
        switchTab(type);

        adapter = new FriendsListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when the list can no longer scroll down (direction 1),
                // checked on every scroll state change.
                boolean canScrollDown = listView.canScrollVertically(1);
                if (!canScrollDown) {
                    // 异步加载下一页
                    loadList(false, "");
                }
            }
        });
        adapter.setItemActionListener(new FriendsListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(FriendsListBean.Results bean, int position) {
                ActivityNavigator.openPersonalHomepage(FriendsListActivity.this, bean.invite_code);
            }

            @Override
            public void onFriendClick(FriendsListBean.Results bean, int position) {
                // The friend and followee buttons both unfollow; only the follower button follows.
                unfollow(bean.invite_code, position);
            }

            @Override
            public void onFolloweeClick(FriendsListBean.Results bean, int position) {
                unfollow(bean.invite_code, position);
            }

            @Override
            public void onFollowerClick(FriendsListBean.Results bean, int position) {
                follow(bean.invite_code, position);
            }
        });

        // First page of the list named by the intent.
        loadList(true, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_friends_list_back:
                finish();
                break;
            case R.id.rl_friends_list_friends:
                // Tapping the tab already shown also clears and reloads it.
                switchTab("friends");
                loadList(true, "friends");
                break;
            case R.id.rl_friends_list_followed:
                switchTab("followed");
                loadList(true, "followed");
                break;
            case R.id.rl_friends_list_followers:
                switchTab("followers");
                loadList(true, "followers");
                break;
        }
    }

    private void switchTab(String tab) {
        friendsTab.setVisibility(View.GONE);
        followedTab.setVisibility(View.GONE);
        followersTab.setVisibility(View.GONE);

        // A key matching no case leaves all three indicators hidden and the title unchanged.
        switch (tab) {
            case "friends":
                titleText.setText("好友");
                friendsTab.setVisibility(View.VISIBLE);
                break;
            case "followed":
                titleText.setText("关注");
                followedTab.setVisibility(View.VISIBLE);
                break;
            case "followers":
                titleText.setText("粉丝");
                followersTab.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 加载列表信息
     */
    private void loadList(boolean isRefresh, String type) {
        // Disabled while a request is pending; re-enabled when a reply is applied or when there is
        // no next page.
        listView.setEnabled(false);
        String url = "";
        if (isRefresh) {
            // 刷新第1页
            refreshCount++;
            adapter.clearResults();
            // Both are reset so that the new list's first page is applied even if its page label
            // equals the old list's last one.
            nextUrl = "";
            lastPage = "";
            switch (type) {
                case "friends":
                    url = "https://api.example/api/v1/member/members/friends";
                    break;
                case "followed":
                    url = "https://api.example/api/v1/member/members/followees";
                    break;
                case "followers":
                    url = "https://api.example/api/v1/member/members/followers";
                    break;
            }
        } else {
            // 加载下一页
            if (TextUtils.isEmpty(nextUrl)) {
                listView.setEnabled(true);
                return;
            }
            // The next value is appended straight to the host, so it has to begin with "/" to form
            // a valid URL.
            url = "https://api.example" + nextUrl;
        }

        // Captured in a final local because the anonymous callback needs the value as it was when
        // this request started.
        final int requestRefresh = refreshCount;
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String body) {
                LogUtil.debug(body);
                // The adapter and the views are changed only inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for a list that was refreshed since, e.g. another tab's, is
                        // dropped.
                        if (requestRefresh != refreshCount) {
                            return;
                        }
                        FriendsListBean bean = FriendsListBean.getBean(body);
                        // Guards against repeated scroll-end triggers: two requests for the same
                        // next URL both return page "2", the first sets lastPage to "2", and the
                        // second is skipped instead of appending the rows twice.
                        if (!bean.page.equals(lastPage)) {
                            nextUrl = bean.next;
                            lastPage = bean.page;
                            adapter.addResults(bean.results);
                        }
                        listView.setEnabled(true);
                        // The total count is refreshed even when the page itself was skipped.
                        countText.setText("(" + bean.count + ")");
                    }
                });

            }
        });
    }

    /**
     * 取消关注
     *
     * @param code     对方邀请码
     * @param position 被点击的item位置
     */
    private void unfollow(String code, final int position) {
        // Posts an empty JSON body to the member's unfollow endpoint, addressed by invite code.
        String url = "https://api.example/api/v1/member/members/" + code + "/unfollow";
        String data = "";
        // The row object is looked up now, at click time, so the reply updates this object even if
        // positions shift before it arrives.
        final FriendsListBean.Results row = adapter.results.get(position);
        HttpRequest.postJson(url, data, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String body) {
                LogUtil.debug(body);
                // Only status 200 changes anything; any other code is just logged.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProfileBean profile = ProfileBean.getBean(body);
                            ProfileBean personal = BaseApplication.getInstance().getProfile();
                            // Copies the three counts from the response into the shared profile so
                            // other screens read the new totals; FriendsChangeBean is then posted to
                            // notify them.
                            personal.friends_count = profile.friends_count;
                            personal.followees_count = profile.followees_count;
                            personal.followers_count = profile.followers_count;
                            // The row is the one clicked; if the list was refreshed meanwhile it is
                            // no longer shown and the new list is left as loaded.
                            row.relationship = profile.relationship;
                            // Rebinding all rows makes this row show the button that matches its
                            // new relationship.
                            adapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new FriendsChangeBean());
                        }
                    });
                }
            }
        });
    }

    /**
     * 关注
     *
     * @param code     对方邀请码
     * @param position 被点击的item位置
     */
    private void follow(String code, final int position) {
        // Same flow as unfollow, sent to the follow endpoint.
        String url = "https://api.example/api/v1/member/members/" + code + "/follow";
        String data = "";
        final FriendsListBean.Results row = adapter.results.get(position);
        HttpRequest.postJson(url, data, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String body) {
                LogUtil.debug(body);
                // As in unfollow, only status 200 updates the profile counts, the row and the
                // listeners.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProfileBean profile = ProfileBean.getBean(body);
                            ProfileBean personal = BaseApplication.getInstance().getProfile();
                            personal.friends_count = profile.friends_count;
                            personal.followees_count = profile.followees_count;
                            personal.followers_count = profile.followers_count;
                            row.relationship = profile.relationship;
                            adapter.notifyDataSetChanged();
                            // Lets other screens that subscribe to FriendsChangeBean reread the
                            // shared profile counts.
                            EventBus.getDefault().post(new FriendsChangeBean());
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing below API 21; from API 21 on, setStatusBarColor takes effect only when
     * translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why
     * those flags change first.
     */
    public void applyStatusBarColor(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }

}
