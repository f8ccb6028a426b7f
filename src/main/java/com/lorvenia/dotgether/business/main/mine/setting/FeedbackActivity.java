/*
 * Feedback form: the submit link checks the typed text and, if it passes, posts it as JSON of the
 * form {"content": text}. An HTTP 200 reply shows a success toast and closes the screen. Other
 * replies and network errors are only logged, leaving the form open with its text.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText edtContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ImageTextView itvBack = (ImageTextView) findViewById(R.id.itv_feedback_back);
        edtContent = (EditText) findViewById(R.id.edt_feedback_content);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_feedback_submit);

        itvBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_feedback_back:
                finish();
                break;
            case R.id.tv_feedback_submit:
                checkAndSubmit();
                break;
        }
    }

    private void checkAndSubmit() {
        String content = edtContent.getText().toString();

        // Rejects empty text and anything of five characters or fewer, so "hello" (5) is refused
        // and "hello!" (6) is sent.
        if (TextUtils.isEmpty(content) || content.length() <= 5) {
            Toast.makeText(this, "描述不符合要求", Toast.LENGTH_SHORT).show();
            return;
        }

        postFeedback();
    }

    private void postFeedback() {
        // The text is read again here rather than passed in; both reads happen in the same click,
        // so they see the same content.
        String content = edtContent.getText().toString();

        JSONObject jsonObject = new JSONObject();
        // put only throws for a null key or a non-finite number, and neither is possible here, so
        // the catch is not expected to run.
        try {
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.postJson("https://server.example/api/v1/member/members/feedback", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.debug(errorMsg);
            }

            @Override
            public void onResponse(int code, String body) {
                LogUtil.debug(body);
                if (code == HttpURLConnection.HTTP_OK) {
                    // The toast and finish run on the UI thread via runOnUiThread, since the
                    // callback's thread is not assumed to be the main one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }
}
