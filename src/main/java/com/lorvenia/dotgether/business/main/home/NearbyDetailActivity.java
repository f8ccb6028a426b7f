/*
 * Shows one member's public profile and lets the user follow them or start a chat with them.
 * memberId, read from the launching intent, is the key for every request and navigation here.
 * initData sends a GET request, and its response is parsed into profile on the UI thread and then
 * bound to the views. Taps go through onClick: back closes the screen, the container opens the
 * homepage, the follow button posts a follow, and the message button opens a chat client and then
 * a conversation. profile stays null until the fetch succeeds, and only bindProfile reads it.
 */
package com.lorvenia.dotgether.business.main.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.view.ImageTextView;

public class NearbyDetailActivity extends BaseActivity {
    /**
     * These views are fields because bindProfile and followMember change them after initViews has
     * looked them up.
     */
    private ImageView avatarView;
    private TextView nameView;
    private ImageTextView genderView;
    private TextView rankView;
    private TextView distanceView;
    private LinearLayout followLayout;
    private ImageTextView followIconView;
    private TextView followTextView;
    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;
    private TextView tag4View;
    private TextView sloganView;

    private String memberId;

    private ProfileBean profile = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nearby_detail;
    }

    @Override
    protected void initViews() {
        // The back, container and message views are locals, because after their listener is set
        // nothing else touches them.
        ImageTextView backView = (ImageTextView)findViewById(R.id.itv_nearby_detail_back);

        LinearLayout containerView = (LinearLayout)findViewById(R.id.ll_nearby_detail_container);

        avatarView = (ImageView)findViewById(R.id.iv_nearby_detail_image);
        nameView = (TextView)findViewById(R.id.tv_nearby_detail_name);
        genderView = (ImageTextView)findViewById(R.id.itv_nearby_detail_gender);
        rankView = (TextView)findViewById(R.id.tv_nearby_detail_rank);
        distanceView = (TextView)findViewById(R.id.tv_nearby_detail_distance);

        followLayout = (LinearLayout)findViewById(R.id.ll_nearby_detail_follow);
        followIconView = (ImageTextView)findViewById(R.id.itv_nearby_detail_follow);
        followTextView = (TextView)findViewById(R.id.tv_nearby_detail_follow);
        tag1View = (TextView)findViewById(R.id.tv_nearby_detail_tag_1);
        tag2View = (TextView)findViewById(R.id.tv_nearby_detail_tag_2);
        tag3View = (TextView)findViewById(R.id.tv_nearby_detail_tag_3);
        tag4View = (TextView)findViewById(R.id.tv_nearby_detail_tag_4);
        sloganView = (TextView)findViewById(R.id.tv_nearby_detail_slogan);

        LinearLayout sendMessageView = (LinearLayout)findViewById(R.id.ll_nearby_detail_sms);

        // All four listeners are this activity, so each tap reaches onClick and is told apart by
        // view id.
        backView.setOnClickListener(this);
        containerView.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        sendMessageView.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // memberId comes from the "id" extra: the member's invite_code, which the profile request,
        // the homepage, the follow and the chat are addressed by, so they work before the profile
        // has loaded too.
        memberId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        // The fetch is the only load of data, so the views show the layout's defaults until a 200
        // response arrives.
        fetchProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_nearby_detail_back:
                finish();
                break;
            case R.id.ll_nearby_detail_container:
                ActivityNavigator.openPersonalHomepage(this, memberId);
                break;
            case R.id.ll_nearby_detail_follow:
                followMember();
                break;
            case R.id.ll_nearby_detail_sms:
                openChat();
                break;
            default:
                break;
        }
    }

    private void bindProfile() {
        ImageLoader.loadNoCache(this, profile.profile.avatar, avatarView);
        nameView.setText(profile.profile.nickname);

        // A gender of "0" or "1" picks the label and text color; any other value leaves genderView
        // as the layout set it.
        switch (profile.profile.gender) {
            case "0":
                genderView.setText(R.string.female);
                genderView.setTextColor(0xFFF7669A);
                break;
            case "1":
                genderView.setText(R.string.male);
                genderView.setTextColor(0xFF2EA8E7);
                break;
        }

        // charm_level "1".."5" maps to the labels K1..K4 and DK
        int rank = -1;
        switch(profile.profile.charm_level) {
            case "1":
                rank = 0;
                break;
            case "2":
                rank = 1;
                break;
            case "3":
                rank = 2;
                break;
            case "4":
                rank = 3;
                break;
            case "5":
                rank = 4;
                break;
        }
        // An index of -1 matches no case, so rankView keeps its layout text. For example,
        // charm_level "3" gives index 2, which shows "K3".
        switch (rank) {
            case 0:
                rankView.setText("K1");
                break;
            case 1:
                rankView.setText("K2");
                break;
            case 2:
                rankView.setText("K3");
                break;
            case 3:
                rankView.setText("K4");
                break;
            case 4:
                rankView.setText("DK");
                break;
        }

        // distance comes from the top-level bean, not from the nested profile object.
        distanceView.setText(profile.distance);

        tag1View.setText(profile.profile.age);
        tag2View.setText(profile.profile.hometown_detail.province);
        tag3View.setText(profile.profile.star_sign);
        tag4View.setText(profile.profile.job);
        sloganView.setText("个性签名:" + profile.profile.slogan);

        // "friend" and "followee" both count as already followed, and the button gets the same
        // disabled state that a successful followMember sets. Any other relationship leaves it
        // active.
        if (profile.relationship.equals("friend") || profile.relationship.equals("followee")) {
            followLayout.setEnabled(false);
            followIconView.setVisibility(View.GONE);
            followTextView.setText("已关注");
        }
    }

    private void fetchProfile() {
        // An error or a non-200 code is only logged, so the screen stays unfilled and the user
        // sees no message.
        HttpRequest.get("https://staging.app.example/api/v1/member/members/" + memberId + "/public", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, final String errorMessage) {
                LogUtil.debug(errorMessage);
            }

            @Override
            public void onResponse(int responseCode, final String responseBody) {
                LogUtil.debug(responseBody);
                if(responseCode == 200) {
                    // Parsing and binding are posted to the UI thread, because bindProfile writes
                    // to views and profile must be set before it runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profile = ProfileBean.getBean(responseBody);
                            bindProfile();
                        }
                    });
                }
            }
        });
    }

    private void followMember() {
        // The follow POST sends an empty JSON body, and the reply is read as a ProfileBean only to
        // get the updated counts.
        HttpRequest.postJson("https://staging.app.example/api/v1/member/members/" + memberId + "/follow", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, final String errorMessage) {
                LogUtil.debug(errorMessage);
            }

            @Override
            public void onResponse(int responseCode, final String responseBody) {
                LogUtil.debug(responseBody);
                // Only a 200 response changes the button, so a failed follow leaves it enabled and
                // the user can tap again.
                if(responseCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The three counts are copied into the app-wide profile held by
                            // BaseApplication, so other screens that read it see the new totals.
                            // This screen's own profile field is not refreshed.
                            ProfileBean followProfile = ProfileBean.getBean(responseBody);
                            ProfileBean myProfile = BaseApplication.getInstance().getProfile();
                            myProfile.friends_count = followProfile.friends_count;
                            myProfile.followees_count = followProfile.followees_count;
                            myProfile.followers_count = followProfile.followers_count;

                            // Disabling the layout blocks a second follow request for this member
                            // while the screen is open.
                            followLayout.setEnabled(false);
                            followIconView.setVisibility(View.GONE);
                            followTextView.setText("已关注");
                        }
                    });
                }
            }
        });
    }

    private void openChat(){
        // The chat client is opened under the signed-in user's invite_code. The conversation is
        // only started once the callback reports success with no exception.
        LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if(e == null) {
                    // finish() takes effect only after this callback returns, so the conversation
                    // still starts. Because this screen leaves the back stack, pressing back in
                    // the chat skips it.
                    finish();
                    Intent intent = new Intent(NearbyDetailActivity.this, LCIMConversationActivity.class);
                    intent.putExtra(LCIMConstants.PEER_ID, memberId);
                    startActivity(intent);
                }else{
                    // On failure the screen stays open and the exception text is shown in a short
                    // toast.
                    Toast.makeText(NearbyDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
