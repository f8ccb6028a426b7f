/*
 * Settings screen for a one-to-one IM conversation whose id arrives in the "id" intent extra.
 * initData calls loadConversation, which opens the current profile's AVIMClient and queries the
 * conversation by objectId. findPeerUser then picks the other member and shows their avatar and
 * name when CustomUserProvider knows them. The conversation and peerId fields filled by that chain
 * are read later by the mute, chat-record, homepage and block actions. Picking a background image
 * saves it, posts its path on EventBus and closes the screen. Blocking goes through a bottom popup
 * whose buttons route back into onClick.
 */
package com.lorvenia.dotgether.business.main.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.StorageHelper;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKitUser;
import com.lorvenia.dotgether.business.main.im.chatkit.suport.CustomUserProvider;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.event.TextBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SingleChatDetailActivity extends BaseActivity {

    /*选择图片返回请求码*/
    public static int REQUEST_PICK_IMAGE = 1;

    /**
     * Built anew by showBlockPopup. The cancel button and blockUser's 200 and 403 callbacks close
     * it through dismissBlockPopup.
     */
    private PopupWindow blockPopup;

    private ImageView avatarView;
    private TextView nameView;
    private Switch topChatSwitch;
    private Switch noNoticeSwitch;

    /**
     * Null until the conversation query in loadConversation returns at least one result.
     */
    private AVIMConversation conversation;
    private LCChatKitUser peerUser;
    /**
     * Invite code of the first member that differs from the current profile's; null until
     * findPeerUser runs.
     */
    private String peerId;
    private String conversationId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_chat_detail;
    }

    @Override
    protected void initViews() {
        ImageTextView back = (ImageTextView) findViewById(R.id.itv_single_chat_back);
        avatarView = (ImageView) findViewById(R.id.iv_single_chat_avatar);
        nameView = (TextView) findViewById(R.id.tv_single_chat_name);
        LinearLayout topChat = (LinearLayout) findViewById(R.id.ll_single_chat_top_chat);
        topChatSwitch = (Switch) findViewById(R.id.swi_single_chat_top_chat);
        LinearLayout noNotice = (LinearLayout) findViewById(R.id.ll_single_chat_no_notice);
        noNoticeSwitch = (Switch) findViewById(R.id.swi_single_chat_no_notice);
        LinearLayout chatRecord = (LinearLayout) findViewById(R.id.ll_single_chat_chat_record);
        LinearLayout setBg = (LinearLayout) findViewById(R.id.ll_single_chat_set_bg);
        TextView defriend = (TextView) findViewById(R.id.tv_single_chat_defriend);
        TextView report = (TextView) findViewById(R.id.tv_single_chat_report);

        back.setOnClickListener(this);
        topChat.setOnClickListener(this);
        noNotice.setOnClickListener(this);
        chatRecord.setOnClickListener(this);
        setBg.setOnClickListener(this);
        defriend.setOnClickListener(this);
        report.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Used as the objectId that the conversation query matches.
        conversationId = intent.getStringExtra("id");
    }

    @Override
    protected void initData() {
        applyStatusBarColor(0xFFF6F5F8);

        loadConversation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.itv_single_chat_back:
                finish();
                break;
            case R.id.iv_single_chat_avatar:
                // Uses peerId as-is, so before findPeerUser runs the homepage is opened with null.
                ActivityNavigator.openPersonalHomepage(this, peerId);
                break;
            // Toggles the switch locally only; no server or IM call follows.
            case R.id.ll_single_chat_top_chat:
                if (topChatSwitch.isChecked()){
                    topChatSwitch.setChecked(false);
                } else {
                    topChatSwitch.setChecked(true);
                }
                break;
            case R.id.ll_single_chat_no_notice:
                // The switch is flipped before the server call, and it is not rolled back if mute
                // or unmute fails. A tap before the conversation is found does nothing.
                if (conversation == null) {
                    break;
                }
                if (noNoticeSwitch.isChecked()){
                    noNoticeSwitch.setChecked(false);

                    unmuteConversation();
                } else {
                    noNoticeSwitch.setChecked(true);

                    muteConversation();
                }
                break;
            // Opens the chat record with peerId as the peer.
            case R.id.ll_single_chat_chat_record:
                openChatRecord();
                break;
            case R.id.ll_single_chat_set_bg:
                pickBackground();
                break;
            case R.id.tv_single_chat_defriend:
                showBlockPopup();
                break;
            // The popup stays open until blockUser's callback dismisses it on 200 or 403.
            case R.id.tv_block_confirm:
                blockUser();
                break;
            case R.id.tv_block_cancel:
                dismissBlockPopup();
                break;
        }
    }

    /**
     * Opens LCChatKit under the current profile's invite_code and, once it connects, starts
     * ConversationRecordActivity with peerId under LCIMConstants.PEER_ID. A connection error is
     * shown as a toast of the exception text.
     */
    private void openChatRecord() {
        LCChatKit.getInstance().open(BaseApplication.getInstance().getProfile().invite_code, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    Intent intent = new Intent(SingleChatDetailActivity.this, ConversationRecordActivity.class);
                    intent.putExtra(LCIMConstants.PEER_ID, peerId);
                    startActivity(intent);
                } else {
                    Toast.makeText(SingleChatDetailActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Relies on loadConversation having set conversation; onClick calls it only after that.
     */
    private void unmuteConversation() {
        String clientId = BaseApplication.getInstance().getProfile().invite_code;

        AVIMClient client = AVIMClient.getInstance(clientId);

        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    conversation.unmute(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null){
                                LogUtil.debug("关闭静音");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors unmuteConversation: it opens the client, then mutes. Success is only logged and
     * failure is silent, so the switch may differ from the server state.
     */
    private void muteConversation() {
        String clientId = BaseApplication.getInstance().getProfile().invite_code;

        AVIMClient client = AVIMClient.getInstance(clientId);

        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    conversation.mute(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null){
                                LogUtil.debug("开启静音");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs three steps in a chain: open the client, query by objectId, then take the first result
     * and resolve the peer. An open error, a query error, a null list or an empty list all stop
     * the chain quietly. In that case conversation stays null, the header stays blank and mute
     * taps are ignored.
     */
    private void loadConversation() {
        String clientId = BaseApplication.getInstance().getProfile().invite_code;

        final AVIMClient imClient = AVIMClient.getInstance(clientId);
        imClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null){
                    AVIMConversationsQuery query = imClient.getConversationsQuery();
                    query.whereEqualTo("objectId", conversationId);
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> avimConversations, AVIMException e) {
                            if (e == null && avimConversations != null && !avimConversations.isEmpty()){
                                conversation = avimConversations.get(0);

                                findPeerUser();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * In a two-member conversation the peer is the member who is not the current user. For
     * example, with members [A, B] and own code A, peerId becomes B. The local user list is then
     * scanned for that id, and showPeerInfo runs only on a match.
     */
    private void findPeerUser() {
        List<String> memberIds = conversation.getMembers();
        for (String memberId:memberIds){
            if (!memberId.equals(BaseApplication.getInstance().getProfile().invite_code)){
                peerId = memberId;
                break;
            }
        }

        // Users missing from CustomUserProvider leave peerUser null and the avatar and name unset.
        List<LCChatKitUser> allUsers = CustomUserProvider.getInstance().getAllUsers();
        for (LCChatKitUser user:allUsers){
            if (peerId.equals(user.getUserId())){
                peerUser = user;

                showPeerInfo();
                break;
            }
        }
    }

    private void showPeerInfo() {
        ImageLoader.loadAvatar(this, peerUser.getAvatarUrl(), avatarView);
        nameView.setText(peerUser.getUserName());
    }

    /**
     * Has effect only on API 21 and above. The translucent flags are cleared, and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because setStatusBarColor only applies with that
     * flag set. Older versions keep their default bar.
     */
    public void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    private void pickBackground() {
        //通过意图去选择手机上的图片
        Intent intentPic = new Intent(Intent.ACTION_PICK);
        intentPic.setType("image/*");
        // The picker result comes back in onActivityResult under REQUEST_PICK_IMAGE.
        startActivityForResult(intentPic, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the picker returned RESULT_OK with this request code and non-null
        // data.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_PICK_IMAGE){
                if (data != null){
                    handlePickedImage(data);
                }
            }
        }
    }

    /**
     * The picked image is decoded and stored as bg_img.png. That copy's path is then posted on the
     * EventBus as a TextBean, and the screen closes.
     */
    private void handlePickedImage(Intent data) {
        Uri uri = data.getData();
        // Resolves the content Uri to a file path through DensityUtils so BitmapFactory can decode
        // it from disk.
        String imgPath = DensityUtils.getPathFromUri(SingleChatDetailActivity.this, uri);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        // No path or no picture: nothing to save, and the screen stays open.
        if (bitmap == null) {
            return;
        }

        File photo = saveBitmapToFile(bitmap);

        // Only the path is posted, so subscribers read the image from that file.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextBean(photo.getPath()));

        finish();
    }

    /**
     * 将Bitmap保存为文件
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        // The name is fixed, so each new pick overwrites the previous file, since FileOutputStream
        // truncates it. Quality 100 is passed to compress. On IOException the trace is printed and
        // the File is still returned, and handlePickedImage posts that path anyway.
        File directory = StorageHelper.initImage(this).getDirectory();
        String path = directory.getAbsolutePath() +  (File.separatorChar) + "bg_img.png";
        File photo = new File(path);

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photo));
            //将格式转换成JPEG格式压缩bitmap[是Android中的一个图像处理类]
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Posts an empty body to the block endpoint for peerId. A 200 shows a success toast and a 403
     * shows an "already blacklisted" toast, and each of these also dismisses the popup on the UI
     * thread. Other statuses are only logged, and the popup stays open.
     */
    private void blockUser() {
        String url = "https://server.example/api/v1/member/members/" + peerId + "/block";
        HttpRequest.postJson(url, "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                LogUtil.debug(desc);

                if (statusCode == 403){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SingleChatDetailActivity.this, "已存在黑名单中", Toast.LENGTH_SHORT).show();

                            dismissBlockPopup();
                        }
                    });
                }
            }

            @Override
            public void onResponse(int statusCode, String body) {
                LogUtil.debug(body);

                if (statusCode == 200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SingleChatDetailActivity.this, "拉黑成功", Toast.LENGTH_SHORT).show();

                            dismissBlockPopup();
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like the notification delete popup, but it is anchored at the bottom and given a
     * transparent background drawable. The window is dimmed to 0.7 and restored to 1 by the
     * dismiss listener.
     */
    private void showBlockPopup() {
        setWindowAlpha(0.7f);

        View dismissView = View.inflate(this, R.layout.popupwindow_block, null);
        this.blockPopup = new PopupWindow(dismissView);

        blockPopup.setFocusable(true);
        blockPopup.setOutsideTouchable(true);
        blockPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        blockPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        blockPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView confirm = (TextView) dismissView.findViewById(R.id.tv_block_confirm);
        TextView cancel = (TextView) dismissView.findViewById(R.id.tv_block_cancel);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        blockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        blockPopup.showAtLocation(dismissView, Gravity.BOTTOM, 0, 0);
    }

    protected void dismissBlockPopup() {
        blockPopup.dismiss();
    }

    /**
     * An alpha of exactly 1 clears FLAG_DIM_BEHIND, and anything else adds it. For example, 0.7f
     * from showBlockPopup dims the window, and 1f from the dismiss listener undims it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.alpha = alpha;

        if (params.alpha == 1){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        getWindow().setAttributes(params);
    }
}
