/*
 * Builds the user's own profile screen: avatar, name, gender, rank, a charm gauge and friend
 * counts, a horizontal list of charm masters, links to other screens and an invite-sharing popup.
 * All profile values come from the app-wide profile held by BaseApplication, so other screens and
 * this one share the same object. Network replies arrive in HttpRequest callbacks, and UI work
 * from them is posted to the UI thread. Views are given this fragment as their click listener, and
 * handleClick switches on the clicked view's id, including the two buttons inside the share popup.
 * EventBus events for friend or profile changes trigger a count refetch or a full rebind.
 */
package com.lorvenia.dotgether.business.main.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.ShareUtils;
import com.lorvenia.dotgether.business.main.game.GameRecordActivity;
import com.lorvenia.dotgether.business.main.mine.master.MyMasterActivity;
import com.lorvenia.dotgether.business.main.mine.moments.MyMomentsActivity;
import com.lorvenia.dotgether.business.main.mine.present.MyPresentActivity;
import com.lorvenia.dotgether.business.main.mine.setting.SettingActivity;
import com.lorvenia.dotgether.business.main.mine.task.MyTaskActivity;
import com.lorvenia.dotgether.support.event.ProfileChangeBean;
import com.lorvenia.dotgether.support.event.FriendsChangeBean;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.base.BaseFragment;
import com.lorvenia.dotgether.support.bean.MasterListBean;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.view.CircleBar;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment
        extends BaseFragment {

    /**
     * Side length, in pixels, of the square thumbnail attached to a shared invite link.
     */
    private static int thumbSize = 120;

    private ImageView avatarView;
    private TextView nameView;
    private ImageTextView genderView;
    private ImageView authView;
    private TextView rankView;

    private TextView friendsView;
    private TextView followedView;
    private TextView followersView;

    private CircleBar charmBar;

    private RecyclerView masterList;

    private MasterAdapter masterAdapter;

    /**
     * Set in initData. shareWebpage relies on it, so sharing must not happen before initData has
     * run.
     */
    private IWXAPI wxApi;
    /**
     * Holds the popup most recently opened by showSharePopup, so share can dismiss it after
     * sending.
     */
    private PopupWindow sharePopup;


    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with each new view and unregistered in onDestroyView, so a view made again for
        // the same fragment registers it once more and no event arrives after the view is gone.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    protected void initViews(View view) {
        masterList = (RecyclerView) view.findViewById(R.id.rv_mine_master);
        // Horizontal, not reversed: the masters scroll sideways in list order.
        masterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false));

        avatarView = (ImageView) view.findViewById(R.id.iv_mine_avatar);
        LinearLayout personalView = (LinearLayout) view.findViewById(R.id.ll_mine_personal);
        nameView = (TextView) view.findViewById(R.id.tv_mine_name);
        genderView = (ImageTextView) view.findViewById(R.id.itv_mine_gender);
        authView = (ImageView) view.findViewById(R.id.iv_mine_authentication);
        rankView = (TextView) view.findViewById(R.id.tv_mine_rank);
        friendsView = (TextView) view.findViewById(R.id.tv_mine_friends);
        followedView = (TextView) view.findViewById(R.id.tv_mine_followed);
        followersView = (TextView) view.findViewById(R.id.tv_mine_followers);
        charmBar = (CircleBar) view.findViewById(R.id.cb_mine_charm);

        LinearLayout friendsContainer = (LinearLayout) view.findViewById(R.id.ll_mine_friends);
        LinearLayout followedContainer = (LinearLayout) view.findViewById(R.id.ll_mine_followed);
        LinearLayout followersContainer = (LinearLayout) view.findViewById(R.id.ll_mine_followers);
        LinearLayout masterView = (LinearLayout) view.findViewById(R.id.ll_mine_master);
        LinearLayout gameView = (LinearLayout) view.findViewById(R.id.ll_mine_game);
        LinearLayout partyView = (LinearLayout) view.findViewById(R.id.ll_mine_party);
        LinearLayout presentView = (LinearLayout) view.findViewById(R.id.ll_mine_present);
        LinearLayout momentsView = (LinearLayout) view.findViewById(R.id.ll_mine_moments);
        LinearLayout taskView = (LinearLayout) view.findViewById(R.id.ll_mine_task);
        LinearLayout inviteView = (LinearLayout) view.findViewById(R.id.ll_mine_invite);
        LinearLayout settingView = (LinearLayout) view.findViewById(R.id.ll_mine_setting);

        // The same handler serves every entry point, so each id below needs a matching case in
        // handleClick or the tap does nothing.
        avatarView.setOnClickListener(this);
        personalView.setOnClickListener(this);
        friendsContainer.setOnClickListener(this);
        followedContainer.setOnClickListener(this);
        followersContainer.setOnClickListener(this);
        masterView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        partyView.setOnClickListener(this);
        presentView.setOnClickListener(this);
        momentsView.setOnClickListener(this);
        taskView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        // The charm gauge is clickable too and opens CharmActivity.
        charmBar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        wxApi = ShareUtils.registerWxApi(getActivity());

        // The adapter is attached before loadMasters starts, so a reply always finds an adapter to
        // fill.
        masterAdapter = new MasterAdapter(getActivity());
        masterList.setAdapter(masterAdapter);
        masterAdapter.setOnItemClickListener(new MasterAdapter.OnMasterClickListener() {
            @Override
            public void onMasterClick(MasterListBean.Results master, int position) {
                // The tapped master's invite_code picks whose homepage opens.
                ActivityNavigator.openPersonalHomepage(getActivity(), master.invite_code);
            }
        });

        // Binds from the cached profile straight away, without waiting for any network call.
        bindProfile();

        loadMasters();
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.iv_mine_avatar:
            case R.id.ll_mine_personal:
                ActivityNavigator.openPersonalInformation(getActivity(),
                        BaseApplication.getInstance().getProfile());
                break;

            case R.id.cb_mine_charm:
                ActivityNavigator.startActivity(getActivity(), CharmActivity.class);
                break;
            case R.id.ll_mine_master:
                ActivityNavigator.startActivity(getActivity(), MyMasterActivity.class);
                break;

            case R.id.ll_mine_friends:
                // The same friends-list screen opens in one of three modes, picked by the string
                // key.
                ActivityNavigator.openFriendsList(getActivity(), "friends");
                break;
            case R.id.ll_mine_followed:
                ActivityNavigator.openFriendsList(getActivity(), "followed");
                break;
            case R.id.ll_mine_followers:
                ActivityNavigator.openFriendsList(getActivity(), "followers");
                break;

            case R.id.ll_mine_game:
                ActivityNavigator.startActivity(getActivity(), GameRecordActivity.class);
                break;
            case R.id.ll_mine_party:
                ActivityNavigator.startActivity(getActivity(), MyPartyActivity.class);
                break;
            case R.id.ll_mine_present:
                ActivityNavigator.startActivity(getActivity(), MyPresentActivity.class);
                break;
            case R.id.ll_mine_moments:
                ActivityNavigator.startActivity(getActivity(), MyMomentsActivity.class);
                break;
            case R.id.ll_mine_task:
                ActivityNavigator.startActivity(getActivity(), MyTaskActivity.class);
                break;
            case R.id.ll_mine_invite:
                showSharePopup();
                break;
            case R.id.ll_mine_setting:
                ActivityNavigator.startActivity(getActivity(), SettingActivity.class);
                break;

            // These two ids live in the share popup's layout, not in the fragment's own view;
            // showSharePopup wires them to this handler. getShareScene(true) picks the chat scene
            // and false the timeline scene.
            case R.id.ll_wx_share_WXSceneSession:
                share(ShareUtils.getShareScene(true));
                break;
            case R.id.ll_wx_share_WXSceneTimeline:
                share(ShareUtils.getShareScene(false));
                break;

            default:
                break;
        }
    }

    private void bindProfile() {
        ProfileBean bean = BaseApplication.getInstance().getProfile();
        ImageLoader.loadAvatar(getActivity(), bean.profile.avatar, avatarView);
        nameView.setText(bean.profile.nickname);

        // Only "1" and "0" are handled; any other gender value leaves genderView showing whatever
        // it had before.
        switch (bean.profile.gender) {
            case "1":
                genderView.setText(R.string.male);
                genderView.setTextColor(0xFF2EA8E7);
                break;
            case "0":
                genderView.setText(R.string.female);
                genderView.setTextColor(0xFFF7669A);
                break;
        }

        if (bean.is_identified) {
            authView.setVisibility(View.VISIBLE);
        } else {
            authView.setVisibility(View.GONE);
        }
        // The outer switch on strings lets only "1" through "5" reach Integer.valueOf, so parsing
        // cannot fail. Level 5 shows "DK" rather than "K5", and any other level leaves rankView
        // unchanged.
        switch (bean.profile.charm_level) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                switch (Integer.valueOf(bean.profile.charm_level)) {
                    case 1:
                        rankView.setText("K1");
                        break;
                    case 2:
                        rankView.setText("K2");
                        break;
                    case 3:
                        rankView.setText("K3");
                        break;
                    case 4:
                        rankView.setText("K4");
                        break;
                    case 5:
                        rankView.setText("DK");
                        break;
                }
                break;
        }
        charmBar.setText(bean.profile.charm);
        // progress scales a 270-degree arc; for example progress 0.5 gives 0.5 × 270 = 135
        // degrees.
        charmBar.setSweepAngle(bean.profile.charm_level_next.progress * 270.0F);
        // The new text and angle are set first, and refresh then redraws the gauge with both.
        charmBar.refresh();

        // The counts are bound last, from the same shared profile.
        bindCounts();
    }

    /**
     * Kept apart from bindProfile so refreshProfile can update just the three counts without
     * rebinding the rest.
     */
    private void bindCounts() {
        ProfileBean bean = BaseApplication.getInstance().getProfile();
        friendsView.setText(bean.friends_count);
        followedView.setText(bean.followees_count);
        followersView.setText(bean.followers_count);
    }

    private void loadMasters() {
        String url = "https://staging.app.example/api/v1/member/members/charm-stars";
        // A failed request is only logged, and the master list stays as it was, empty on first
        // load.
        HttpRequest.get(url,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onError(int statusCode, String reason) {
                        LogUtil.debug(reason);
                    }

                    @Override
                    public void onResponse(int statusCode, final String data) {
                        LogUtil.debug(data);
                        // The HTTP callback may run off the main thread, so adapter changes are
                        // posted to the UI thread. getActivity() is null if the fragment was
                        // detached before the response came back, and then the reply is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing happens on the UI thread, inside the posted runnable,
                                // and the adapter gets the parsed results list itself.
                                MasterListBean bean = MasterListBean.getBean(data);
                                masterAdapter.setMasters(bean.results);
                            }
                        });
                    }
                });
    }

    private void refreshProfile() {
        String url = "https://staging.app.example/api/v1/member/members/me";
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String reason) {
                LogUtil.debug(reason);
            }

            @Override
            public void onResponse(int statusCode, String data) {
                LogUtil.debug(data);
                // Only the three counts are copied into the shared profile; every other cached
                // field is left as it was.
                ProfileBean bean = ProfileBean.getBean(data);
                ProfileBean myBean = BaseApplication.getInstance().getProfile();

                myBean.friends_count = bean.friends_count;
                myBean.followees_count = bean.followees_count;
                myBean.followers_count = bean.followers_count;

                // The counts are written to the shared profile before this post, so the UI thread
                // sees the new values when bindCounts runs; a detached fragment binds nothing.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindCounts();
                    }
                });
            }
        });
    }

    private void shareWebpage(int mode) {
        WXWebpageObject object = new WXWebpageObject();
        // The link shared is the user's own invite_link from the shared profile.
        object.webpageUrl = BaseApplication.getInstance().getProfile().invite_link;

        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = "【点咖】聊得来，玩得开，就差你来。";
        msg.description = "我在点咖，放开玩。是同一个频道的人，要发现有趣好玩，来吧，点咖有你想要聊，想要玩的！";

        Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // The logo is scaled to thumbSize × thumbSize (120 × 120) before it is turned into the
        // thumbnail bytes.
        Bitmap scaledThumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, thumbSize, thumbSize, true);
        msg.thumbData = ShareUtils.bitmapToBytes(scaledThumbBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is built from the "webpage" type name by ShareUtils.
        req.transaction = ShareUtils.buildTransaction("webpage");
        req.message = msg;
        // mode is the scene value from ShareUtils.getShareScene, so it decides whether the link
        // goes to a chat or the timeline.
        req.scene = mode;
        wxApi.sendReq(req);
    }

    private void showSharePopup() {
        // The window is dimmed before the popup appears; the dismiss listener below undoes this.
        setWindowAlpha(0.5f);
        View share = View.inflate(getActivity(), R.layout.popupwindow_wx_share, null);
        // Each call inflates and builds a new popup, and sharePopup then points at the newest one.
        sharePopup = new PopupWindow(share);
        // Focusable, outside-touchable and given a transparent background, so a tap outside closes
        // it and only the inflated layout shows.
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout wxSceneSession = (LinearLayout) share.findViewById(R.id.ll_wx_share_WXSceneSession);
        LinearLayout wxSceneTimeline = (LinearLayout) share.findViewById(R.id.ll_wx_share_WXSceneTimeline);
        wxSceneSession.setOnClickListener(this);
        wxSceneTimeline.setOnClickListener(this);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // Anchored to the bottom of the screen at full width.
        sharePopup.showAtLocation(share, Gravity.BOTTOM, 0, 0);
    }

    protected void share(int mode) {
        shareWebpage(mode);
        // Dismissing after the send fires the dismiss listener, which restores full window alpha.
        sharePopup.dismiss();
    }

    // Dims the activity window while the share popup is shown
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = alpha;
        // Only an alpha of exactly 1.0 clears the dim flag; 0.5, or any other value, keeps it set.
        if (attributes.alpha == 1.0f) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The edited attributes only take effect once they are written back to the window.
        getActivity().getWindow().setAttributes(attributes);
    }

    /**
     * The changed friend counts are fetched again from the server, not read from the event.
     */
    @Subscribe
    public void onFriendsChangeEvent(FriendsChangeBean event) {
        refreshProfile();
    }

    /**
     * EventBus delivers on the poster's thread by default, so the rebind is posted to the UI
     * thread.
     */
    @Subscribe
    public void onProfileChangeEvent(ProfileChangeBean event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindProfile();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in createContentView.
        EventBus.getDefault().unregister(this);
    }
}
