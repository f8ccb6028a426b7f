/*
 * Shows one party's detail screen: it fetches the party by the id taken from the launching intent,
 * binds the returned PartyDetailBean into the header, organizer, members, introduction, album and
 * recommendation views, and lets the user collect, join, chat, share, quit or delete. Each server
 * call goes through HttpRequest with a callback, and each UI change is posted back with
 * runOnUiThread, so partyDetail is replaced only on the main thread. Edits allowed by is_authority
 * (status, cover, introduction, images) post to the party's endpoints and then reload the whole
 * detail, rebind part of it, or post a PartyChangeBean through EventBus. The three popup menus
 * share one popupWindow field and send their item clicks into the same onClick switch. Results
 * from other screens arrive as EventBus events handled by the subscriber methods at the end.
 */
package com.lorvenia.dotgether.business.main.party;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.activity.LCIMConversationActivity;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.MemberBean;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.support.event.PartyChangeBean;
import com.lorvenia.dotgether.support.event.IdListBean;
import com.lorvenia.dotgether.support.event.NameBean;
import com.lorvenia.dotgether.support.event.IntroductionBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.JsonUtils;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.ShareUtils;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.view.ImageTextView;
import com.lorvenia.dotgether.view.ObservableScrollView;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single party. initData calls loadDetail and loadRecommend, whose URLs are
 * built from partyId, so handleIntent must have stored the id before initData runs.
 */
public class PartyDetailActivity extends BaseActivity {
    public static int MODE_VIEW = 0;
    /**
     * Request code for the gallery pick started in pickImage; onActivityResult only handles
     * results that carry this code together with RESULT_OK.
     */
    public static int REQUEST_PICK_IMAGE = 1;

    private static int THUMB_SIZE = 120; //微信分享图片缩略图大小
    private String partyId;
    private IWXAPI wxApi;
    /**
     * Thumbnail source for sharing. bindDetail sets it from the cover, the first album image or
     * the logo, but a network image arrives later through Glide, so it can still be null when the
     * user shares; sendWebpageShare falls back to the logo then.
     */
    private Bitmap shareBitmap;
    /**
     * Last detail bean from the server; null until the first detail response is parsed.
     * loadDetail, reloadAfterJoin and reloadIntroduction each replace it wholesale, while
     * resetStatus only overwrites its status field.
     */
    private PartyDetailBean partyDetail;
    private RecommendAdapter recommendAdapter;
    /**
     * Holds whichever popup was opened last (more, image or share menu). dismissPopup and
     * shareToWeChat dismiss this instance, so they act on the most recently shown menu.
     */
    private PopupWindow popupWindow;
    private ObservableScrollView scrollView;
    private RelativeLayout actionBarLayout;
    /**
     * Height in pixels of the cover pager, measured after the first layout; the scroll listener
     * uses it as the distance over which the action bar fades in.
     */
    private int coverHeight;
    private ViewPager imagePager;
    private TextView titleText;
    private TextView timeText;
    private TextView addressText;
    private TextView statusText;
    private TextView costText;
    private ImageView avatarImage;
    private TextView nameText;
    private ImageTextView genderText;
    private TextView charmText;
    private ImageView authenticationIcon;
    private ImageView verifiedIcon;
    private TextView typeText;
    private PartyDetailPagerAdapter imagePagerAdapter;
    private LinearLayout membersContainer;
    private TextView joinedText;
    private TextView totalText;
    private TextView introductionText;
    private TextView introductionSettingButton;
    private ImageView introductionImage1;
    private ImageView introductionImage2;
    private TextView imageCountText;
    private TextView imageSettingButton;
    private RecyclerView imageRecycler;
    private AlbumAdapter imageAdapter;
    private RecyclerView recommendRecycler;
    private LinearLayout conversationLayout;
    private ImageTextView collectionIcon;
    private TextView collectionText;
    private ImageTextView conversationIcon;
    private TextView conversationText;
    private TextView submitButton;
    private ImageTextView moreButton;

    /**
     * Local copy of the collection flag. bindDetail seeds it from is_collection, and it flips only
     * after addCollection or removeCollection gets a response, so a failed request leaves it and
     * the icon colors unchanged.
     */
    private boolean isCollected;

    @Override
    protected int getLayoutId() {
        // Registration happens here because getLayoutId runs before initViews and initData, so
        // subscriber events can arrive as soon as the screen is built. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.activity_party_detail;
    }

