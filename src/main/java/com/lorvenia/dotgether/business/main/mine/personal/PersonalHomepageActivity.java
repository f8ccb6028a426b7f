/*
 * Shows a member's public homepage for the id passed in the intent: a header with profile details
 * and follow and message buttons, plus two tabs listing that member's parties and moments.
 * initData wires the views, then loads the profile and the first page of parties. A tab tap clears
 * and reloads that tab's list, and reaching the bottom of a list fetches the next page from the
 * server's next path. Each network reply is parsed and applied on the UI thread through
 * runOnUiThread. The activity registers with EventBus in getLayoutId and unregisters in onDestroy,
 * and a ProfileChangeBean event reruns initData.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.support.event.ProfileChangeBean;
import com.lorvenia.dotgether.support.event.FriendsChangeBean;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.MomentsBean;
import com.lorvenia.dotgether.support.bean.MomentsListBean;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.support.bean.PartyListBean;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.view.ImageTextView;
import com.lorvenia.dotgether.view.ObservableScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalHomepageActivity extends BaseActivity {

    private RelativeLayout topContainer;
    private RelativeLayout actionBar;

    private ObservableScrollView scrollView;
    /**
     * Height of topContainer, measured once after the first layout pass. The scroll listener fades
     * the action bar in over this many pixels of scrolling.
     */
    private int headerHeight;

    private ImageView avatar;
    private TextView nameText;
    private ImageTextView genderButton;
    private TextView rankText;
    private TextView hometownText;
    private TextView starText;
    private TextView extraInfoText;
    private TextView sloganText;
    private TextView followButton;
    private ImageTextView sendMsgButton;
    private TextView charmText;
    private TextView followerCountText;
    private TextView followeeCountText;

    private TextView partyTab;
    private TextView momentsTab;
    private View partyIndicator;
    private View momentsIndicator;
    private RecyclerView partyList;
    private RecyclerView momentsList;

    /**
     * From the "id" extra. It is the member id in the profile URL and the invite_code parameter in
     * both list URLs, and bindProfile compares it with the logged-in user's invite_code.
     */
    private String userId;

    /**
     * Null until loadProfile's reply arrives, so every click handler that needs it checks for null
     * first. onProfileBeanChangeEvent can also replace it with the application's own profile.
     */
    private ProfileBean profile;

    /**
     * Path of the next party page as the server returns it; loadParties prefixes the host. An
     * empty value means there is nothing more to fetch.
     */
    private String nextPage;
    /**
     * Page label of the last party page appended. A reply carrying the same label is dropped, so
     * the same page is never added twice.
     */
    private String currentPage;
    private String momentsNextPage;
    private String momentsCurrentPage;

    private PartyAdapter partyAdapter;
    private MomentsAdapter momentsAdapter;

    /**
     * Shown only when profile.is_identified is true.
     */
    private ImageView authBadge;

    /**
     * Registers this activity with EventBus so that onProfileBeanChangeEvent receives
     * ProfileChangeBean posts. onDestroy removes the registration.
     */
    @Override
    protected int getLayoutId() {
        //注册订阅者
        EventBus.getDefault().register(this);
        return R.layout.activity_personal_homepage;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_personal_homepage_back);
        topContainer = (RelativeLayout) findViewById(R.id.rl_container_top);
        actionBar = (RelativeLayout) findViewById(R.id.rl_personal_homepage_actionbar);
        scrollView = (ObservableScrollView) findViewById(R.id.sv_personal_homepage);
        avatar = (ImageView) findViewById(R.id.iv_personal_homepage_avatar);

        // The two header rows are only click targets; onClick sends their taps, like those on the
        // avatar and slogan, to the information screen.
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.ll_personal_homepage_1);
        nameText = (TextView) findViewById(R.id.tv_personal_homepage_name);
        genderButton = (ImageTextView) findViewById(R.id.itv_personal_homepage_gender);
        rankText = (TextView) findViewById(R.id.tv_personal_homepage_rank);

        LinearLayout layout2 = (LinearLayout) findViewById(R.id.ll_personal_homepage_2);
        hometownText = (TextView) findViewById(R.id.tv_personal_homepage_hometown);
        starText = (TextView) findViewById(R.id.tv_personal_homepage_star);
        extraInfoText = (TextView) findViewById(R.id.tv_personal_homepage_xx);

        sloganText = (TextView) findViewById(R.id.tv_personal_homepage_slogan);

        followButton = (TextView) findViewById(R.id.tv_personal_homepage_follow);
        sendMsgButton = (ImageTextView) findViewById(R.id.itv_personal_homepage_send_msg);

        charmText = (TextView) findViewById(R.id.tv_personal_homepage_charm);

        followerCountText = (TextView) findViewById(R.id.tv_personal_homepage_follower);
        followeeCountText = (TextView) findViewById(R.id.tv_personal_homepage_followed);

        RelativeLayout partyContainer = (RelativeLayout) findViewById(R.id.rl_personal_homepage_party);
        RelativeLayout momentsContainer = (RelativeLayout) findViewById(R.id.rl_personal_homepage_moments);
        partyTab = (TextView) findViewById(R.id.tv_personal_homepage_party);
        momentsTab = (TextView) findViewById(R.id.tv_personal_homepage_moments);
        partyIndicator = findViewById(R.id.v_personal_homepage_party);
        momentsIndicator = findViewById(R.id.v_personal_homepage_moments);

        partyList = (RecyclerView) findViewById(R.id.rv_personal_homepage_party);
        partyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        momentsList = (RecyclerView) findViewById(R.id.rv_personal_homepage_moments);
        momentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        authBadge = (ImageView) findViewById(R.id.iv_personal_homepage_authentication);

        backButton.setOnClickListener(this);
        partyContainer.setOnClickListener(this);
        momentsContainer.setOnClickListener(this);
        avatar.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        sloganText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // getStringExtra gives null when the extra is absent, and string concatenation then puts
        // "null" into the request URLs.
        userId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        setupStatusBar();
        setupScrollListener();
        // Shows the party list and hides the moments list before any data arrives, matching the
        // loadParties call at the end.
        switchTab(1);
        // The adapters must exist before loadParties below, because a refresh calls
        // partyAdapter.clearParties.
        partyAdapter = new PartyAdapter(this);
        momentsAdapter = new MomentsAdapter(this);
        partyList.setAdapter(partyAdapter);
        momentsList.setAdapter(momentsAdapter);
        partyList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down. Each
                // scroll-state change there asks for the next page, and loadParties does nothing
                // once nextPage is empty.
                if (!partyList.canScrollVertically(1)) {
                    loadParties(false);
                }
            }
        });
        // Same bottom-of-list check for moments, paging through loadMoments with its own markers.
        momentsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!momentsList.canScrollVertically(1)) {
                    loadMoments(false);
                }
            }
        });
        partyAdapter.setOnPartyClickListener(new PartyAdapter.PartyClickListener() {
            @Override
            public void onPartyClick(PartyDetailBean detail, int position) {
                ActivityNavigator.openPartyDetail(PersonalHomepageActivity.this, detail.id);
            }
        });
        momentsAdapter.setOnMomentClickListener(new MomentsAdapter.MomentClickListener() {
            @Override
            public void onMomentClick(MomentsBean moment, int position) {
                ActivityNavigator.openMomentsDetail(PersonalHomepageActivity.this, moment.id);
            }
        });
        // Only the party tab is loaded at start. Moments are fetched the first time their tab is
        // tapped.
        loadProfile();
        loadParties(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_personal_homepage_back:
                finish();
                break;
            // Each tab tap refreshes from the first page and clears what was shown, even when that
            // tab is already selected.
            case R.id.rl_personal_homepage_party:
                switchTab(1);
                loadParties(true);
                break;
            case R.id.rl_personal_homepage_moments:
                switchTab(2);
                loadMoments(true);
                break;
            case R.id.iv_personal_homepage_avatar:
            case R.id.ll_personal_homepage_1:
            case R.id.ll_personal_homepage_2:
            case R.id.tv_personal_homepage_slogan:
                // Several header areas open the same information screen. Until loadProfile
                // returns, profile is still null and the tap does nothing.
                if (profile != null) {
                    ActivityNavigator.openPersonalInformation(this, profile);
                }
                break;
            case R.id.tv_personal_homepage_follow:
                if (profile != null) {
                    followUser(profile.invite_code);
                }
                break;
            // openChat also reads profile.invite_code as the chat peer once the client connects.
            case R.id.itv_personal_homepage_send_msg:
                if (profile != null) {
                    openChat();
                }
                break;
        }
    }

    private void loadProfile() {
        String url = "https://staging.service.example/api/v1/member/members/" + userId + "/public";
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String data) {
                // Failures are only logged; profile stays null and the header keeps its layout
                // defaults.
                LogUtil.debug(data);
            }

            @Override
            public void onResponse(int statusCode, final String data) {
                LogUtil.debug(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is parsed and stored before bindProfile runs, because
                        // bindProfile reads every field through profile.
                        profile = ProfileBean.getBean(data);
                        bindProfile();
                    }
                });

            }
        });
    }

    private void loadParties(boolean refresh) {
        // The list is disabled while a request is pending. It is enabled again when a reply is
        // applied, or at once when there is no page to fetch.
        partyList.setEnabled(false);
        String url;
        if (refresh) {
            // A refresh clears the adapter and both page markers first, so the first reply's page
            // label differs from the cleared marker and gets appended.
            partyAdapter.clearParties();
            nextPage = "";
            currentPage = "";
            url = "https://staging.service.example/api/v1/activity/activity-participate/someone?invite_code=" + userId;
        } else if (!TextUtils.isEmpty(nextPage)) {
            // The server's next value is a path, so only the host is prepended. For example, a
            // next of "/x?page=2" is requested as the host followed by "/x?page=2".
            url = "https://staging.service.example" + nextPage;
        } else {
            // With no next page there is nothing to request, so the list is enabled again and the
            // method returns.
            partyList.setEnabled(true);
            return;
        }
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String data) {
                LogUtil.debug(data);
            }

            @Override
            public void onResponse(int statusCode, final String data) {
                LogUtil.debug(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PartyListBean bean = PartyListBean.getBean(data);
                        // Worked case: after page "2" is appended, a second bottom-of-list request
                        // that also returns page "2" is ignored, and nextPage and the adapter stay
                        // unchanged.
                        if (!bean.page.equals(currentPage)) {
                            nextPage = bean.next;
                            currentPage = bean.page;
                            partyAdapter.addParties(bean.results);
                        }
                        partyList.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Pages like loadParties, with its own momentsNextPage/momentsCurrentPage fields, so a reply for
     * one tab never moves the other tab's paging.
     */
    private void loadMoments(boolean refresh) {
        momentsList.setEnabled(false);
        String url;
        if (refresh) {
            momentsAdapter.clearMoments();
            momentsNextPage = "";
            momentsCurrentPage = "";
            // The first page is keyed by userId as invite_code, just like the party list.
            url = "https://staging.service.example/api/v1/moment/moments?invite_code=" + userId;
        } else if (!TextUtils.isEmpty(momentsNextPage)) {
            url = "https://staging.service.example" + momentsNextPage;
        } else {
            momentsList.setEnabled(true);
            return;
        }
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String data) {
                LogUtil.debug(data);
            }

            @Override
            public void onResponse(int statusCode, final String data) {
                LogUtil.debug(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MomentsListBean bean = MomentsListBean.getBean(data);
                        // Compared against momentsCurrentPage only, so party paging never hides a
                        // moments page.
                        if (!bean.page.equals(momentsCurrentPage)) {
                            momentsNextPage = bean.next;
                            momentsCurrentPage = bean.page;
                            momentsAdapter.addMoments(bean.results);
                        }
                        momentsList.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Callers pass profile.invite_code.
     */
    private void followUser(String inviteCode) {
        // Posts an empty JSON body; the target member is named only by the invite code in the
        // path.
        HttpRequest.postJson("https://staging.service.example/api/v1/member/members/" + inviteCode + "/follow", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String data) {
                LogUtil.debug(data);
            }

            @Override
            public void onResponse(int statusCode, final String data) {
                LogUtil.debug(data);
                // Only a 200 reply is applied. Other status codes are logged and leave the button
                // as it was.
                if (statusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is parsed as a profile, and its three counters are copied
                            // into the logged-in user's shared profile, not into the member shown
                            // on this screen.
                            ProfileBean newProfile = ProfileBean.getBean(data);
                            ProfileBean profile = BaseApplication.getInstance().getProfile();
                            profile.friends_count = newProfile.friends_count;
                            profile.followees_count = newProfile.followees_count;
                            profile.followers_count = newProfile.followers_count;
                            // FriendsChangeBean tells other EventBus subscribers that the
                            // logged-in user's friend and follow counts changed.
                            EventBus.getDefault().post(new FriendsChangeBean());
                            // The button now reads as followed and is disabled, the same state
                            // bindProfile gives the "followee" relationship.
                            followButton.setText("已关注");
                            followButton.setEnabled(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the header from profile. It needs profile, profile.profile and its hometown_detail to
     * be non-null, which loadProfile ensures only if the reply parses fully.
     */
    private void bindProfile() {
        ImageLoader.loadAvatar(this, profile.profile.avatar, avatar);
        nameText.setText(profile.profile.nickname);
        if (profile.is_identified) {
            authBadge.setVisibility(View.VISIBLE);
        } else {
            authBadge.setVisibility(View.GONE);
        }
        // Gender "0" is shown as female and "1" as male. Any other value leaves the button's
        // previous text and color.
        switch (profile.profile.gender) {
            case "0":
                genderButton.setText(R.string.female);
                genderButton.setTextColor(getResources().getColor(R.color.color_gender_female));
                break;
            case "1":
                genderButton.setText(R.string.male);
                genderButton.setTextColor(getResources().getColor(R.color.color_gender_male));
                break;
            default:
                break;
        }
        // charm_level "1" to "4" becomes K1 to K4, and "5" becomes DK. Other values leave rankText
        // as it was.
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
            default:
                break;
        }
        hometownText.setText(profile.profile.hometown_detail.province);
        starText.setText(profile.profile.star_sign);
        // An empty slogan leaves the layout's own text instead of showing the label with nothing
        // after it.
        if (!TextUtils.isEmpty(profile.profile.slogan)) {
            sloganText.setText("签名：" + profile.profile.slogan);
        }
        if (userId.equals(BaseApplication.getInstance().getProfile().invite_code)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        charmText.setText(profile.profile.charm);
        followerCountText.setText(profile.followers_count);
        followeeCountText.setText(profile.followees_count);
        // relationship becomes a code, and the code becomes button state. "self" hides both
        // buttons, "friend" shows a disabled mutual-follow label, and "followee" shows a disabled
        // followed label. "block", "follower", "unrelated" and any unknown value show an enabled
        // follow button. Every case sets followButton's visibility again, overriding the
        // invite_code check above.
        int relation;
        switch (profile.relationship) {
            case "self":
                relation = 0;
                break;
            case "block":
                relation = 1;
                break;
            case "friend":
                relation = 2;
                break;
            case "followee":
                relation = 3;
                break;
            case "follower":
                relation = 4;
                break;
            case "unrelated":
                relation = 5;
                break;
            default:
                relation = -1;
                break;
        }
        switch (relation) {
            case 0:
                followButton.setVisibility(View.GONE);
                sendMsgButton.setVisibility(View.GONE);
                break;
            case 1:
                followButton.setText("+ 关注");
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(true);
                break;
            case 2:
                followButton.setText("互相关注");
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(false);
                break;
            case 3:
                followButton.setText("已关注");
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(false);
                break;
            case 4:
                followButton.setText("+ 关注");
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(true);
                break;
            case 5:
                followButton.setText("+ 关注");
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(true);
                break;
            default:
                followButton.setText("+ 关注");
                followButton.setVisibility(View.VISIBLE);
                sendMsgButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(true);
                break;
        }
        // Applied last, so can_send_message decides the message button's visibility over the
        // relationship switch, including the self case.
        if (profile.can_send_message) {
            sendMsgButton.setVisibility(View.VISIBLE);
        } else {
            sendMsgButton.setVisibility(View.GONE);
        }
    }

    private void switchTab(int index) {
        // Both tabs are first reset to the inactive color with hidden indicators, and then the
        // chosen one is highlighted. Index 1 is parties and 2 is moments. Any other index leaves
        // both tabs inactive and both lists as they were.
        partyTab.setTextColor(getResources().getColor(R.color.color_text_3));
        momentsTab.setTextColor(getResources().getColor(R.color.color_text_3));
        partyIndicator.setVisibility(View.GONE);
        momentsIndicator.setVisibility(View.GONE);
        switch (index) {
            case 1:
                partyTab.setTextColor(getResources().getColor(R.color.color_text_1));
                partyIndicator.setVisibility(View.VISIBLE);
                partyList.setVisibility(View.VISIBLE);
                momentsList.setVisibility(View.GONE);
                break;
            case 2:
                momentsTab.setTextColor(getResources().getColor(R.color.color_text_1));
                momentsIndicator.setVisibility(View.VISIBLE);
                partyList.setVisibility(View.GONE);
                momentsList.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setupStatusBar() {
        // On API 21 and up the content is laid out under a transparent status bar, so the header
        // reaches the top of the screen. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 让应用主题内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setupScrollListener() {
        topContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, when topContainer already
                // has a measured height; later layouts do not reset headerHeight or the scroll
                // listener.
                topContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerHeight = topContainer.getHeight();
                scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        if (y <= 0) {
                            actionBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        } else if (y > 0 && y <= headerHeight) {
                            // The action bar's white background fades in with scrolling. With
                            // headerHeight 400 and y 100, scale is 0.25 and alpha is 63 (255 ×
                            // 0.25 = 63.75, cut by the int cast). A headerHeight of 0 never
                            // reaches this division, because any positive y then falls to the
                            // opaque branch.
                            float scale = (float) y / headerHeight;
                            float alpha = (255 * scale);
                            actionBar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                        } else {
                            actionBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                });
            }
        });
    }

    private void openChat() {
        // Connects the chat client as the logged-in user, named by their invite_code. The
        // conversation is opened only from the callback, once the connection result is known.
        LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {

            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (null == e) {
                    // finish() only marks this screen for closing, so the conversation activity is
                    // still started from it on the following lines. The viewed member's
                    // invite_code is its peer id.
                    PersonalHomepageActivity.this.finish();
                    Intent intent = new Intent(PersonalHomepageActivity.this, LCIMConversationActivity.class);
                    intent.putExtra(LCIMConstants.PEER_ID, profile.invite_code);
                    startActivity(intent);
                } else {
                    // On a connection error, the exception text is shown and this screen stays
                    // open.
                    Toast.makeText(PersonalHomepageActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Subscribe
    public void onProfileBeanChangeEvent(ProfileChangeBean event) {
        // Replaces profile with the application's own profile. initData then reloads the viewed
        // member's profile, which overwrites it again when the reply arrives.
        profile = BaseApplication.getInstance().getProfile();
        // initData touches views and adapters, so it is posted to the UI thread, whatever thread
        // delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in getLayoutId, so that events are no longer delivered to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
