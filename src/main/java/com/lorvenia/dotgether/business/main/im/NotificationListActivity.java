/*
 * Shows the member's notifications in a paged vertical list and lets the user act on each one.
 * initData wires the adapter and a scroll listener, then loadNotifications(true) fetches the first
 * page. Later pages follow the server-supplied path kept in nextPageUrl, and currentPage keeps a
 * repeated page from being appended twice. Accepting a join request or an invitation posts to the
 * server and, on status 200, joins the activity's IM conversation through the current profile's
 * AVIMClient before greying out the tapped button. A long press stores the notification id and
 * opens a delete popup whose buttons route back through onClick.
 */
package com.lorvenia.dotgether.business.main.im;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.JsonUtils;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.NotificationListBean;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends BaseActivity {

    /**
     * Replaced by a new popup on every showDeletePopup call; dismissDeletePopup acts on the most
     * recent one, which its own confirm and cancel buttons can only reach after it exists.
     */
    private PopupWindow deletePopup;

    private RecyclerView notificationList;
    private NotificationAdapter adapter;

    /**
     * Server path of the next page, taken from bean.next and appended to the host. Refresh sets it
     * to "". TextUtils.isEmpty treats both empty and null as "no further page", which stops
     * paging.
     */
    private String nextPageUrl;
    /**
     * Page label of the last appended response. A response whose page equals it is dropped instead
     * of being added to the adapter.
     */
    private String currentPage;

    /**
     * Set by the long-press handler and read later by deleteNotification when the popup's confirm
     * button is tapped.
     */
    private String selectedNotificationId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected void initViews() {
        ImageTextView back = (ImageTextView) findViewById(R.id.itv_notification_list_back);

        notificationList = (RecyclerView) findViewById(R.id.rv_notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The back button shares the activity's onClick, which dispatches on view id.
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created here rather than in initViews, and initViews has already looked up
        // notificationList, so setAdapter has a view to act on.
        adapter = new NotificationAdapter(this);
        notificationList.setAdapter(adapter);
        // Every scroll state change asks for the next page once the list can scroll no further down.
        // The currentPage check in loadNotifications keeps repeated answers for the same page out
        // of the adapter.
        notificationList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!notificationList.canScrollVertically(1)) {
                    loadNotifications(false);
                }
            }
        });

        // Maps each adapter action to a screen or request. Taps navigate by target_id or
        // invite_code, confirm buttons hand their TextView along so it can be restyled after the
        // server agrees, and a long press starts deletion.
        adapter.setListener(new NotificationAdapter.NotificationActionListener() {
            @Override
            public void onItemClick(NotificationListBean.Results notification, int position) {
                ActivityNavigator.openMomentsDetail(NotificationListActivity.this, notification.target_id);
            }

            @Override
            public void onJoinConfirmClick(TextView btn, NotificationListBean.Results notification, int position) {
                agreeToJoin(btn, notification);
            }

            @Override
            public void onInviteConfirmClick(TextView btn, NotificationListBean.Results notification, int position) {
                agreeToInvite(btn, notification);
            }

            @Override
            public void onRowClick(NotificationListBean.Results notification, int position) {
                // Opens party detail with the same target_id field that onItemClick passes to
                // moments detail.
                ActivityNavigator.openPartyDetail(NotificationListActivity.this, notification.target_id);
            }

            @Override
            public void onFollowClick(NotificationListBean.Results notification, int position) {
                ActivityNavigator.openPersonalHomepage(NotificationListActivity.this, notification.related_member.invite_code);
            }

            @Override
            public void onItemLongClick(NotificationListBean.Results notification, int position) {
                selectedNotificationId = notification.id;
                // The id is stored before the popup shows because the confirm tap arrives later in
                // onClick with no notification attached.
                showDeletePopup();
            }
        });

        // The first load uses refresh=true, which clears the adapter and resets the paging state.
        loadNotifications(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_notification_list_back:
                finish();
                break;
            // These two ids belong to the popup layout; showDeletePopup registers this activity as
            // their click listener.
            case R.id.tv_popupwindow_delete_confirm:
                // The delete request is asynchronous, so the popup closes at once while the
                // request is still pending.
                deleteNotification();
                dismissDeletePopup();
                break;
            case R.id.tv_popupwindow_delete_cancel:
                dismissDeletePopup();
                break;
        }
    }

    /**
     * With refresh, the adapter is cleared, paging state is reset and the first page is requested.
     * Without it, the request continues from nextPageUrl or returns early when there is none. The
     * RecyclerView is disabled while a request runs. Example: the first response has page P1 and
     * next N. Scrolling to the bottom then requests host+N, and if that answer again reports page
     * P1, nothing is appended.
     */
    private void loadNotifications(boolean refresh) {
        notificationList.setEnabled(false);

        String url;
        if (refresh){
            adapter.clear();

            nextPageUrl = "";
            // Clearing the label means the first response after a refresh is treated as a new
            // page.
            currentPage = "";

            url = "https://server.example/api/v1/member/notifications";
        } else {
            // No next page: the list is re-enabled and no request is made.
            if (TextUtils.isEmpty(nextPageUrl)){
                notificationList.setEnabled(true);
                return;
            }

            url = "https://server.example" + nextPageUrl;
        }

        // The callbacks run off the UI thread. The success path switches to the UI thread with
        // runOnUiThread before it touches the fields or the adapter.
        HttpRequest.get(url, new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                // Errors are only logged, and the list is not re-enabled on this path.
                LogUtil.debug(desc);
            }

            @Override
            public void onResponse(int statusCode, final String body) {
                LogUtil.debug(body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationListBean bean = NotificationListBean.getBean(body);

                        // The duplicate check and the field updates run together on the UI thread.
                        // When a response is skipped, nextPageUrl keeps its value.
                        if (!bean.page.equals(currentPage)){
                            nextPageUrl = bean.next;
                            currentPage = bean.page;

                            adapter.appendNotifications(bean.results);
                        }

                        notificationList.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Posts {"notification_id": id} to the activity's agree-join endpoint. A 403 shows the
     * "detail" field of the error body, or a fixed fallback text when that field is missing or
     * empty. A 200 marks the notification handled and then adds the requesting member to the
     * activity's conversation. The button is restyled only after that IM chain finishes.
     */
    private void agreeToJoin(final TextView btn, final NotificationListBean.Results notification) {
        String url = "https://server.example/api/v1/activity/activity-main/" + notification.detail.activity_id + "/agree-join";

        JSONObject joinObj = new JSONObject();
        try {
            joinObj.put("notification_id", notification.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson(url, joinObj.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                LogUtil.debug(desc);

                // Only 403 produces a message to the user; every other error status is just
                // logged.
                if (statusCode == 403){
                    final HashMap<String, String> errorMap = JsonUtils.parseJsonToMap(desc);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String errorMsg = errorMap.get("detail");
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = "未知错误";
                            }

                            Toast.makeText(NotificationListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(int statusCode, String body) {
                LogUtil.debug(body);

                if (statusCode == 200){
                    notification.state = "success";
                    // The response body is parsed as party detail, and its conversation id names
                    // the IM conversation to update.
                    PartyDetailBean partyBean = PartyDetailBean.getBean(body);
                    // related_member.invite_code is used as the IM client id of the member being
                    // added.
                    addMemberToConversation(notification.related_member.invite_code, partyBean.conversation, btn);
                }
            }
        });
    }

    /**
     * The IM steps run in sequence. First the client opens under the current profile's
     * invite_code, then that user joins the conversation, then memberId is added. changeButton
     * runs whenever addMembers reports back, with or without an error. A failed open or join stops
     * the chain, and the button stays unchanged.
     */
    private void addMemberToConversation(final String memberId, final String conversationId, final TextView btn) {
        String clientId = BaseApplication.getInstance().getProfile().invite_code;

        AVIMClient client = AVIMClient.getInstance(clientId);

        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    final AVIMConversation conversation = avimClient.getConversation(conversationId);
                    conversation.join(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                conversation.addMembers(Arrays.asList(memberId), new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                changeButton(btn);
                                            }
                                        });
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
     * Posts the same notification_id body as agreeToJoin to the agree-invite endpoint, with
     * identical 403 handling. On 200 the current user joins the conversation named in the
     * response. The button is restyled straight away rather than after the join completes.
     */
    private void agreeToInvite(final TextView btn, final NotificationListBean.Results notification) {
        String url = "https://server.example/api/v1/activity/activity-main/" + notification.detail.activity_id + "/agree-invite";

        JSONObject joinObj = new JSONObject();
        try {
            joinObj.put("notification_id", notification.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson(url, joinObj.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                LogUtil.debug(desc);

                if (statusCode == 403){
                    final HashMap<String, String> errorMap = JsonUtils.parseJsonToMap(desc);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String errorMsg = errorMap.get("detail");
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = "未知错误";
                            }

                            Toast.makeText(NotificationListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(int statusCode, String body) {
                LogUtil.debug(body);

                if (statusCode == 200){
                    notification.state = "success";
                    PartyDetailBean partyBean = PartyDetailBean.getBean(body);
                    joinConversation(partyBean.conversation, btn);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeButton(btn);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the current profile's IM client and joins the given conversation. Join errors are not
     * reported to the user, and btn is not touched here.
     */
    private void joinConversation(final String conversationId, final TextView btn) {
        String clientId = BaseApplication.getInstance().getProfile().invite_code;

        AVIMClient client = AVIMClient.getInstance(clientId);

        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    AVIMConversation conversation = avimClient.getConversation(conversationId);
                    conversation.join(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Disabling the button blocks a second accept on the same row. It changes views, so callers
     * reach it through runOnUiThread.
     */
    private void changeButton(TextView btn) {
        btn.setText("已同意");
        btn.setTextColor(getResources().getColor(R.color.color_text_3));
        btn.setBackgroundColor(Color.WHITE);
        btn.setEnabled(false);
    }

    /**
     * Dims the activity to 0.7 alpha while the popup is up. The dismiss listener restores alpha 1
     * whether the popup closes by a button or by a touch outside, which focusable plus
     * outside-touchable allows.
     */
    private void showDeletePopup() {
        setWindowAlpha(0.7f);

        View dismissView = View.inflate(this, R.layout.popupwindow_delete, null);
        this.deletePopup = new PopupWindow(dismissView);

        deletePopup.setFocusable(true);
        deletePopup.setOutsideTouchable(true);
        deletePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        deletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView confirm = (TextView) dismissView.findViewById(R.id.tv_popupwindow_delete_confirm);
        TextView cancel = (TextView) dismissView.findViewById(R.id.tv_popupwindow_delete_cancel);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // Shown centred in the window; the inflated view itself is passed as the anchor for its
        // window token.
        deletePopup.showAtLocation(dismissView, Gravity.CENTER, 0, 0);
    }

    protected void dismissDeletePopup() {
        deletePopup.dismiss();
    }

    /**
     * Alpha of exactly 1 clears FLAG_DIM_BEHIND, and any other value adds it. For example, 0.7f
     * dims and adds the flag, while 1f removes it. setAttributes must run last for the change to
     * apply.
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

    /**
     * Deletes the notification stored by onItemLongClick. Any successful response reloads the list
     * from the first page, so positions held by the adapter are not reused.
     */
    private void deleteNotification() {
        // The id comes from the last long press, so a second long press before confirming changes
        // which item is deleted.
        String url = "https://server.example/api/v1/member/notifications/" + selectedNotificationId + "/delete";
        HttpRequest.postJson(url, "", new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int statusCode, String desc) {
                // On failure the list is not reloaded, and the item stays shown.
                LogUtil.debug(desc);
            }

            @Override
            public void onResponse(int statusCode, String body) {
                LogUtil.debug(body);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNotifications(true);
                    }
                });
            }
        });
    }
}
