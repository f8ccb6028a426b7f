/*
 * Shows the full card for a member won in the shake game, taken from the RockBean passed in the
 * intent, and lets the user follow that member, open a chat with them or open their homepage.
 * handleIntent must store the bean before initData binds it, since every bind and click handler
 * reads mRockBean. Following copies fresh counts into the shared profile and locks the button;
 * chatting first opens the chat client under the user's own invite code.
 */
package com.lorvenia.dotgether.business.main.game;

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
import com.lorvenia.dotgether.support.bean.RockBean;
import com.lorvenia.dotgether.view.ImageTextView;

public class GameDetailActivity extends BaseActivity {
	private RockBean mRockBean;

	private ImageView mImage;
	private TextView mName;
	private ImageTextView mGender;
	private TextView mRank;
	private TextView mDistance;
	private LinearLayout mFollow;
	private ImageTextView mFollowImage;
	private TextView mFollowText;
	private TextView mTagOne;
	private TextView mTagTwo;
	private TextView mTagThree;
	private TextView mTagFour;
	private TextView mDescription;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game_detail;
	}

	@Override
	protected void initViews() {
		ImageTextView back = (ImageTextView) findViewById(R.id.itv_game_detail_back);
		mImage = (ImageView) findViewById(R.id.iv_game_detail_image);
		mName = (TextView) findViewById(R.id.tv_game_detail_name);
		mGender = (ImageTextView) findViewById(R.id.itv_game_detail_gender);
		mRank = (TextView) findViewById(R.id.tv_game_detail_rank);
		mDistance = (TextView) findViewById(R.id.tv_game_detail_distance);
		mFollow = (LinearLayout) findViewById(R.id.ll_game_detail_follow);
		mFollowImage = (ImageTextView) findViewById(R.id.itv_game_detail_follow);
		mFollowText = (TextView) findViewById(R.id.tv_game_detail_follow);
		mTagOne = (TextView) findViewById(R.id.tv_game_detail_tag_1);
		mTagTwo = (TextView) findViewById(R.id.tv_game_detail_tag_2);
		mTagThree = (TextView) findViewById(R.id.tv_game_detail_tag_3);
		mTagFour = (TextView) findViewById(R.id.tv_game_detail_tag_4);
		mDescription = (TextView) findViewById(R.id.tv_game_detail_slogan);
		LinearLayout sms = (LinearLayout) findViewById(R.id.ll_game_detail_sms);
		LinearLayout container = (LinearLayout) findViewById(R.id.ll_game_detail_container);

		back.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		sms.setOnClickListener(this);
		container.setOnClickListener(this);
	}

	@Override
	protected void handleIntent(Intent intent) {
		// The caller must put the result under the "bean" extra; every later method dereferences
		// mRockBean and its member.
		mRockBean = (RockBean) intent.getSerializableExtra("bean");
	}

	@Override
	protected void initData() {
		bindProfile();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.itv_game_detail_back:
				this.finish();
				break;
			case R.id.ll_game_detail_follow:
				followMember();
				break;
			case R.id.ll_game_detail_sms:
				chatWithMember();
				break;
			case R.id.ll_game_detail_container:
				// The member's invite code is the key used for the homepage, the follow request
				// and the chat peer.
				ActivityNavigator.openPersonalHomepage(this, mRockBean.member.invite_code);
				break;
			default:break;
		}
	}

	private void bindProfile() {
		ImageLoader.loadNoCache(this, mRockBean.member.profile.avatar, mImage);
		mName.setText(mRockBean.member.profile.nickname);
		switch (mRockBean.member.profile.gender) {
			case "1":
				mGender.setText(R.string.male);
				mGender.setTextColor(0xFF2EA8E7);
				break;
			case "0":
				mGender.setText(R.string.female);
				mGender.setTextColor(0xFFF7669A);
				break;
			default:break;
		}

		// charm_level "1" to "5" maps to rank 0 to 4 and then to a label, e.g. "3" gives rank 2
		// and "K3", "5" gives "DK". Any other level keeps rank at -1 and leaves mRank's text as
		// the layout set it.
		int rank = -1;
		switch (mRockBean.member.profile.charm_level) {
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
			default:break;
		}

		switch (rank) {
			case 0:
				mRank.setText("K1");
				break;
			case 1:
				mRank.setText("K2");
				break;
			case 2:
				mRank.setText("K3");
				break;
			case 3:
				mRank.setText("K4");
				break;
			case 4:
				mRank.setText("DK");
				break;
			default:break;
		}

		mDistance.setText(mRockBean.member.distance);
		// As in the win popup, exactly indices 0 to 3 are read, so the bean needs at least four
		// match_items.
		mTagOne.setText(mRockBean.match_items.get(0).value);
		mTagTwo.setText(mRockBean.match_items.get(1).value);
		mTagThree.setText(mRockBean.match_items.get(2).value);
		mTagFour.setText(mRockBean.match_items.get(3).value);
		mDescription.setText("个性签名:" + mRockBean.member.profile.slogan);

		// A member already followed, as "friend" or "followee", starts with the follow button
		// disabled and marked as followed.
		if (mRockBean.member.relationship.equals("friend") || mRockBean.member.relationship.equals("followee")) {
			mFollow.setEnabled(false);
			mFollowImage.setVisibility(View.GONE);
			mFollowText.setText("已关注");
		}
	}

	/**
	 * Posts the follow with an empty body. Only a 200 response changes anything: the user's shared
	 * profile takes its friends, followees and followers counts from the returned profile, and the
	 * button is locked so the follow can't be sent again. Other statuses and errors are only
	 * logged.
	 */
	private void followMember() {
		HttpRequest.postJson("https://staging.example/api/v1/member/members/" + mRockBean.member.invite_code + "/follow", "", new HttpRequest.ResponseCallback() {
			@Override
			public void onError(int status, final String error) {
				LogUtil.debug(error);
			}

			@Override
			public void onResponse(int status, final String response) {
				LogUtil.debug(response);
				if (status == 200) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProfileBean followProfile = ProfileBean.getBean(response);
							ProfileBean myProfile = BaseApplication.getInstance().getProfile();
							myProfile.friends_count = followProfile.friends_count;
							myProfile.followees_count = followProfile.followees_count;
							myProfile.followers_count = followProfile.followers_count;

							mFollow.setEnabled(false);
							mFollowImage.setVisibility(View.GONE);
							mFollowText.setText("已关注");
						}
					});
				}
			}
		});
	}

	/**
	 * Opens the chat client logged in as the user's own invite code; only when that succeeds does
	 * it close this screen and start a conversation with the member's invite code as peer. A
	 * failure shows the exception text in a toast and stays here.
	 */
	private void chatWithMember() {
		LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {
			@Override
			public void done(AVIMClient avimClient, AVIMException e) {
				if (null == e) {
					GameDetailActivity.this.finish();
					Intent intent = new Intent(GameDetailActivity.this, LCIMConversationActivity.class);
					intent.putExtra(LCIMConstants.PEER_ID, mRockBean.member.invite_code);
					startActivity(intent);
				} else {
					Toast.makeText(GameDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
