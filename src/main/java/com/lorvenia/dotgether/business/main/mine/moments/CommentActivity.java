/*
 * Lets the user write a comment on one moment and submit it. The moment id comes from the intent's
 * "id" extra and the text comes from a single input. Submit refuses empty text, otherwise posts
 * the text as JSON. On an HTTP 200 reply it posts a CommentSubmitBean on the default EventBus and
 * closes the screen. Back closes the screen without sending.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.event.CommentSubmitBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

    /**
     * Set from the "id" extra and used as a path segment of the request URL; if the extra is
     * missing it stays null.
     */
    private String momentId;

    private EditText contentInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initViews() {
        ImageTextView backView = findViewById(R.id.itv_comment_back);
        TextView submitView = findViewById(R.id.tv_comment_submit);
        contentInput = findViewById(R.id.edt_comment_content);

        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        momentId = intent.getStringExtra("id");
    }

    /**
     * Nothing to load, because the screen needs only the id and the user's input.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itv_comment_back:
                finish();
                break;
            case R.id.tv_comment_submit:
                checkAndSubmit();
                break;
            default:
                break;
        }
    }

    private void checkAndSubmit() {
        // Only zero-length text is refused; input made only of whitespace passes and is sent.
        if (TextUtils.isEmpty(contentInput.getText().toString())) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            postComment();
        }
    }

    private void postComment() {
        String url = "https://staging.server.example/api/v1/moment/moments/" + momentId + "/comment";
        // The body is a JSON object with a single content field holding the text as typed.
        JSONObject object = new JSONObject();
        try {
            object.put("content", contentInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson(url, object.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void onResponse(int code, String result) {
                LogUtil.debug(result);
                // Any other status code, or an error, is only logged, so the screen stays open
                // with the text still in place.
                if (code == 200) {
                    // Posts a CommentSubmitBean so other screens can react to the new comment.
                    EventBus.getDefault().post(new CommentSubmitBean());
                    CommentActivity.this.finish();
                }
            }
        });
    }
}