    @Override
    protected void initViews() {
        scrollView = (ObservableScrollView) findViewById(R.id.sv_party_detail);
        actionBarLayout = (RelativeLayout) findViewById(R.id.rl_party_detail_actionbar);
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_party_detail_back);
        ImageTextView shareButton = (ImageTextView) findViewById(R.id.itv_party_detail_share);
        moreButton = (ImageTextView) findViewById(R.id.itv_party_detail_more);
        imagePager = (ViewPager) findViewById(R.id.vp_party_detail_image);
        titleText = (TextView) findViewById(R.id.tv_party_detail_title);
        timeText = (TextView) findViewById(R.id.tv_party_detail_time);
        addressText = (TextView) findViewById(R.id.tv_party_detail_address);
        statusText = (TextView) findViewById(R.id.tv_party_detail_status);
        costText = (TextView) findViewById(R.id.tv_party_detail_cost);
        avatarImage = (ImageView) findViewById(R.id.iv_party_detail_avatar);
        nameText = (TextView) findViewById(R.id.tv_party_detail_name);
        genderText = (ImageTextView) findViewById(R.id.itv_party_detail_gender);
        charmText = (TextView) findViewById(R.id.tv_party_detail_charm);
        verifiedIcon = (ImageView) findViewById(R.id.iv_party_detail_verified);
        LinearLayout membersListLayout = (LinearLayout) findViewById(R.id.ll_party_detail_members_list);
        membersContainer = (LinearLayout) findViewById(R.id.ll_party_detail_members);
        joinedText = (TextView) findViewById(R.id.tv_party_detail_joined);
        totalText = (TextView) findViewById(R.id.tv_party_detail_total);
        introductionText = (TextView) findViewById(R.id.tv_party_detail_introduction);
        introductionImage1 = (ImageView) findViewById(R.id.iv_party_detail_introduction_1);
        introductionImage2 = (ImageView) findViewById(R.id.iv_party_detail_introduction_2);
        imageCountText = (TextView) findViewById(R.id.tv_party_detail_image_count);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_party_detail_image);
        recommendRecycler = (RecyclerView) findViewById(R.id.rv_party_detail_recommend);
        LinearLayout collectionLayout = (LinearLayout) findViewById(R.id.ll_party_detail_collection);
        collectionIcon = (ImageTextView) findViewById(R.id.itv_party_detail_collection);
        collectionText = (TextView) findViewById(R.id.tv_party_detail_collection);
        conversationLayout = (LinearLayout) findViewById(R.id.ll_party_detail_conversation);
        // The chat entry starts disabled; updateStatusButtons enables it only for the "start"
        // status when the user has joined, or for "ready".
        conversationLayout.setEnabled(false);
        conversationIcon = (ImageTextView) findViewById(R.id.itv_party_detail_conversation);
        conversationText = (TextView) findViewById(R.id.tv_party_detail_conversation);
        submitButton = (TextView) findViewById(R.id.tv_party_detail_submit);
        introductionSettingButton = (TextView) findViewById(R.id.tv_party_detail_introduction_setting);
        imageSettingButton = (TextView) findViewById(R.id.tv_party_detail_image_setting);
        ImageTextView rightButton = (ImageTextView) findViewById(R.id.itv_party_detail_right);
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.ll_party_detail_right);
        typeText = (TextView) findViewById(R.id.tv_party_detail_type);
        LinearLayout profileLayout = (LinearLayout) findViewById(R.id.ll_party_detail_profile);
        authenticationIcon = (ImageView) findViewById(R.id.iv_party_detail_authentication);

        // Album thumbnails are shown in a two-column vertical grid.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        // Recommended parties scroll as one horizontal row.
        recommendRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Every clickable view, including the popup menu items created later, uses this activity
        // as listener, so onClick dispatches purely on view id.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        membersListLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        conversationLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        introductionSettingButton.setOnClickListener(this);
        imageSettingButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Reads the party id from the "id" extra; the same key is used when this screen opens
        // MemberActivity and when a recommendation opens another detail screen.
        partyId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        // The share API is registered up front because sendWebpageShare sends through wxApi
        // without checking it.
        wxApi = ShareUtils.registerWxApi(this);
        setStatusBarTransparent();
        // Only installs a layout observer here; the scroll listener is attached once the pager has
        // a measured height.
        observeCoverLayout();

        imagePagerAdapter = new PartyDetailPagerAdapter(this);
        imagePager.setAdapter(imagePagerAdapter);
        imageAdapter = new AlbumAdapter(this);
        imageRecycler.setAdapter(imageAdapter);
        recommendAdapter = new RecommendAdapter(this);
        recommendRecycler.setAdapter(recommendAdapter);
        // A recommendation opens a fresh detail screen for that party and finishes this one, so
        // tapping through recommendations replaces the screen instead of stacking detail screens.
        recommendAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ActivityNavigator.openPartyDetail(PartyDetailActivity.this, recommendAdapter.items.get(position).id);
                finish();
            }
        });

        // The detail and recommendation requests are independent and run in parallel; either
        // response may be bound first.
        loadDetail();
        loadRecommend();
    }

    /**
     * 根据封面图片布局的高度确定滚动监听机制
     */
    private void observeCoverLayout() {
        imagePager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener right away makes the measurement and listener setup happen
                // once, on the first global layout, instead of on every relayout.
                imagePager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                coverHeight = imagePager.getHeight();
                scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        // Fades the action bar background from transparent to opaque white over
                        // the cover height. Example: coverHeight 600 and y 150 give 150 / 600 *
                        // 255 = 63.75, cast to alpha 63; at or beyond 600 the bar is fully opaque.
                        if (y <= 0) {
                            actionBarLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        } else if (y > 0 && y <= coverHeight) {
                            float scale = (float) y / coverHeight * 255;
                            actionBarLayout.setBackgroundColor(Color.argb((int) scale, 255, 255, 255));
                        } else {
                            actionBarLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The profile, share and more entries need the detail, which may not have arrived.
            case R.id.ll_party_detail_profile:
                // The profile, share and more entries read partyDetail, so they do nothing until
                // the detail response has been bound.
                if (partyDetail != null) {
                    ActivityNavigator.openPersonalHomepage(this, partyDetail.member.invite_code);
                }
                break;
            // All three member entries open MemberActivity with the same "id" extra; only partyId
            // is needed, so they work before the detail arrives.
            case R.id.ll_party_detail_members_list:
            case R.id.ll_party_detail_right:
            case R.id.itv_party_detail_right:
                Intent intent = new Intent(this, MemberActivity.class);
                intent.putExtra("id", partyId);
                startActivity(intent);
                break;
            case R.id.tv_party_detail_introduction_setting:
                ActivityNavigator.openAddPartyIntroduction(this, partyDetail.info);
                break;
            case R.id.tv_party_detail_image_setting:
                showImageMenu();
                break;
            case R.id.itv_party_detail_back:
                finish();
                break;
            case R.id.itv_party_detail_share:
                if (partyDetail != null) {
                    showShareMenu();
                }
                break;
            case R.id.itv_party_detail_more:
                if (partyDetail != null) {
                    showMoreMenu();
                }
                break;
            case R.id.ll_party_detail_collection:
                if (isCollected) {
                    removeCollection();
                } else {
                    addCollection();
                }
                break;
            case R.id.ll_party_detail_conversation:
                openConversation();
                break;
            case R.id.tv_party_detail_submit:
                joinActivity();
                break;
            // The cases from here on are items inside the popup menus, whose listeners are set
            // when each popup is built. Every menu item except the share rows dismisses the
            // current popup after its action starts.
            case R.id.tv_party_detail_image_upload:
                ActivityNavigator.startActivity(this, UploadImageActivity.class);
                dismissPopup();
                break;
            case R.id.tv_party_detail_image_cover:
                pickImage();
                dismissPopup();
                break;
            case R.id.tv_party_detail_image_delete:
                // Opens the image chooser with the current album list; the chosen indexes come
                // back through onImageChooseEvent and index into partyDetail.image.
                ActivityNavigator.openImageChoose(this, partyDetail.image);
                dismissPopup();
                break;
            case R.id.tv_party_detail_image_finish:
                dismissPopup();
                break;
            // Toggles between "start" and "ready"; any other status sends no request, but the
            // popup is still dismissed.
            case R.id.tv_party_detail_more_status:
                if (partyDetail.status.equals("start")) {
                    resetStatus("ready");
                } else if (partyDetail.status.equals("ready")) {
                    resetStatus("start");
                }
                dismissPopup();
                break;
            case R.id.tv_party_detail_more_quit:
                quitActivity();
                dismissPopup();
                break;
            case R.id.tv_party_detail_more_delete:
                deleteActivity();
                dismissPopup();
                break;
            case R.id.tv_party_detail_more_finish:
                dismissPopup();
                break;
            // The session row passes true and the timeline row passes false to
            // ShareUtils.getShareScene to pick the share target scene.
            case R.id.ll_wx_share_WXSceneSession:
                shareToWeChat(ShareUtils.getShareScene(true));
                break;
            case R.id.ll_wx_share_WXSceneTimeline:
                shareToWeChat(ShareUtils.getShareScene(false));
                break;
        }
    }

    /**
     * Loads the full detail and binds it on the main thread. An error is only logged, so
     * partyDetail stays null and the click handlers that read it do nothing.
     */
    private void loadDetail() {
        // Fetches the full detail for partyId. Besides initData, addImage and deleteImages call it
        // again so the album, pager and everything else are rebound from fresh data.
        HttpRequest.get("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/detail", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and binding are both inside the posted Runnable, so partyDetail
                        // is only written on the main thread, where the click handlers also read
                        // it.
                        partyDetail = PartyDetailBean.getBean(response);
                        bindDetail();
                    }
                });
            }
        });
    }

    private void bindDetail() {
        // Glide delivers the bitmap asynchronously; until onResourceReady runs, shareBitmap keeps
        // its previous value.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                shareBitmap = resource;
            }
        };
        // Share thumbnail priority: the cover URL if not empty, otherwise the first album image,
        // otherwise the bundled logo decoded synchronously.
        if (!TextUtils.isEmpty(partyDetail.cover)) {
            ImageLoader.loadBitmapIntoTarget(this, partyDetail.cover, target);
        } else if (partyDetail.image.size() > 0) {
            ImageLoader.loadBitmapIntoTarget(this, partyDetail.image.get(0).image, target);
        } else {
            shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        }

        // Setting buttons are shown by authority first; updateStatusButtons runs later and hides
        // them again for over, stop or reject, so it must stay after this block.
        if (partyDetail.is_authority) {
            introductionSettingButton.setVisibility(View.VISIBLE);
            imageSettingButton.setVisibility(View.VISIBLE);
        } else {
            introductionSettingButton.setVisibility(View.GONE);
            imageSettingButton.setVisibility(View.GONE);
        }

        // Clearing before adding keeps repeated loadDetail calls from duplicating pages in the
        // cover pager.
        imagePagerAdapter.clear();
        imagePagerAdapter.addImages(partyDetail.image);

        titleText.setText(partyDetail.title);
        // start_time comes as a string; formatTime treats it as epoch seconds.
        timeText.setText(formatTime(partyDetail.start_time));
        addressText.setText(partyDetail.location);

        updateStatusButtons();

        // Maps the fee code to its label; an unknown code leaves whatever text the cost view
        // already had.
        switch (partyDetail.fee) {
            case "aa":
                costText.setText("AA");
                break;
            case "all":
                costText.setText("我请");
                break;
            case "half":
                costText.setText("男A女免");
                break;
        }

        ImageLoader.loadAvatar(this, partyDetail.member.profile.avatar, avatarImage);
        nameText.setText(partyDetail.member.profile.nickname);
        // The authentication badge follows the organizer's is_identified flag.
        if (partyDetail.member.is_identified) {
            authenticationIcon.setVisibility(View.VISIBLE);
        } else {
            authenticationIcon.setVisibility(View.GONE);
        }

        // Gender "0" and "1" select the label and color; any other value leaves the view as laid
        // out.
        switch (partyDetail.member.profile.gender) {
            case "0":
                genderText.setText(R.string.female);
                genderText.setTextColor(0xFFF7669A);
                break;
            case "1":
                genderText.setText(R.string.male);
                genderText.setTextColor(0xFF2EA8E7);
                break;
        }

        charmText.setText(partyDetail.member.profile.charm);

        bindMembers();

        // The two views read together as a count: joined_count "3" and total_count "8" show "3"
        // next to "/8)".
        joinedText.setText(partyDetail.joined_count);
        totalText.setText("/" + partyDetail.total_count + ")");

        introductionText.setText(partyDetail.info);
        // Up to the first two album images fill the introduction slots; with no images both slots
        // keep their previous content, and with one image the second slot is left unchanged.
        if (partyDetail.image.size() == 1) {
            ImageLoader.load(this, partyDetail.image.get(0).image, introductionImage1);
        } else if (partyDetail.image.size() > 1) {
            ImageLoader.load(this, partyDetail.image.get(0).image, introductionImage1);
            ImageLoader.load(this, partyDetail.image.get(1).image, introductionImage2);
        }

        // Album count in parentheses, e.g. 4 images show "(4)"; the adapter is cleared first so
        // rebinds replace rather than append.
        imageCountText.setText("(" + partyDetail.image.size() + ")");
        imageAdapter.clearImages();
        imageAdapter.addImages(partyDetail.image);

        // Blue marks a collected party and grey an uncollected one; addCollection and
        // removeCollection apply the same two colors.
        isCollected = partyDetail.is_collection;
        if (isCollected) {
            collectionIcon.setTextColor(0xFF2EA8E7);
            collectionText.setTextColor(0xFF2EA8E7);
        } else {
            collectionIcon.setTextColor(0xFF9B9B9B);
            collectionText.setTextColor(0xFF9B9B9B);
        }

        // Each known type code sets a label and a matching rounded background; an unknown code
        // leaves the label empty and the background unchanged.
        String type = "";
        switch (partyDetail.type) {
            case "food":
                type = "美食";
                typeText.setBackgroundResource(R.drawable.shape_radius_food);
                break;
            case "sport":
                type = "运动";
                typeText.setBackgroundResource(R.drawable.shape_radius_sport);
                break;
            case "fun":
                type = "玩乐";
                typeText.setBackgroundResource(R.drawable.shape_radius_fun);
                break;
            case "travel":
                type = "旅行";
                typeText.setBackgroundResource(R.drawable.shape_radius_travel);
                break;
            case "game":
                type = "游戏";
                typeText.setBackgroundResource(R.drawable.shape_radius_game);
                break;
            case "photo":
                type = "摄影";
                typeText.setBackgroundResource(R.drawable.shape_radius_photo);
                break;
            case "read":
                type = "阅读";
                typeText.setBackgroundResource(R.drawable.shape_radius_read);
                break;
            case "chess":
                type = "桌游";
                typeText.setBackgroundResource(R.drawable.shape_radius_chess);
                break;
            case "other":
                type = "其它";
                typeText.setBackgroundResource(R.drawable.shape_radius_other);
                break;
        }
        typeText.setText(type);
    }

    /**
     * Rebinds everything that depends on status and membership. Besides bindDetail it is called
     * after a join (refreshMembersAndStatus) and after a status reset, so it only sets views for
     * the current case and never restores ones an earlier call changed.
     */
    private void updateStatusButtons() {
        // The more menu is only reachable for users who have joined; INVISIBLE keeps its space in
        // the action bar.
        if (partyDetail.is_join) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
        }
        // Each branch sets the status label and the submit button; only "start" without membership
        // leaves the submit button enabled for joining.
        switch (partyDetail.status) {
            case "start":
                statusText.setText("招募中");
                statusText.setBackgroundResource(R.color.color_warn);
                if (partyDetail.is_join) {
                    submitButton.setText("已加入");
                    submitButton.setBackgroundResource(R.color.color_text_4);
                    submitButton.setEnabled(false);
                    // Chat opens only for members of a recruiting party or for any ready party.
                    // initViews starts the conversation entry disabled.
                    conversationLayout.setEnabled(true);
                    conversationIcon.setTextColor(0xFF2EA8E7);
                    conversationText.setTextColor(0xFF2EA8E7);
                } else {
                    submitButton.setText("立即加入");
                    submitButton.setBackgroundResource(R.color.color_warn);
                }
                break;
            case "ready":
                statusText.setText("已满员");
                statusText.setBackgroundResource(R.color.color_text_4);
                submitButton.setText("已满员");
                submitButton.setBackgroundResource(R.color.color_text_4);
                submitButton.setEnabled(false);
                conversationLayout.setEnabled(true);
                conversationIcon.setTextColor(0xFF2EA8E7);
                conversationText.setTextColor(0xFF2EA8E7);
                break;
            case "over":
                statusText.setText("已完成");
                statusText.setBackgroundResource(R.color.color_text_correct);
                submitButton.setText("已完成");
                submitButton.setBackgroundResource(R.color.color_text_correct);
                submitButton.setEnabled(false);
                introductionSettingButton.setVisibility(View.GONE);
                break;
            case "stop":
                statusText.setText("已关闭");
                statusText.setBackgroundResource(R.color.color_text_2);
                submitButton.setText("已关闭");
                // Only stop, verify and reject set the submit text color; the other branches keep
                // whatever color the button already had.
                submitButton.setTextColor(0xFF9B9B9B);
                submitButton.setBackgroundResource(R.color.color_background_2nd);
                submitButton.setEnabled(false);
                introductionSettingButton.setVisibility(View.GONE);
                imageSettingButton.setVisibility(View.GONE);
                break;
            case "verify":
                submitButton.setText("审核中");
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackgroundResource(R.color.color_text_4);
                submitButton.setEnabled(false);
                break;
            case "reject":
                statusText.setText("已拒绝");
                statusText.setBackgroundResource(R.color.color_text_2);
                submitButton.setText("已拒绝");
                submitButton.setTextColor(0xFF9B9B9B);
                submitButton.setBackgroundResource(R.color.color_background_2nd);
                submitButton.setEnabled(false);
                introductionSettingButton.setVisibility(View.GONE);
                imageSettingButton.setVisibility(View.GONE);
                break;
        }
    }

    private void bindMembers() {
        // Removing old avatars first lets a reload after joining redraw the row without
        // duplicates.
        membersContainer.removeAllViews();
        ArrayList<MemberBean> members = partyDetail.members;
        for (int i = 0; i < members.size(); i++) {
            // At most five avatars are shown; the full list is in MemberActivity.
            if (i >= 5) {
                break;
            }
            ImageView avatarImage = new ImageView(this);
            avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each avatar is a fixed 40dp square with a 6dp right gap, converted to pixels for the
            // current density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 40), DensityUtils.dpToPx(this, 40));
            layoutParams.setMargins(0, 0, DensityUtils.dpToPx(this, 6), 0);
            avatarImage.setLayoutParams(layoutParams);
            String avatarUrl = members.get(i).profile.avatar;
            ImageLoader.loadAvatar(this, avatarUrl, avatarImage);
            membersContainer.addView(avatarImage);
        }
    }

    private void loadRecommend() {
        HttpRequest.get("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/recommend", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // addItems is given the parsed list; loadRecommend is only called from
                        // initData, so the list is filled once per screen.
                        ArrayList<PartyDetailBean> beans = PartyDetailBean.getBeans(response);
                        recommendAdapter.addItems(beans);
                    }
                });
            }
        });
    }

    private void addCollection() {
        // Collection add and remove are body-less POSTs; success is taken from reaching
        // onResponse, not from the response content.
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/add-collection", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String message) {
                LogUtil.debug(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isCollected = true;
                        collectionIcon.setTextColor(0xFF2EA8E7);
                        collectionText.setTextColor(0xFF2EA8E7);
                    }
                });
            }
        });
    }

    private void removeCollection() {
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/delete-collection", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String message) {
                LogUtil.debug(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isCollected = false;
                        collectionIcon.setTextColor(0xFF9B9B9B);
                        collectionText.setTextColor(0xFF9B9B9B);
                    }
                });
            }
        });
    }

    private void openConversation() {
        // The chat client is opened as the current user, identified by the profile's invite_code,
        // before the conversation screen is started.
        LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    Intent intent = new Intent(PartyDetailActivity.this, LCIMConversationActivity.class);
                    // The party's conversation id from the detail is what the conversation screen
                    // opens.
                    intent.putExtra(LCIMConstants.CONVERSATION_ID, partyDetail.conversation);
                    startActivity(intent);
                } else {
                    Toast.makeText(PartyDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Join request for partyId; the response body's "status" field decides the outcome.
     */
    private void joinActivity() {
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/join", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String message) {
                LogUtil.debug(message);
                try {
                    JSONObject json = new JSONObject(message);
                    // Status "1" means the user joined at once and the detail is reloaded; "2"
                    // means a request awaits the organizer's approval, so only a toast appears and
                    // the button is disabled; other values and unparseable bodies change nothing
                    // on screen.
                    String status = (String) json.get("status");
                    if (status.equals("1")) {
                        // Called from the network callback; reloadAfterJoin makes its own request
                        // and moves to the main thread itself.
                        reloadAfterJoin();
                    } else if (status.equals("2")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PartyDetailActivity.this, "已发送加入申请,请等待组织者审批", Toast.LENGTH_SHORT).show();
                                submitButton.setEnabled(false);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-fetches the detail after a successful join and replaces partyDetail, but only the member
     * avatars and status-driven views are rebound; the joined count and other views keep their
     * earlier values.
     */
    private void reloadAfterJoin() {
        HttpRequest.get("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/detail", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partyDetail = PartyDetailBean.getBean(response);
                        refreshMembersAndStatus();
                    }
                });
            }
        });
    }

    private void refreshMembersAndStatus() {
        bindMembers();
        updateStatusButtons();
    }

    /**
     * Leaves the party. On a 400 the server's "detail" message is shown as a toast; on success the
     * user also leaves the chat in quitChat, which closes the screen.
     */
    private void quitActivity() {
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/quit-activity", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
                if (code == 400) {
                    // The error body is parsed on the callback thread and only the toast is posted
                    // to the main thread.
                    final HashMap map = JsonUtils.parseJsonToMap(message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String detail = (String) map.get("detail");
                            Toast.makeText(PartyDetailActivity.this, detail, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            @Override
            public void onResponse(int code, String message) {
                LogUtil.debug(message);
                quitChat();
            }
        });
    }

    /**
     * Opens the IM client as the current user, joins the party conversation and then quits it.
     * Only when all three steps succeed is a PartyChangeBean posted and the screen closed; any failure
     * stops silently.
     */
    private void quitChat() {
        // Uses the IM client for the current user's invite_code, the same id openConversation logs
        // in with.
        AVIMClient imClient = AVIMClient.getInstance(BaseApplication.getInstance().getProfile().invite_code);
        imClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    final AVIMConversation conversation = avimClient.getConversation(partyDetail.conversation);
                    // The conversation is joined and then quit; each step runs only if the
                    // previous callback reported no error.
                    conversation.join(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                conversation.quit(new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        if (e == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The PartyChangeBean is posted before finish so
                                                    // other subscribers can refresh their party data.
                                                    EventBus.getDefault().post(new PartyChangeBean());
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the party; on any response it posts a PartyChangeBean and closes the screen, the
     * same ending as a successful quit.
     */
    private void deleteActivity() {
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/delete-activity", "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String message) {
                LogUtil.debug(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PartyChangeBean());
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Posts {"status": status} to reset-info, e.g. {"status":"ready"}. The response is parsed as a
     * detail bean, but only its status is copied into partyDetail before the status views are
     * rebound.
     */
    private void resetStatus(String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/reset-info", body, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PartyDetailBean bean = PartyDetailBean.getBean(response);
                        partyDetail.status = bean.status;
                        updateStatusButtons();
                    }
                });
            }
        });
    }

    /**
     * Posts {"add_images": [name]} to modify-image, e.g. {"add_images":["a.png"]}; on success the
     * whole detail is reloaded so the album, pager and count include the new image.
     */
    private void addImage(String name) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            array.put(name);
            json.put("add_images", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/modify-image", body, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDetail();
                    }
                });
            }
        });
    }

    /**
     * The cover is changed through the same reset-info endpoint as status and introduction; only
     * the key in the body differs. On success it posts a PartyChangeBean rather than reloading this
     * screen.
     */
    private void updateCover(String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("cover", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        // Unlike addImage and deleteImages, success here does not reload this screen's detail;
        // only the PartyChangeBean event is posted.
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/reset-info", body, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String message) {
                LogUtil.debug(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PartyChangeBean());
                    }
                });
            }
        });
    }

    /**
     * Turns chosen album indexes into image URLs and posts them as "del_images". Example: indexes
     * [0, 2] send the URLs of the first and third images; the indexes must refer to the current
     * partyDetail.image list.
     */
    private void deleteImages(ArrayList<Integer> selectedIndexes) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < selectedIndexes.size(); i++) {
                String url = partyDetail.image.get(selectedIndexes.get(i)).image;
                array.put(url);
            }
            json.put("del_images", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/modify-image", body, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A full reload rebinds the album, pager, count and introduction slots
                        // without the deleted images.
                        loadDetail();
                    }
                });
            }
        });
    }

    /**
     * Posts {"info": info} to reset-info; on success the detail is fetched again through
     * reloadIntroduction.
     */
    private void updateIntroduction(String info) {
        JSONObject json = new JSONObject();
        try {
            json.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        HttpRequest.postJson("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/reset-info", body, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadIntroduction();
                    }
                });
            }
        });
    }

    /**
     * Re-fetches the detail and replaces partyDetail, but only the introduction text is rebound;
     * the other views keep their current content.
     */
    private void reloadIntroduction() {
        HttpRequest.get("https://staging.partyservice.example/api/v1/activity/activity-main/" + partyId + "/detail", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtil.debug(message);
            }

            @Override
            public void onResponse(int code, final String response) {
                LogUtil.debug(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partyDetail = PartyDetailBean.getBean(response);
                        introductionText.setText(partyDetail.info);
                    }
                });
            }
        });
    }


    /**
     * Builds the more menu. Visibility is decided in two passes: authority first shows or hides
     * the status toggle, then the status branch hides entries that don't apply and sets the
     * toggle's label.
     */
    private void showMoreMenu() {
        // The activity window is dimmed while the popup shows; the dismiss listener below restores
        // full alpha.
        setWindowAlpha(0.7f);
        View view = View.inflate(this, R.layout.popupwindow_party_detail_more, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Width is in pixels, so the menu's physical size varies with screen density.
        popupWindow.setWidth(340);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable lets touches outside the popup dismiss it, together
        // with the outside-touchable flag.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        TextView statusText = (TextView) view.findViewById(R.id.tv_party_detail_more_status);
        TextView quitText = (TextView) view.findViewById(R.id.tv_party_detail_more_quit);
        TextView deleteText = (TextView) view.findViewById(R.id.tv_party_detail_more_delete);
        TextView finishText = (TextView) view.findViewById(R.id.tv_party_detail_more_finish);
        View statusLine = view.findViewById(R.id.line_status);
        View quitLine = view.findViewById(R.id.line_quit);
        View deleteLine = view.findViewById(R.id.line_delete);
        statusText.setOnClickListener(this);
        quitText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        if (partyDetail.is_authority) {
            statusText.setVisibility(View.VISIBLE);
            statusLine.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
            statusLine.setVisibility(View.GONE);
        }
        // setText does not change visibility, so a non-authority user never sees the toggle even
        // though its label is set here.
        if (partyDetail.status.equals("start")) {
            statusText.setText("设为已成团");
            deleteText.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
        } else if (partyDetail.status.equals("ready")) {
            // The counts are compared as strings: in a "ready" party with total "8" and joined "6"
            // the toggle offers going back to recruiting; with "8" and "8" it is hidden because
            // the party is full.
            if (!partyDetail.total_count.equals(partyDetail.joined_count)) {
                statusText.setText("设为招募中");
            } else {
                statusText.setVisibility(View.GONE);
                statusLine.setVisibility(View.GONE);
            }
            deleteText.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
        } else if (partyDetail.status.equals("over")) {
            statusText.setVisibility(View.GONE);
            statusLine.setVisibility(View.GONE);
            quitText.setVisibility(View.GONE);
            quitLine.setVisibility(View.GONE);
        } else if (partyDetail.status.equals("stop")) {
            statusText.setVisibility(View.GONE);
            statusLine.setVisibility(View.GONE);
            quitText.setVisibility(View.GONE);
            quitLine.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.GONE);
            quitText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            statusLine.setVisibility(View.GONE);
            quitLine.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // The menu drops down under the more button in the action bar.
        popupWindow.showAsDropDown(moreButton);
    }

    /**
     * Builds the album menu; upload, set-cover and delete are offered only while the status is
     * "start", "ready" or "over", otherwise only the finish entry remains.
     */
    private void showImageMenu() {
        setWindowAlpha(0.7f);
        View view = View.inflate(this, R.layout.popupwindow_party_detail_image, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(340);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        TextView uploadText = (TextView) view.findViewById(R.id.tv_party_detail_image_upload);
        TextView coverText = (TextView) view.findViewById(R.id.tv_party_detail_image_cover);
        TextView deleteText = (TextView) view.findViewById(R.id.tv_party_detail_image_delete);
        TextView finishText = (TextView) view.findViewById(R.id.tv_party_detail_image_finish);
        View uploadLine = view.findViewById(R.id.line_image_upload);
        View coverLine = view.findViewById(R.id.line_image_cover);
        View deleteLine = view.findViewById(R.id.line_image_delete);
        uploadText.setOnClickListener(this);
        coverText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        if (!partyDetail.status.equals("start") && !partyDetail.status.equals("ready") && !partyDetail.status.equals("over")) {
            uploadText.setVisibility(View.GONE);
            coverText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            uploadLine.setVisibility(View.GONE);
            coverLine.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // Anchored below the album setting button, which bindDetail shows only to users with
        // authority.
        popupWindow.showAsDropDown(imageSettingButton);
    }


    /**
     * Dismisses whichever popup was stored last; the dismiss listener then restores window alpha.
     */
    protected void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * Sends the share request first, then closes the share popup.
     */
    protected void shareToWeChat(int scene) {
        sendWebpageShare(scene);
        popupWindow.dismiss();
    }

    /**
     * Dim behind is set whenever alpha is not exactly 1; only 1.0f clears the flag, which every
     * dismiss listener passes.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        if (lp.alpha == 1f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    private void setStatusBarTransparent() {
        // On API 21 and above the layout extends under a transparent status bar so the cover image
        // fills the top; on older versions the window is left as is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Appends three zeros to turn epoch seconds into milliseconds, then formats in the device's
     * default time zone. Example: "1500000000" becomes 1500000000000 ms. A non-numeric string
     * makes Long.valueOf throw NumberFormatException.
     */
    private String formatTime(String time) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(time).append("000");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        long timestamp = Long.valueOf(buffer.toString());
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    private void pickImage() {
        // Asks any gallery app for an image; the result returns to onActivityResult with
        // REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                // The picked content URI is turned into a file path so the file can be uploaded
                // from its absolute location.
                final String path = DensityUtils.getPathFromUri(this, uri);
                try {
                    // The upload is named "party_img.png"; a missing file only prints the stack
                    // trace and nothing else happens.
                    final AVFile avFile = AVFile.withAbsoluteLocalPath("party_img.png", path);
                    avFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // Only an uploaded file's URL becomes the cover.
                            if (e != null) {
                                Toast.makeText(PartyDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            updateCover(avFile.getUrl());
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares the party's share_url as a web page, titled with the current user's nickname and
     * described by the party title.
     */
    private void sendWebpageShare(int scene) {
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = partyDetail.share_url;
        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = "【乐聚】" + BaseApplication.getInstance().getProfile().profile.nickname + "分享了一个活动：";
        msg.description = partyDetail.title;
        // The Glide load in bindDetail may not have finished, so the logo is used then; once
        // decoded it is kept in shareBitmap for later shares.
        if (shareBitmap == null) {
            shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        }
        // The thumbnail is always THUMB_SIZE by THUMB_SIZE, so a non-square source is stretched;
        // filtering smooths the scale-down before it is converted to bytes.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ShareUtils.bitmapToBytes(thumbBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // ShareUtils builds the transaction tag from the "webpage" type so the request can be
        // matched to its response.
        req.transaction = ShareUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * Share menu spans the full width at the bottom of the screen, with a stronger dim (0.5) than
     * the other menus; its rows come back through onClick to shareToWeChat.
     */
    private void showShareMenu() {
        setWindowAlpha(0.5f);
        View view = View.inflate(this, R.layout.popupwindow_wx_share, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout sessionLayout = (LinearLayout) view.findViewById(R.id.ll_wx_share_WXSceneSession);
        LinearLayout timelineLayout = (LinearLayout) view.findViewById(R.id.ll_wx_share_WXSceneTimeline);
        sessionLayout.setOnClickListener(this);
        timelineLayout.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Receives the saved introduction text from the introduction editor. The text travels in the
     * introduction field of an IntroductionBean.
     */
    @Subscribe
    public void onPartyIntroductionSaveEvent(IntroductionBean event) {
        updateIntroduction(event.introduction);
    }

    /**
     * Adds the image whose name arrives in a NameBean to the album through addImage.
     */
    @Subscribe
    public void onImageUploadEvent(NameBean event) {
        addImage(event.name);
    }

    /**
     * Deletes the chosen images by index; an empty selection sends no request.
     */
    @Subscribe
    public void onImageChooseEvent(IdListBean event) {
        if (event.ids.size() > 0) {
            deleteImages(event.ids);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register in getLayoutId, so a finished screen receives
        // no more events.
        EventBus.getDefault().unregister(this);
        // Clears Glide's in-memory cache when the screen is destroyed, which also drops the cover,
        // album and avatar bitmaps loaded for it.
        Glide.get(this).clearMemory();
    }
}
