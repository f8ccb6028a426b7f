/*
 * Lets the user enter an online address for a party. Save posts the typed text as a UrlBean on the
 * default EventBus and closes the screen. Empty text is refused with a short toast and the screen
 * stays open. Back closes without posting, and tapping the background container focuses the editor
 * and opens the soft keyboard.
 */
package com.lorvenia.dotgether.business.main.party.add;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.event.UrlBean;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

public class OnlineAddressActivity extends BaseActivity {

    private EditText addressEdit;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_address;
    }

    @Override
    protected void initViews() {
        ImageTextView backTv = (ImageTextView) findViewById(R.id.itv_online_address_back);
        TextView submitTv = (TextView) findViewById(R.id.tv_online_address_save);
        addressEdit = (EditText) findViewById(R.id.edt_online_address_content);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_container);

        backTv.setOnClickListener(this);
        container.setOnClickListener(this);
        submitTv.setOnClickListener(this);
    }

    /**
     * Left empty, so the editor starts blank each time this screen opens.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_online_address_back:
                finish();
                break;
            case R.id.tv_online_address_save:
                submitAddress();
                break;
            case R.id.rl_container:
                // The focusable flags are set before requestFocus so the editor can take focus,
                // and showSoftInput then raises the keyboard for it.
                addressEdit.setFocusable(true);
                addressEdit.setFocusableInTouchMode(true);
                addressEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(addressEdit, 0);
                break;
        }
    }

    private void submitAddress() {
        String content = addressEdit.getText().toString();
        // TextUtils.isEmpty rejects only null or zero-length text, so a value of only spaces
        // passes and is posted.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            postAddressAndFinish();
        }
    }

    private void postAddressAndFinish() {
        // The editor is read again here, which gives the same text checked above because both
        // reads happen within one click.
        String content = addressEdit.getText().toString();
        EventBus.getDefault().post(new UrlBean(content));
        finish();
    }
}
