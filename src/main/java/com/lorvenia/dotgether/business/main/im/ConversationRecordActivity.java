/*
 * Opens a one-to-one or an existing IM conversation in the hosted ConversationRecordFragment,
 * based on the launching intent's extras. onCreate inflates the layout, takes the fragment from it
 * and calls handleIntent; onNewIntent calls it again when an existing instance is reused.
 * handleIntent needs a logged-in chat client and otherwise shows a toast and finishes. A peer id
 * goes through createConversation, whose callback passes the result to showConversation, while a
 * conversation id is looked up on the client and passed on directly.
 */
package com.lorvenia.dotgether.business.main.im;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;
import com.lorvenia.dotgether.business.main.im.chatkit.utils.LCIMConstants;

import java.util.Arrays;

public class ConversationRecordActivity extends AppCompatActivity {

    /**
     * Found by id in the inflated layout, so it is only non-null when the layout declares it;
     * showConversation relies on it.
     */
    protected ConversationRecordFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_record);
        fragment = (ConversationRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
            // Runs for every intent, including ones delivered to a reused instance, so the colour
            // is applied again each time; the 0xFF top byte makes it fully opaque.
            applyStatusBarColor(0xFFF6F5F8);
            /** 判断是否登录 **/
            if (LCChatKit.getInstance().getClient() == null) {
                showToast("please login first!");
                finish();
            } else {
                Bundle extras = intent.getExtras();
                if (null != extras) {
                    // The peer id is checked first, so an intent carrying both keys opens the peer
                    // conversation; an intent with no extras leaves the screen open with nothing
                    // loaded.
                    if (extras.containsKey(LCIMConstants.PEER_ID)) {
                        String memberId = extras.getString(LCIMConstants.PEER_ID);
                        createConversation(memberId);
                    } else if (extras.containsKey(LCIMConstants.CONVERSATION_ID)) {
                        String conversationId = extras.getString(LCIMConstants.CONVERSATION_ID);
                        AVIMConversation conversation = LCChatKit.getInstance().getClient().getConversation(conversationId);
                        showConversation(conversation);
                    } else {
                        showToast("memberId or conversationId is needed");
                        finish();
                    }
                }
            }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's home button behaves like the back button; any other item falls through to
        // the default handling.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void showConversation(AVIMConversation conversation) {
        if (null != conversation) {
            fragment.setConversation(conversation);
        }
    }

    protected void createConversation(String memberId) {
        // Creates a conversation with only the given member, an empty name and no attributes; the
        // two flags ask for a non-transient, unique conversation, so reopening a chat with the
        // same peer should return the existing one. On failure only a toast appears and the
        // activity stays open.
        LCChatKit.getInstance().getClient().createConversation(Arrays.asList(memberId), "", null, false, true, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVIMException e) {
                if (null != e) {
                    showToast(e.getMessage());
                } else {
                    showConversation(avimConversation);
                }
            }
        });
    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
    //设置状态栏颜色
    public void applyStatusBarColor(int color) {
        // setStatusBarColor exists from Lollipop on, and the colour is only drawn when the
        // translucent flags are cleared and the system-bar-background flag is set; older devices
        // keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
